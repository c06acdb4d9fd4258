package com.example.myapplication.ui.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/**
 * One [InertialCollisionState] kept for as long as the caller stays composed.
 */
@Composable
fun rememberInertialCollisionState(): InertialCollisionState = remember { InertialCollisionState() }

/**
 * Shifts the content down by the state's force while a collision springs back: items at a higher
 * [index] move further, a higher [friction] damps the shift, and it never passes [maxOffset] dp.
 */
fun Modifier.inertialCollision(
    state: InertialCollisionState,
    index: Int = 0,
    friction: Float = 1f,
    maxOffset: Int = 40
): Modifier = offset {
    // Read in the layout phase, so the spring moves the content without recomposing it.
    val shift = state.force.value * (1f + index * 0.15f) / friction
    IntOffset(0, shift.coerceIn(-maxOffset.toFloat(), maxOffset.toFloat()).dp.roundToPx())
}

/**
 * A box whose [content] trembles with [state] like any inertialCollision item at index 0.
 */
@Composable
fun InertialCollisionWrapper(state: InertialCollisionState, content: @Composable () -> Unit) {
    Box(modifier = Modifier.inertialCollision(state)) { content() }
}
