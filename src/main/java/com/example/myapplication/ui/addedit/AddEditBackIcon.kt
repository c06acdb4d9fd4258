/*
 * Renders the add/edit screen's back-arrow icon, tinted with the given text color. When animeId is
 * null, the icon joins a shared-element transition under the key "fab_icon" within the supplied
 * scopes. Otherwise it gets a plain Modifier and no shared animation.
 */
package com.example.myapplication.ui.addedit

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class AddEditBackIcon(
    private val animeId: String?,
    private val sharedScope: SharedTransitionScope,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val textColor: Color
) {
    @Composable
    fun Content() {
        // The icon is shared with the FAB only when a new entry is being created
        val modifier = if (animeId == null) {
            with(sharedScope) {
                // Compose pairs shared elements by equal keys, so this links the icon to any
                // element registered with "fab_icon" in the same transition scope.
                Modifier.sharedElement(
                    sharedContentState = rememberSharedContentState(key = "fab_icon"),
                    animatedVisibilityScope = animatedVisibilityScope
                )
            }
        } else Modifier
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Back",
            modifier = modifier,
            tint = textColor
        )
    }
}
