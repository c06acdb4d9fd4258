/*
 * Renders the update section of settings: the installed version name, a line for the last update
 * check's outcome, and a button that starts a new check. Texts that UiStrings lacks are picked
 * between Russian and English from the stored language. The button calls checkForAppUpdate, which
 * moves updateCheck in uiState to Checking and later to a result that this composable renders on
 * the next recomposition.
 */
package com.example.myapplication.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.myapplication.BuildConfig
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.network.AppLanguage

/**
 * Update pill body: the installed version, the check button and what the last check found
 * (a newer release can be opened in the browser).
 */
@Composable
fun SettingsUpdatePillContent(
    strings: UiStrings,
    uiState: State<SettingsUiState>,
    viewModel: SettingsViewModel,
    context: Context
) {
    // UiStrings has no texts for these results, so they are picked here like the cloud title.
    val ru = uiState.value.language == AppLanguage.RU
    // Copied into a local because State.value is a getter. Only a local lets the when below
    // smart-cast to Available and Failed and read version, url and reason.
    val check = uiState.value.updateCheck
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            (if (ru) "Текущая версия: " else "Current version: ") + BuildConfig.VERSION_NAME,
            color = MaterialTheme.colorScheme.secondary
        )
        when (check) {
            // Idle draws nothing, so before the first check only the version line and the button
            // show.
            UpdateCheck.Idle -> Unit
            UpdateCheck.Checking -> Text(if (ru) "Проверка..." else "Checking...")
            UpdateCheck.UpToDate -> Text(strings.upToDate)
            is UpdateCheck.Available -> {
                Text((if (ru) "Доступна новая версия: " else "New version available: ") + check.version)
                // The url is the release page's html_url taken from the check result.
                OutlinedButton(onClick = { openLink(context, check.url) }) {
                    Text(if (ru) "Открыть" else "Open")
                }
            }
            is UpdateCheck.Failed -> Text(
                (if (ru) "Не удалось проверить: " else "Update check failed: ") + check.reason,
                color = MaterialTheme.colorScheme.error
            )
        }
        // Disabled while Checking, so repeated taps cannot start overlapping checks. After
        // UpToDate, Available or Failed it can be pressed again.
        Button(onClick = viewModel::checkForAppUpdate, enabled = check != UpdateCheck.Checking) {
            Text(strings.checkUpdate)
        }
    }
}
