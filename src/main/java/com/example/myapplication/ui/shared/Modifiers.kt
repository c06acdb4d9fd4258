/*
 * Shared modifiers for a press-scaling click and a top-lit border. fluidClickable feeds one
 * private interaction source to both the scale animation and clickable, so the press the click
 * reports is the same press that shrinks the element.
 */
package com.example.myapplication.ui.shared

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A click without ripple that shrinks the element to [scalingFactor] while pressed.
 */
fun Modifier.fluidClickable(scalingFactor: Float, onClick: () -> Unit): Modifier = composed {
    // Remembered inside composed, so each element using the modifier gets its own source and press
    // state.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Springs to scalingFactor while pressed and back to 1 on release. For example, 0.95 shrinks
    // the element to 95% at stiffness 600.
    val scale by animateFloatAsState(if (pressed) scalingFactor else 1f, spring(stiffness = 600f), label = "fluidScale")
    // indication = null removes the ripple, which leaves the scale as the only press feedback.
    graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
}

/**
 * A 1 dp border, light at the top and fading out downwards, on corners of radius [shape].
 */
fun Modifier.gradientHighlightBorder(shape: Dp, isDark: Boolean): Modifier = border(
    1.dp,
    Brush.verticalGradient(listOf(Color.White.copy(if (isDark) 0.35f else 0.6f), Color.Transparent)),
    RoundedCornerShape(shape)
)
