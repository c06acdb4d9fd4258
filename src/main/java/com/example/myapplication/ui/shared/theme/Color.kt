/*
 * The app's fixed palette as ARGB constants: accent colors, matched light and dark values for
 * background, surface, text and border, and four rating colors that getRatingColor maps scores
 * onto.
 */
package com.example.myapplication.ui.shared.theme

import androidx.compose.ui.graphics.Color

val expressivePrimary = Color(0xFF3D5AFE)
val expressiveOnPrimary = Color(0xFFFFFFFF)
val brandRed = Color(0xFFE53935)
val brandBlue = Color(0xFF1E88E5)
val episodesColor = Color(0xFF7C4DFF)

val lightBackground = Color(0xFFF2F2F7)
val lightSurface = Color(0xFFFFFFFF)
val lightSurfaceVariant = Color(0xFFE5E5EA)
val lightTextPrimary = Color(0xFF111114)
val lightTextSecondary = Color(0xFF6C6C72)
val lightBorder = Color(0xFFD1D1D6)

val darkBackground = Color(0xFF0F1116)
val darkSurface = Color(0xFF1C1F28)
val darkSurfaceVariant = Color(0xFF2C2C34)
val darkTextPrimary = Color(0xFFF2F2F7)
val darkTextSecondary = Color(0xFF9898A0)
val darkBorder = Color(0xFF3A3A42)

val rateColor1 = Color(0xFFE53935)
val rateColor2 = Color(0xFFFF9500)
val rateColor3 = Color(0xFFFFCC00)
val rateColor4 = Color(0xFF34C759)

/**
 * Colour of a 1-10 rating: red up to 3, orange up to 5, yellow up to 7, green above.
 */
fun getRatingColor(rating: Int): Color = when {
    // Branches are tested top down, so each range starts just above the previous bound. For
    // example, 3 gives rateColor1 and 6 gives rateColor3. Zero and negative scores also land on
    // rateColor1, and anything over 7, such as 11, gets rateColor4.
    rating <= 3 -> rateColor1
    rating <= 5 -> rateColor2
    rating <= 7 -> rateColor3
    else -> rateColor4
}
