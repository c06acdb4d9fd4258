/*
 * Shows the comment as a tappable card that morphs into a text-field editor, and back again when
 * the check is pressed. A local editing flag picks which of the two layouts AnimatedContent shows.
 * Both layouts carry the same shared-bounds key, so the shared transition scope animates the
 * card's bounds into the editor's bounds. The text itself is not held here. Each edit goes
 * straight out through onCommentChange, and the caller feeds the result back in as comment.
 */
package com.example.myapplication.ui.addedit

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.myapplication.safeHaze
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.materials.CupertinoMaterials

/**
 * The comment row: a card with the comment that, tapped, morphs into a glass editor over
 * [hazeState]; its check button morphs it back. Every keystroke goes to [onCommentChange].
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun CommentMorphingContainer(
    comment: String,
    onCommentChange: (String) -> Unit,
    hazeState: HazeState,
    sharedTransitionScope: SharedTransitionScope
) {
    // The flag is plain remember, so the editor starts closed whenever the row enters composition
    // again, and it does not survive a configuration change.
    var editing by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(24.dp)
    // Each state change runs the content lambda for the old value and for the new one at the same
    // time. This lets sharedBounds pair the two Columns during the switch.
    AnimatedContent(targetState = editing, label = "comment") { open ->
        // Both states share one bounds key, so the card grows into the editor and back.
        val bounds = with(sharedTransitionScope) {
            Modifier.sharedBounds(rememberSharedContentState(key = "comment_box"), this@AnimatedContent)
        }
        // Open state. The glass effect is applied after the clip, so the blur stays inside the
        // 24dp rounded shape.
        if (open) {
            Column(bounds.fillMaxWidth().clip(shape).safeHaze(hazeState, CupertinoMaterials.thin()).padding(12.dp)) {
                // There is no local copy of the text. Typing only shows up if the caller feeds the
                // changed string back into comment.
                OutlinedTextField(
                    value = comment,
                    onValueChange = onCommentChange,
                    label = { Text("Comment") },
                    minLines = 4,
                    modifier = Modifier.fillMaxWidth()
                )
                // The check only closes the editor. The text has already gone out keystroke by
                // keystroke, so nothing more is committed here.
                IconButton(
                    onClick = { editing = false },
                    modifier = Modifier.align(Alignment.End).padding(top = 8.dp).background(Color.White, CircleShape)
                ) { Icon(Icons.Default.Check, contentDescription = "Save comment", tint = Color.Black) }
            }
        } else {
            // Closed state. The clickable sits before the padding, so the whole card, padding
            // included, opens the editor.
            Column(
                bounds.fillMaxWidth().clip(shape).background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { editing = true }.padding(16.dp)
            ) {
                Text("Comment", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // ifBlank also catches strings made only of spaces. For example, "   " shows "Add
                // a comment" instead of an empty-looking card.
                Text(comment.ifBlank { "Add a comment" }, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            }
        }
    }
}
