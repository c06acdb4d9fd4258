/*
 * A circular icon button with a frosted look over whatever the haze state marks behind it. The
 * modifier chain runs in order: size, circle clip, blur, tint, hairline rim, then click handling.
 * The click callback and colors come from the caller.
 */
package com.example.myapplication.ui.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.example.myapplication.safeHaze
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.materials.CupertinoMaterials

/**
 * A round glass button: the content behind it ([hazeState]) blurred, tinted with [tintColor],
 * a thin light rim, and [icon] in the middle.
 */
@Composable
fun GlassIconButton(
    onClick: () -> Unit,
    icon: ImageVector,
    size: Dp,
    iconSize: Dp,
    hazeState: HazeState,
    tintColor: Color,
    contentDescription: String,
    iconTint: Color
) {
    // The clip comes before safeHaze and background, so both the blur and the tint are cut to the
    // circle. clickable comes last, so taps anywhere in the circle count.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .safeHaze(hazeState, CupertinoMaterials.ultraThin())
            .background(tintColor)
            .border(Dp.Hairline, Color.White.copy(alpha = 0.35f), CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon is centered by contentAlignment and drawn at iconSize, independent of the
        // button's size.
        Icon(icon, contentDescription, modifier = Modifier.size(iconSize), tint = iconTint)
    }
}
