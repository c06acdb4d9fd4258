package com.example.myapplication.ui.navigation

import kotlinx.serialization.Serializable

/**
 * The welcome screen, shown while there is no session and no guest choice.
 */
@Serializable
data object WelcomeRoute
