/*
 * Computes the four figures of the stats sheet from the list it is given and lays them out as
 * label and value rows inside the shared bottom sheet. Every figure is derived in the composable
 * body on each recomposition, so refreshing statsAnimeList is enough to update them all. The whole
 * column is shifted vertically by the sheet's collision force value.
 */
package com.example.myapplication.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.myapplication.data.models.Anime
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.ui.shared.VetraBottomSheet
import java.util.Locale

/**
 * The stats sheet: episodes watched (sum of episodes), time spent (24 min an episode), average
 * rating of the rated titles and a rank from the episode total; zeros for an empty collection.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatsOverlay(statsAnimeList: List<Anime>, strings: UiStrings, onDismiss: () -> Unit) {
    // Only the exact language value "RU" picks the Russian rank names and time units; any other
    // value falls back to English.
    val ru = strings.lang == "RU"
    val episodes = statsAnimeList.sumOf { it.episodes }
    // Int episodes times a Long gives a Long, so a large total cannot overflow Int; for example
    // 250 episodes give 6000 minutes.
    val minutes = episodes * 24L
    // Titles rated 0 are left out of the average rather than pulling it down; with none rated the
    // average shows as 0.0.
    val rated = statsAnimeList.filter { it.rating > 0 }
    val average = if (rated.isEmpty()) 0.0 else rated.map { it.rating }.average()
    val ranks = if (ru) listOf("Новичок", "Любитель", "Фанат", "Отаку", "Легенда")
    else listOf("Rookie", "Enthusiast", "Fan", "Otaku", "Legend")
    // The index is how many thresholds the total reaches: 1200 episodes reach 100 and 500, giving
    // index 2, the third rank; 5000 or more reaches all four and gives the last rank, so the index
    // stays within 0..4.
    val rank = ranks[listOf(100, 500, 2000, 5000).count { episodes >= it }]
    VetraBottomSheet(onDismissRequest = onDismiss) { collision ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { translationY = collision.force.value }
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp)
        ) {
            Text(strings.watchStats, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
            Text(strings.watchStatsSubtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.secondary)
            Spacer(modifier = Modifier.height(16.dp))
            StatRow(strings.totalEpisodes, episodes.toString())
            // Whole hours, then the leftover minutes: 6000 minutes show as 100 h 0 min, and 1510
            // minutes as 25 h 10 min.
            StatRow(strings.totalTime, if (ru) "${minutes / 60} ч ${minutes % 60} мин" else "${minutes / 60} h ${minutes % 60} min")
            // Locale.US keeps a dot as the decimal separator whatever the device locale; an
            // average of 7.666… shows as 7.7.
            StatRow(strings.avgRating, String.format(Locale.US, "%.1f", average))
            StatRow(strings.yourRank, rank)
        }
    }
}

@Composable
private fun StatRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // The label takes the weighted remaining width, which pushes the bold value to the end of
        // the row.
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.secondary)
        Text(value, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
    }
}
