/*
 * Welcome screen with an icon, a title, a body text and two full-width buttons. Each button first
 * tells the sync manager which path was chosen, sign-in or guest, and then runs the same goHome
 * navigation. The column fills the screen, keeps clear of the system bars and centers its content.
 */
package com.example.myapplication.ui.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.R
import com.example.myapplication.ui.navigation.HomeRoute
import com.example.myapplication.ui.navigation.WelcomeRoute

/**
 * First screen without a session: sign in to Dropbox (the collection is restored from the cloud
 * when the local one is empty) or go on as a guest; both lead to the home screen.
 */
@Composable
fun WelcomeScreen(navController: NavController, dropboxSyncManager: DropboxSyncManager) {
    // popUpTo with inclusive removes WelcomeRoute from the back stack, so Back on the home screen
    // does not return here.
    val goHome = {
        navController.navigate(HomeRoute) { popUpTo<WelcomeRoute> { inclusive = true } }
    }
    // spacedBy with CenterVertically keeps the items 16 dp apart and centers the whole group
    // vertically.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null content description marks the icon as decorative for accessibility.
        Icon(Icons.Outlined.Cloud, null, Modifier.size(72.dp), tint = MaterialTheme.colorScheme.primary)
        Text(stringResource(R.string.welcome_title), style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
        Text(
            stringResource(R.string.welcome_body),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // goHome runs as soon as signIn returns, in the same click handler.
        Button(onClick = { dropboxSyncManager.signIn(); goHome() }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.btn_login))
        }
        // The guest path has the same shape as sign-in: the manager call first, then the same
        // navigation home.
        OutlinedButton(onClick = { dropboxSyncManager.continueAsGuest(); goHome() }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.btn_guest))
        }
    }
}
