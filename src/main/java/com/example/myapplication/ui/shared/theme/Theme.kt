/*
 * Provides the app's Compose theme. OneUiTheme picks a light or dark Material 3 color scheme built
 * from shared color values and switches every typography style to SnProFamily. It then wraps the
 * caller's content in MaterialTheme, and asks the hosting activity to apply dynamic colors before
 * that content is composed.
 */
package com.example.myapplication.ui.shared.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.google.android.material.color.DynamicColors
import com.example.myapplication.R

/**
 * Normal and Medium weights both resolve to the same medium-italic file, so text at either weight
 * renders identically; any weight not listed is matched by Compose's nearest-weight fallback.
 */
val SnProFamily = FontFamily(
    Font(R.font.snpro_bold,         FontWeight.Bold),
    Font(R.font.snpro_mediumitalic, FontWeight.Normal),
    Font(R.font.snpro_mediumitalic, FontWeight.Medium),
    Font(R.font.snpro_lightitalic,  FontWeight.Light),
)

/**
 * darkTheme defaults to the system setting but can be forced by the caller, such as in previews.
 */
@Composable
fun OneUiTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Roles not passed here keep the Material 3 defaults for the chosen scheme.
    val colorScheme = if (darkTheme) {
        darkColorScheme(
            primary            = expressivePrimary,
            onPrimary          = expressiveOnPrimary,
            secondary          = darkTextSecondary,
            background         = darkBackground,
            onBackground       = darkTextPrimary,
            surface            = darkSurface,
            onSurface          = darkTextPrimary,
            surfaceVariant     = darkSurfaceVariant,
            error              = brandRed,
            outline            = darkBorder,
            surfaceContainer   = Color(0xFF2C2C2E),
        )
    } else {
        lightColorScheme(
            primary            = expressivePrimary,
            onPrimary          = expressiveOnPrimary,
            secondary          = lightTextSecondary,
            background         = lightBackground,
            onBackground       = lightTextPrimary,
            surface            = lightSurface,
            onSurface          = lightTextPrimary,
            surfaceVariant     = lightSurfaceVariant,
            error              = brandRed,
            outline            = lightBorder,
            surfaceContainer   = Color(0xFFFFFFFF),
        )
    }

    // Read before the MaterialTheme call below, so this is the enclosing theme's typography, or
    // the Material 3 defaults when none encloses it; only fontFamily is replaced, and sizes,
    // weights and spacing are kept.
    val base = MaterialTheme.typography
    val snProTypography = Typography(
        displayLarge   = base.displayLarge.copy(fontFamily = SnProFamily),
        displayMedium  = base.displayMedium.copy(fontFamily = SnProFamily),
        displaySmall   = base.displaySmall.copy(fontFamily = SnProFamily),
        headlineLarge  = base.headlineLarge.copy(fontFamily = SnProFamily),
        headlineMedium = base.headlineMedium.copy(fontFamily = SnProFamily),
        headlineSmall  = base.headlineSmall.copy(fontFamily = SnProFamily),
        titleLarge     = base.titleLarge.copy(fontFamily = SnProFamily),
        titleMedium    = base.titleMedium.copy(fontFamily = SnProFamily),
        titleSmall     = base.titleSmall.copy(fontFamily = SnProFamily),
        bodyLarge      = base.bodyLarge.copy(fontFamily = SnProFamily),
        bodyMedium     = base.bodyMedium.copy(fontFamily = SnProFamily),
        bodySmall      = base.bodySmall.copy(fontFamily = SnProFamily),
        labelLarge     = base.labelLarge.copy(fontFamily = SnProFamily),
        labelMedium    = base.labelMedium.copy(fontFamily = SnProFamily),
        labelSmall     = base.labelSmall.copy(fontFamily = SnProFamily),
    )

    MaterialTheme(
        colorScheme = colorScheme,
        typography  = snProTypography
    ) {
        // The cast requires the composition's context to be an Activity; any other context type
        // throws here.
        val activity = LocalContext.current as Activity
        // This affects the activity's View-based theme attributes, not the Compose colorScheme set
        // above, and does nothing on devices without dynamic color support.
        DynamicColors.applyToActivityIfAvailable(activity)
        content()
    }
}
