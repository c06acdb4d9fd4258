/*
 * Settings pill body that lets the user choose light, dark or system theme. A tap plays a light
 * haptic and then passes the mode to the view model.
 */
package com.example.myapplication.ui.settings

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.utils.performHaptic

/**
 * Theme pill body: light / dark / system, with a tap haptic.
 */
@Composable
fun SettingsThemePillContent(
    color: Color,
    strings: UiStrings,
    view: View,
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>
) {
    // selected comes from uiState. The highlight therefore moves only after the view model stores
    // the new mode and its settings flow emits again.
    SettingsChoiceRow(
        color = color,
        options = listOf(
            ThemeMode.LIGHT to strings.themeLight,
            ThemeMode.DARK to strings.themeDark,
            ThemeMode.SYSTEM to strings.themeSystem
        ),
        selected = uiState.value.theme,
        onSelect = {
            performHaptic(view, "light")
            viewModel.setTheme(it)
        }
    )
}
