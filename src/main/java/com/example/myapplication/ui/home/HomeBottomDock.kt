/*
 * Draws the pill-shaped bottom dock on the home screen. It has a search toggle, an add button, a
 * stats button and a settings button, on a translucent surface with a glass effect over hazeState.
 * The add button's circle and its icon carry the "fab_container" and "fab_icon" shared keys within
 * the given transition scopes, so they can animate into the add/edit destination. Search and stats
 * are handed to the caller's callbacks. Settings only flips a local flag, and that flag shows the
 * settings sheet below the row until the sheet dismisses itself.
 */
package com.example.myapplication.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplication.safeHaze
import com.example.myapplication.ui.navigation.navigateToAddEdit
import com.example.myapplication.ui.settings.SettingsSheet
import com.example.myapplication.ui.shared.fluidClickable
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.materials.CupertinoMaterials
import org.koin.compose.koinInject

/**
 * The glass dock at the bottom of home: search, add (its container and icon morph into AddEdit
 * through the "fab_container" / "fab_icon" keys), stats, and settings, which opens the settings
 * sheet. [viewModel] is not read; HomeScreen's call passes it.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun HomeBottomDock(
    hazeState: HazeState,
    navController: NavController,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
    onSearchClick: () -> Unit,
    onStatsClick: () -> Unit,
    viewModel: HomeViewModel? = null,
    modifier: Modifier = Modifier,
    isSearchVisible: Boolean = false
) {
    // This flag is local to the dock, so the sheet's open state is not shared with the rest of the
    // home screen.
    var showSettings by remember { mutableStateOf(false) }
    // The clip comes before the 85%-alpha background and the glass effect, so both stay within the
    // pill. The inner 8dp padding comes last.
    Row(
        modifier = modifier
            .padding(bottom = 16.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f))
            .safeHaze(hazeState, CupertinoMaterials.thin())
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // One callback serves both states. Only the icon swaps to a close icon while search is
        // visible.
        DockButton(if (isSearchVisible) Icons.Rounded.Close else Icons.Rounded.Search, "Search", onSearchClick)
        with(sharedTransitionScope) {
            // The circle uses sharedBounds, so its size and shape can change across the
            // transition. The click passes no id, where DetailsScreen passes the title's id.
            Box(
                modifier = Modifier
                    .sharedBounds(rememberSharedContentState(key = "fab_container"), animatedVisibilityScope)
                    .fluidClickable(scalingFactor = 0.9f) { navigateToAddEdit(navController, null) }
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary),
                contentAlignment = Alignment.Center
            ) {
                // The icon uses sharedElement instead of sharedBounds, so the same icon is matched
                // on both ends of the transition.
                Icon(
                    Icons.Rounded.Add,
                    contentDescription = "Add",
                    modifier = Modifier.sharedElement(rememberSharedContentState(key = "fab_icon"), animatedVisibilityScope),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
        }
        DockButton(Icons.Rounded.BarChart, "Stats", onStatsClick)
        DockButton(Icons.Rounded.Settings, "Settings") { showSettings = true }
    }
    if (showSettings) {
        // The second argument is taken from Koin, with its type given by the sheet's parameter.
        // The sheet closes itself by resetting the flag.
        SettingsSheet(navController, koinInject(), onDismiss = { showSettings = false })
    }
}

/**
 * Plain icon button tinted onSurface. The description is also used as the accessibility label.
 */
@Composable
private fun DockButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(icon, contentDescription = description, tint = MaterialTheme.colorScheme.onSurface)
    }
}
