package com.example.myapplication

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.example.myapplication.ui.addedit.AddEditScreen
import com.example.myapplication.ui.details.DetailsScreen
import com.example.myapplication.ui.home.HomeScreen
import com.example.myapplication.ui.navigation.AddEditRoute
import com.example.myapplication.ui.navigation.DetailsRoute
import com.example.myapplication.ui.navigation.HomeRoute
import com.example.myapplication.ui.navigation.WelcomeRoute
import com.example.myapplication.ui.settings.SettingsViewModel
import com.example.myapplication.ui.shared.theme.OneUiTheme
import com.example.myapplication.ui.welcome.WelcomeScreen
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val settingsViewModel: SettingsViewModel = koinViewModel()
            val settings by settingsViewModel.uiState.collectAsStateWithLifecycle()
            OneUiTheme(darkTheme = settings.darkTheme ?: isSystemInDarkTheme()) {
                AppNavHost()
            }
        }
    }
}

/**
 * The app's screens: one shared-transition layout around the NavHost of the typed routes. Without
 * a session or a guest choice the app starts on the welcome screen.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
private fun AppNavHost() {
    val navController = rememberNavController()
    val dropboxSyncManager: DropboxSyncManager = koinInject()
    val start: Any = remember { if (dropboxSyncManager.needsWelcome()) WelcomeRoute else HomeRoute }
    SharedTransitionLayout {
        NavHost(navController = navController, startDestination = start) {
            composable<WelcomeRoute> { WelcomeScreen(navController, dropboxSyncManager) }
            composable<HomeRoute> {
                HomeScreen(navController, koinViewModel(), dropboxSyncManager, this@SharedTransitionLayout, this)
            }
            composable<AddEditRoute> { entry ->
                AddEditScreen(navController, koinViewModel(), entry.toRoute<AddEditRoute>().animeId, this@SharedTransitionLayout, this)
            }
            composable<DetailsRoute> { entry ->
                DetailsScreen(navController, entry.toRoute<DetailsRoute>().animeId)
            }
        }
    }
}
