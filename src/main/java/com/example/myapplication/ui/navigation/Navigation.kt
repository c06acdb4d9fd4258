package com.example.myapplication.ui.navigation

import androidx.navigation.NavController

/**
 * Opens the add / edit form: a null id adds a new title, an id edits that one.
 */
fun navigateToAddEdit(navController: NavController, id: String?) {
    navController.navigate(AddEditRoute(id))
}

fun navigateToDetails(navController: NavController, id: String) {
    navController.navigate(DetailsRoute(id))
}

/**
 * Shows the welcome screen with nothing left behind it on the back stack.
 */
fun NavController.navigateToWelcome() {
    navigate(WelcomeRoute) {
        popUpTo(0) { inclusive = true }
    }
}
