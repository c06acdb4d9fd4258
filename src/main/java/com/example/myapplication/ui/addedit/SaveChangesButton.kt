/*
 * Draws the add/edit form's floating save button. It shows a spinner while a save runs, and
 * otherwise a check icon, or a bell when the title is tracked, followed by a fixed "Save" label.
 * The caller supplies every input, including the colors.
 */
package com.example.myapplication.ui.addedit

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The form's floating save button: a spinner while [isSaving], a bell instead of the check when
 * the title is tracked ([trackingModeActive]).
 */
@Composable
fun SaveChangesButton(
    isSaving: Boolean,
    trackingModeActive: Boolean,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit
) {
    FloatingActionButton(onClick = onClick, containerColor = containerColor, contentColor = contentColor) {
        Row(modifier = Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            // The spinner gets the same 24dp as a default Material icon, so swapping between them
            // keeps the row's size steady. The icon's description is null because the "Save" text
            // already labels the button.
            if (isSaving) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = contentColor)
            else Icon(if (trackingModeActive) Icons.Filled.NotificationsActive else Icons.Filled.Check, contentDescription = null)
            // The fixed 8dp gap is kept in both states, so the label does not shift when saving
            // starts.
            Spacer(modifier = Modifier.width(8.dp))
            Text("Save")
        }
    }
}
