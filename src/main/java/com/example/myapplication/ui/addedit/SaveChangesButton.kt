package com.example.myapplication.ui.addedit

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The form's floating save button: a spinner while [isSaving], a bell instead of the check when the
 * title is tracked ([trackingModeActive]).
 */
@Composable
fun SaveChangesButton(
    isSaving: Boolean,
    trackingModeActive: Boolean,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit
) {
    ExtendedFloatingActionButton(
        onClick = onClick,
        containerColor = containerColor,
        contentColor = contentColor,
        icon = {
            if (isSaving) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = contentColor)
            else Icon(if (trackingModeActive) Icons.Filled.NotificationsActive else Icons.Filled.Check, contentDescription = null)
        },
        text = { Text("Save") }
    )
}
