/*
 * Provides the two building blocks the settings pills share: an expandable card and a row of
 * equal-width choice buttons. The card keeps no expansion state of its own. The caller passes
 * isExpanded and flips it in onClick, and the card animates its height as the content appears or
 * goes. SettingsChoiceRow is generic over the option value and decides which button is filled by
 * comparing each value with selected.
 */
package com.example.myapplication.ui.settings

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * One settings card: a header row (icon, title, arrow) that toggles it, and [content] below while
 * expanded.
 */
@Composable
fun SettingsPill(
    title: String,
    icon: ImageVector,
    color: Color,
    isExpanded: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        // animateContentSize animates the height change when the content below the header is added
        // or removed.
        Column(modifier = Modifier.animateContentSize()) {
            // The whole header row is the click target, so a tap on the icon, the title or the
            // arrow toggles the pill.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon sits on a 15% alpha tint of the pill colour, inside a 36 dp circle.
                Box(
                    modifier = Modifier.size(36.dp).clip(CircleShape).background(color.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) { Icon(icon, contentDescription = null, tint = color) }
                Spacer(Modifier.width(12.dp))
                Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // The arrow points down while folded and is turned 180 degrees, pointing up, while
                // expanded; the turn is not animated.
                Icon(
                    Icons.Outlined.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.rotate(if (isExpanded) 180f else 0f)
                )
            }
            // Content is composed only while expanded, so any state it remembers is dropped when
            // the pill folds.
            if (isExpanded) content()
        }
    }
}

/**
 * A row of choice buttons, one per option, the [selected] one filled with [color].
 */
@Composable
internal fun <T> SettingsChoiceRow(
    color: Color,
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A button shows as chosen when its value equals selected under ==; duplicate values would
        // all be highlighted together.
        options.forEach { (value, label) ->
            val isSelected = value == selected
            // The selectable Surface overload marks the selection for accessibility, and
            // weight(1f) splits the row evenly between the options.
            Surface(
                selected = isSelected,
                onClick = { onSelect(value) },
                shape = RoundedCornerShape(14.dp),
                color = if (isSelected) color else color.copy(alpha = 0.12f),
                modifier = Modifier.weight(1f)
            ) {
                // maxLines = 1 keeps every button one line tall; a long label is cut rather than
                // wrapped.
                Text(
                    label,
                    color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    modifier = Modifier.padding(vertical = 12.dp, horizontal = 4.dp)
                )
            }
        }
    }
}
