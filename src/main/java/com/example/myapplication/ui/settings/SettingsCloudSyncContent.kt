/*
 * Shows the cloud sync section for settings. It collects the sync manager's state, rereads the
 * stored last-sync time when that state changes, and chooses the labels by language. It passes
 * these to CloudSettingsSection with sync and logout callbacks that are kept across
 * recompositions.
 */
package com.example.myapplication.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.SyncState
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.network.AppLanguage

/**
 * Рендерит секцию облачной синхронизации с кнопками sync/logout.
 */
internal class SettingsCloudSyncContent(
    private val dropboxSyncManager: DropboxSyncManager,
    private val strings: UiStrings,
    private val navController: NavController,
    private val context: Context,
    private val uiState: State<SettingsUiState>,
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 16.dp)) {
            // Collection pauses while the lifecycle is below STARTED, and each new state value
            // recomposes this Box.
            val syncState by dropboxSyncManager.syncState.collectAsStateWithLifecycle()
            // Read again whenever the sync state changes, so a sync that finishes while the
            // section is shown refreshes it. 0 means no stored time.
            val lastSyncMillis = remember(syncState) {
                // The preference file and key are literal strings here, so they must match the
                // place that writes the timestamp.
                context.getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE)
                    .getLong("last_sync_time", 0L)
            }
            // The scope is cancelled when this content leaves composition.
            val scope = rememberCoroutineScope()
            // Reading uiState.value here recomposes on a language change. RU gets Russian title
            // and logout text, and any other language gets English.
            val syncStrings = CloudStrings(
                cloudSyncTitle = if (uiState.value.language == AppLanguage.RU) {
                    "Синхронизация с облаком"
                } else {
                    "Cloud Sync"
                },
                syncButtonLabel = strings.syncNow,
                lastSyncLabel = strings.lastSync,
                neverLabel = strings.lastSyncNever,
                logoutLabel = if (uiState.value.language == AppLanguage.RU) "Выйти" else "Logout"
            )
            // Only SYNCING counts as busy, and every other state gives false.
            val isSyncing = syncState == SyncState.SYNCING
            // Keyed on scope and manager, so the same lambda is reused until one of them changes.
            val onSyncCallback = remember(scope, dropboxSyncManager) {
                syncAction(scope, dropboxSyncManager)
            }
            val onLogoutCallback = remember(dropboxSyncManager, navController) {
                logoutAction(dropboxSyncManager, navController)
            }
            CloudSettingsSection(
                strings = syncStrings,
                lastSyncMillis = lastSyncMillis,
                isSyncing = isSyncing,
                onSync = onSyncCallback,
                onLogout = onLogoutCallback
            )
        }
    }
}
