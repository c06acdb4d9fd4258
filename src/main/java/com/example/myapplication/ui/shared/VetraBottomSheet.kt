/*
 * Wraps a Material 3 modal bottom sheet with 24 dp rounded corners. When it enters composition, it
 * snaps a collision state's force to the impact force and springs it back to zero. The content
 * lambda gets that state so it can read the force as it settles.
 */
package com.example.myapplication.ui.shared

import androidx.compose.animation.core.Spring
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A reusable ModalBottomSheet that automatically triggers an entrance tremble.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VetraBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    state: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    impactForce: Float = 45f,
    stiffness: Float = Spring.StiffnessLow,
    dampingRatio: Float = Spring.DampingRatioMediumBouncy,
    content: @Composable (InertialCollisionState) -> Unit
) {
    val collisionState = rememberInertialCollisionState()

    // Trigger the entrance tremble when showing
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once per entry into composition. It is cancelled if the sheet
        // leaves composition before the spring finishes.
        collisionState.triggerCollision(impactForce, stiffness, dampingRatio)
    }

    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = state,
        shape = RoundedCornerShape(24.dp)
    ) {
        // The same collision state that is being animated is passed to the content.
        content(collisionState)
    }
}
