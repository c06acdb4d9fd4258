package com.example.myapplication

import android.os.Build
import androidx.compose.ui.Modifier
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.hazeEffect

/**
 * Haze's glass blur of [hazeState] in [style]; no effect under Robolectric, where the blur throws.
 */
fun Modifier.safeHaze(hazeState: HazeState, style: HazeStyle): Modifier =
    if (Build.FINGERPRINT == "robolectric") this else hazeEffect(hazeState, style)
