/*
 * Assembles the settings bottom sheet from a fixed list of six item keys, rendered lazily after a
 * title row. Each pill's expansion is a separate remembered Boolean, indexed 0..5 in the same
 * order as items. All of them, along with the view model, strings and sync manager, go to
 * SettingsItemContent, which LazyColumn invokes for each item index.
 */
package com.example.myapplication.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.ui.shared.VetraBottomSheet
import com.example.myapplication.utils.getStrings
import org.koin.compose.viewmodel.koinViewModel

/**
 * The settings bottom sheet: six pills (language, theme, content type, cloud, update, contact),
 * each folded until tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(navController: NavController, dropboxSyncManager: DropboxSyncManager, onDismiss: () -> Unit) {
    val viewModel: SettingsViewModel = koinViewModel()
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // The strings are picked again whenever uiState's language changes, so choosing a language
    // relabels the sheet at once.
    val strings = getStrings(uiState.value.language)
    val items = remember { listOf<Any>("language", "theme", "content_type", "cloud", "update", "contact") }
    // The lambda given to SettingsItemKey returns the item itself, so the six strings must stay
    // distinct to serve as LazyColumn keys.
    val itemKey = remember(items) { SettingsItemKey({ _, item -> item!! }, items) }
    // remember runs inside List's builder once per index, always in the same order, so each of the
    // six flags keeps its own state across recompositions; the count must match items.
    val expanded = List(6) { remember { mutableStateOf(false) } }
    val view = LocalView.current
    val context = LocalContext.current
    VetraBottomSheet(onDismissRequest = onDismiss) { collisionState ->
        val itemContent = SettingsItemContent(
            items = items,
            collisionState = collisionState,
            strings = strings,
            view = view,
            expandedLang = expanded[0],
            viewModel = viewModel,
            uiState = uiState,
            expandedTheme = expanded[1],
            expandedType = expanded[2],
            expandedCloud = expanded[3],
            dropboxSyncManager = dropboxSyncManager,
            navController = navController,
            context = context,
            expandedUpdate = expanded[4],
            expandedContact = expanded[5],
        )
        LazyColumn(modifier = Modifier.padding(bottom = 24.dp)) {
            item {
                Text(
                    strings.settingsTitle,
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
                )
            }
            // The title is a separate item before these, so the indices passed to itemKey and
            // SettingsItemContentType run 0..5 over items alone.
            items(
                count = items.size,
                key = { itemKey(it)!! },
                contentType = SettingsItemContentType(items),
                itemContent = itemContent
            )
        }
    }
}
