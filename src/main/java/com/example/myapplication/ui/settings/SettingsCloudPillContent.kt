/*
 * Builds the cloud part of settings from three pieces. A stateless section renders the last sync
 * time and the sync and logout buttons from plain values. Two helpers turn DropboxSyncManager
 * calls into click lambdas. The pill body observes the manager's syncState and conflict flows. A
 * failed sync adds an error line under the section. While conflict is true, a dialog waits for one
 * of two answers, both sent to resolveConflict: true keeps the cloud copy, false keeps this
 * device.
 */
package com.example.myapplication.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.R
import com.example.myapplication.SyncState
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.ui.navigation.navigateToWelcome
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Texts of the cloud sync section.
 */
data class CloudStrings(
    val cloudSyncTitle: String,
    val syncButtonLabel: String,
    val lastSyncLabel: String,
    val neverLabel: String,
    val logoutLabel: String,
)

/**
 * Cloud sync section: last sync time (or "never" for 0), the sync button (a spinner while
 * syncing) and logout.
 */
@Composable
fun CloudSettingsSection(
    strings: CloudStrings,
    lastSyncMillis: Long,
    isSyncing: Boolean,
    onSync: () -> Unit,
    onLogout: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(strings.cloudSyncTitle, style = MaterialTheme.typography.titleMedium)
        // Zero marks that no sync has happened yet; any other value is formatted as a short date
        // and time in the device's default locale and time zone.
        val time = if (lastSyncMillis == 0L) {
            strings.neverLabel
        } else {
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(lastSyncMillis))
        }
        Text("${strings.lastSyncLabel}: $time", color = MaterialTheme.colorScheme.secondary)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabling the button while a sync runs stops repeated taps from starting another
            // one.
            Button(onClick = onSync, enabled = !isSyncing) {
                if (isSyncing) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                // The start padding only appears next to the spinner, so the idle label has no gap
                // before it.
                Text(strings.syncButtonLabel, modifier = Modifier.padding(start = if (isSyncing) 8.dp else 0.dp))
            }
            OutlinedButton(onClick = onLogout) { Text(strings.logoutLabel) }
        }
    }
}

/**
 * Starts one sync in [scope]; the manager finishes it even if the scope ends first.
 */
fun syncAction(scope: CoroutineScope, manager: DropboxSyncManager): () -> Unit = {
    scope.launch { manager.sync() }
}

/**
 * Logs out (session and local collection cleared), then shows the welcome screen.
 */
fun logoutAction(manager: DropboxSyncManager, navController: NavController): () -> Unit = {
    manager.logout()
    navController.navigateToWelcome()
}

/**
 * Cloud pill body: the sync section, a failure line after a failed sync, and the conflict
 * question while a sync waits for it.
 */
@Composable
fun SettingsCloudPillContent(
    dropboxSyncManager: DropboxSyncManager,
    strings: UiStrings,
    navController: NavController,
    context: Context,
    uiState: State<SettingsUiState>,
) {
    // Collected with lifecycle awareness, so both flows stop being observed while the screen is
    // below the started state.
    val syncState by dropboxSyncManager.syncState.collectAsStateWithLifecycle()
    val conflict by dropboxSyncManager.conflict.collectAsStateWithLifecycle()
    // Only the stored RU language switches the hard-coded error and button texts to Russian.
    val ru = uiState.value.language == AppLanguage.RU
    Column {
        // SettingsCloudSyncContent returns something callable, which the trailing parentheses
        // invoke at once inside this column.
        SettingsCloudSyncContent(dropboxSyncManager, strings, navController, context, uiState)()
        if (syncState == SyncState.ERROR) {
            Text(
                if (ru) "Ошибка синхронизации" else "Sync failed",
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
            )
        }
    }
    // onDismissRequest is empty, so back or an outside tap leave the dialog open until one of its
    // buttons calls resolveConflict.
    if (conflict) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(R.string.sync_conflict_title)) },
            text = { Text(stringResource(R.string.sync_conflict_msg)) },
            confirmButton = {
                TextButton(onClick = { dropboxSyncManager.resolveConflict(true) }) {
                    Text(if (ru) "Из облака" else "Use cloud")
                }
            },
            dismissButton = {
                TextButton(onClick = { dropboxSyncManager.resolveConflict(false) }) {
                    Text(if (ru) "С устройства" else "Keep this device")
                }
            }
        )
    }
}
