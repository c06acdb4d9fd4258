/*
 * Shows the Russian and English choices in a SettingsChoiceRow, highlighting uiState's current
 * language and sending a tap to the view model's setLanguage.
 */
package com.example.myapplication.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.network.AppLanguage

/**
 * Language pill body: Russian / English; the choice is stored at once.
 */
@Composable
fun SettingsLanguagePillContent(
    color: Color,
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
    strings: UiStrings
) {
    // The option order fixes the button order: RU on the left, EN on the right, each taking an
    // equal share of the width.
    SettingsChoiceRow(
        color = color,
        options = listOf(AppLanguage.RU to strings.langRu, AppLanguage.EN to strings.langEn),
        selected = uiState.value.language,
        onSelect = viewModel::setLanguage
    )
}
