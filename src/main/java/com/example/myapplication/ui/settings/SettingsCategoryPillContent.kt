/*
 * Shows the two content type choices in a SettingsChoiceRow, highlighting the one in the current
 * settings state and passing a tap straight to the view model's setContentType.
 */
package com.example.myapplication.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.example.myapplication.data.models.UiStrings

/**
 * Content type pill body: anime / movies & TV.
 */
@Composable
fun SettingsCategoryPillContent(
    color: Color,
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
    strings: UiStrings
) {
    // The selection is read from uiState on each recomposition, so the highlight follows whatever
    // the view model stores after the tap.
    SettingsChoiceRow(
        color = color,
        options = listOf(
            ContentType.ANIME to strings.contentTypeAnime,
            ContentType.MOVIES to strings.contentTypeMovies
        ),
        selected = uiState.value.contentType,
        onSelect = viewModel::setContentType
    )
}
