/*
 * Flips the shared expanded flag after a light haptic tick on the view, so anything reading that
 * state recomposes with the section opened or closed.
 */
package com.example.myapplication.ui.settings

import android.view.View
import androidx.compose.runtime.MutableState
import com.example.myapplication.utils.performHaptic

/**
 * Переключает раскрытие секции обновлений с тактильным откликом.
 */
private class SettingsExpandToggle(
    private val view: View,
    private val expandedUpdate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        performHaptic(view, "light")
        expandedUpdate.value = !expandedUpdate.value
    }
}
