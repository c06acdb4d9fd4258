/*
 * Draws the add/edit screen's save button as a glass icon button whose backdrop blur uses the
 * comment section's haze state. Its opacity springs between full and half depending on whether the
 * current UI state is valid and not loading, and the button moves with the inertial collision
 * state. A tap gives haptic feedback. It then either sends an OnSave event with the view and
 * current image path to the view model, or, when the form is invalid, shows a toast asking for a
 * title.
 */
package com.example.myapplication.ui.addedit

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.example.myapplication.ui.shared.InertialCollisionState
import com.example.myapplication.ui.shared.components.GlassIconButton
import com.example.myapplication.ui.shared.inertialCollision
import com.example.myapplication.utils.performHaptic
import dev.chrisbanes.haze.HazeState

class AddEditSaveButton(
    private val collisionState: InertialCollisionState,
    private val uiState: State<AddEditUiState>,
    private val view: View,
    private val viewModel: AddEditViewModel,
    private val context: Context,
    private val commentHazeState: HazeState
) {
    @Composable
    fun Content() {
        // For example, isValid true and isLoading false targets 1f, while isLoading true targets
        // 0.5f even when the form is valid.
        val fabAlpha by animateFloatAsState(
            targetValue = if (uiState.value.isValid && !uiState.value.isLoading) 1f else 0.5f,
            animationSpec = spring(dampingRatio = 0.7f),
            label = "fabAlpha"
        )
        Box(
            modifier = Modifier
                .inertialCollision(collisionState, maxOffset = 15, friction = 2.5f)
                .graphicsLayer { alpha = fabAlpha },
            contentAlignment = Alignment.TopStart
        ) {
            GlassIconButton(
                onClick = {
                    // Taps are ignored while a save is in progress
                    if (!uiState.value.isLoading) {
                        // The haptic fires on every tap not blocked by loading, including invalid
                        // taps that only show the toast.
                        performHaptic(view, "success")
                        if (uiState.value.isValid) viewModel.onEvent(AddEditEvent.OnSave(view, uiState.value.imageFilePath))
                        else Toast.makeText(context, "Enter title", Toast.LENGTH_SHORT).show()
                    }
                },
                icon = Icons.Default.Check,
                size = 67.dp,
                iconSize = 34.dp,
                hazeState = commentHazeState,
                tintColor = Color.Transparent,
                contentDescription = "Save",
                iconTint = Color.White
            )
        }
    }
}
