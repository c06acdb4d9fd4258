package com.example.myapplication

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.myapplication.data.AnimeUpdate
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.materials.CupertinoMaterials

/**
 * The top-right dock: the sort button (tinted off the default order, badged with the number of
 * filter tags) and the notification button badged with the number of updates. It turns to glass
 * once the list has scrolled.
 */
@Composable
fun GlassActionDock(
    hazeState: HazeState,
    isScrolled: Boolean,
    sortOption: SortOption,
    filterTags: List<String>,
    updates: List<AnimeUpdate>,
    onSortClick: () -> Unit,
    onNotifClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(if (isScrolled) MaterialTheme.colorScheme.surface.copy(alpha = 0.85f) else Color.Transparent)
            .then(if (isScrolled) Modifier.safeHaze(hazeState, CupertinoMaterials.thin()) else Modifier)
            .padding(4.dp)
    ) {
        val colors = MaterialTheme.colorScheme
        IconButton(onClick = onSortClick) {
            BadgedBox(badge = { if (filterTags.isNotEmpty()) Badge { Text(filterTags.size.toString()) } }) {
                Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = "Sort", tint = if (sortOption != SortOption.NEWEST) colors.primary else colors.onSurface)
            }
        }
        IconButton(onClick = onNotifClick) {
            BadgedBox(badge = { if (updates.isNotEmpty()) Badge { Text(updates.size.toString()) } }) {
                Icon(Icons.Rounded.Notifications, contentDescription = "Notifications", tint = colors.onSurface)
            }
        }
    }
}
