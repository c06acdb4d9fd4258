/*
 * Wraps the home screen's glass bottom navigation bar in a callable object that holds everything
 * the bar needs, so a composable can draw it simply by invoking it. The add button sets the shared
 * stats-sheet flag, and the search button goes through onSearchToggle, which flips the shared
 * search flag and tidies up when search closes. Both flags are MutableState objects owned by the
 * caller, so writes made here recompose whatever reads them elsewhere.
 */
package com.example.myapplication.ui.home

import android.view.View
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavController
import com.example.myapplication.GlassBottomNavigation
import com.example.myapplication.utils.performHaptic
import dev.chrisbanes.haze.HazeState

class HomeBottomNavContent(
    private val hazeState: HazeState,
    private val navController: NavController,
    private val sharedTransitionScope: SharedTransitionScope,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val view: View,
    private val viewModel: HomeViewModel,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val showStatsSheet: MutableState<Boolean>,
    private val isSearchVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The search flag is passed as its current value, read during composition, so each toggle
        // recomposes this call and the bar receives the new state.
        GlassBottomNavigation(
            hazeState = hazeState,
            navController = navController,
            sharedTransitionScope = sharedTransitionScope,
            animatedVisibilityScope = animatedVisibilityScope,
            onAddClick = { showStatsSheet.value = true },
            onFavoriteClick = { },
            onSearchClick = {
                onSearchToggle(
                    view = view,
                    viewModel = viewModel,
                    focusManager = focusManager,
                    keyboardController = keyboardController,
                    isSearchVisible = isSearchVisible,
                )
            },
            isSearchVisible = isSearchVisible.value,
            modifier = Modifier,
        )
    }

    /**
     * The parameters have the same names as the constructor properties and hide them inside this
     * method; the only call site passes those same properties.
     */
    private fun onSearchToggle(
        view: View,
        viewModel: HomeViewModel,
        focusManager: FocusManager,
        keyboardController: SoftwareKeyboardController?,
        isSearchVisible: MutableState<Boolean>,
    ) {
        performHaptic(view, "light")
        // The flag is flipped before the check below, so that branch runs only on an
        // open-to-closed change, for example true becoming false, and never when search is being
        // opened.
        isSearchVisible.value = !isSearchVisible.value
        // Closing the search clears the query and dismisses the keyboard
        if (!isSearchVisible.value) {
            viewModel.updateSearchQuery("")
            focusManager.clearFocus()
            // With a null controller the keyboard is not hidden here, but the focus has still been
            // cleared on the line above.
            keyboardController?.hide()
        }
    }
}
