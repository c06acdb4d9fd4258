package com.example.myapplication

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.myapplication.data.AnimeUpdate
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.data.repository.GenreRepository
import com.example.myapplication.network.AppLanguage
import org.koin.compose.koinInject

/**
 * The sort menu under the action dock: every [SortOption] by its UiStrings name, the current one
 * checked, then the entry that opens the genre filter (with the count of chosen tags).
 */
@Composable
fun SortFilterOverlay(
    transitionState: MutableTransitionState<Boolean>,
    strings: UiStrings,
    sortOption: SortOption,
    sortAscending: Boolean,
    filterTags: List<String>,
    filterCategory: String,
    language: AppLanguage,
    onDismiss: () -> Unit,
    onSortSelected: (SortOption) -> Unit,
    onGenreClick: () -> Unit
) = OverlayPanel(transitionState, onDismiss) {
    SortOption.entries.forEach { option ->
        val label = when (option) {
            SortOption.NEWEST -> strings.sortNewest
            SortOption.OLDEST -> strings.sortOldest
            SortOption.NAME_AZ -> strings.sortNameAz
            SortOption.NAME_ZA -> strings.sortNameZa
            SortOption.EPISODES_MORE -> strings.sortEpisodes
            SortOption.EPISODES_LESS -> strings.sortEpisodesLess
            SortOption.RATING_HIGH -> strings.sortRatingHigh
            SortOption.RATING_LOW -> strings.sortRatingLow
        }
        OverlayRow(label, option == sortOption) { onSortSelected(option) }
    }
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
    OverlayRow(strings.byGenres + if (filterTags.isEmpty()) "" else " (${filterTags.size})", filterTags.isNotEmpty(), onGenreClick)
}

/**
 * The genre filter: GenreRepository's ids as chips, one group per category, labelled by
 * [getLabel]; chosen ones ([filterTags]) are selected, other categories than [filterCategory] are
 * greyed out. The picking rules live in [onTagClick].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GenreFilterOverlay(
    transitionState: MutableTransitionState<Boolean>,
    strings: UiStrings,
    filterTags: List<String>,
    filterCategory: String,
    language: AppLanguage,
    getLabel: (String) -> String,
    onTagClick: (String, String) -> Unit,
    onDismiss: () -> Unit
) {
    val repository: GenreRepository = koinInject()
    OverlayPanel(transitionState, onDismiss) {
        Text(strings.byGenres, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
        repository.categories.forEach { (category, ids) ->
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                ids.forEach { id ->
                    FilterChip(
                        selected = id in filterTags,
                        onClick = { onTagClick(id, category) },
                        label = { Text(getLabel(id)) },
                        enabled = filterCategory.isEmpty() || filterCategory == category
                    )
                }
            }
        }
    }
}

/**
 * The episode updates panel: a refresh and a logout button, then each pending update (title,
 * current -> new episode count, source) with accept and dismiss buttons; a spinner while checking.
 */
@Composable
fun NotificationSyncOverlay(
    dropboxSyncManager: DropboxSyncManager,
    transitionState: MutableTransitionState<Boolean>,
    strings: UiStrings,
    updates: List<AnimeUpdate>,
    isChecking: Boolean,
    onDismiss: () -> Unit,
    onLogout: () -> Unit,
    onRefresh: () -> Unit,
    onAccept: (AnimeUpdate) -> Unit,
    onDismissUpdate: (AnimeUpdate) -> Unit
) = OverlayPanel(transitionState, onDismiss) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(strings.updates, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
        IconButton(onClick = onRefresh) { Icon(Icons.Rounded.Refresh, contentDescription = "Refresh") }
        IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout") }
    }
    when {
        isChecking -> Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(12.dp))
            Text(strings.checkingUpdates, style = MaterialTheme.typography.bodySmall)
        }
        updates.isEmpty() -> Text(strings.upToDate, color = MaterialTheme.colorScheme.secondary)
        else -> updates.forEach { update ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 4.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(update.title, fontWeight = FontWeight.Bold)
                    Text("${update.currentEpisodes} -> ${update.newEpisodes}")
                    Text(update.source, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
                }
                IconButton(onClick = { onAccept(update) }) { Icon(Icons.Rounded.Check, contentDescription = "Accept") }
                IconButton(onClick = { onDismissUpdate(update) }) { Icon(Icons.Rounded.Close, contentDescription = "Dismiss") }
            }
        }
    }
}

/**
 * A panel under the action dock over a light scrim; a tap on the scrim calls [onDismiss].
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
private fun OverlayPanel(
    transitionState: MutableTransitionState<Boolean>,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    AnimatedVisibility(visibleState = transitionState, enter = fadeIn(), exit = fadeOut()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.3f))
                .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
        ) {
            Column(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(start = 48.dp, top = 76.dp, end = 16.dp)
                    .animateEnterExit(
                        enter = scaleIn(transformOrigin = TransformOrigin(1f, 0f)),
                        exit = scaleOut(transformOrigin = TransformOrigin(1f, 0f))
                    )
                    .widthIn(max = 360.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .pointerInput(Unit) { detectTapGestures { } } // taps on the panel do not reach the scrim
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                content = content
            )
        }
    }
}

@Composable
private fun OverlayRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
        if (selected) Icon(Icons.Rounded.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
}
