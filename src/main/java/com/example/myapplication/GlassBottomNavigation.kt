package com.example.myapplication

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.example.myapplication.ui.home.HomeBottomDock
import dev.chrisbanes.haze.HazeState

/**
 * The home dock (HomeBottomDock) as HomeBottomNavContent calls it: its onAddClick opens the stats
 * sheet there, so it is the dock's stats button; the dock has no favourite button.
 */
@Composable
fun GlassBottomNavigation(
    hazeState: HazeState,
    navController: NavController,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
    onAddClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onSearchClick: () -> Unit,
    isSearchVisible: Boolean,
    modifier: Modifier = Modifier
) = HomeBottomDock(
    hazeState, navController, sharedTransitionScope, animatedVisibilityScope,
    onSearchClick = onSearchClick, onStatsClick = onAddClick, modifier = modifier, isSearchVisible = isSearchVisible
)
