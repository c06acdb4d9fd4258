/*
 * Draws the rows of the add / edit form from AddEditUiState and turns each user change into an
 * AddEditEvent for AddEditViewModel.onEvent; nothing is changed locally, the new value comes back
 * through uiState on the next recomposition. The status and tracking rows share FormDropdown,
 * which sits on the tappable FormField line that the last-watched row also uses to open a date
 * picker. Only the dialog and menu open flags are kept as local remember state. The image row only
 * launches the picker; the chosen Uri goes to whoever created the launcher.
 */
package com.example.myapplication.ui.addedit

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.utils.performHaptic
import dev.chrisbanes.haze.HazeState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/** The statuses a title can have, as stored. */
private val statuses = listOf("Watching", "Completed", "Planned", "On hold", "Dropped")

/** Tracking modes (stored value to label); null = not tracked. ANILIST = new episodes are checked there. */
private val trackingModes = listOf(null to "Not tracked", "ANILIST" to "AniList: new episodes", "MANUAL" to "Manual")

/**
 * Row 1: the picture; a tap opens the image picker, the picked image shows from [imageFilePath].
 * In edit mode it morphs with the card's poster.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun AddEditImageRow(
    view: View,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    animeId: String?,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
    context: Context,
    imageFilePath: String?,
    uiState: AddEditUiState
) {
    // Only a stored title has a card poster to morph from, so a new form gets a plain Modifier;
    // the key must equal the card's key for the same id or no transition runs.
    val shared = if (animeId == null) Modifier else with(sharedTransitionScope) {
        Modifier.sharedElement(rememberSharedContentState(key = "anime_$animeId"), animatedVisibilityScope)
    }
    // A fixed 140 by 196 dp frame, a 5:7 poster, and the whole box is the tap target.
    Box(
        modifier = Modifier
            .size(140.dp, 196.dp)
            .then(shared)
            .clip(RoundedCornerShape(24.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable {
                performHaptic(view, "light")
                // The argument is the MIME filter, so any image type can be picked; the Uri result
                // arrives in the launcher's own callback.
                launcher.launch("image/*")
            },
        contentAlignment = Alignment.Center
    ) {
        // imageFilePath is an absolute file path, which Coil loads directly; without one the
        // placeholder icon invites a pick.
        if (imageFilePath != null) {
            AsyncImage(
                model = ImageRequest.Builder(context).data(imageFilePath).crossfade(true).build(),
                contentDescription = uiState.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Icon(Icons.Filled.AddPhotoAlternate, contentDescription = "Add Photo", modifier = Modifier.size(40.dp))
        }
    }
}

/** Row 3: the title. */
@Composable
fun AddEditTitleRow(viewModel: AddEditViewModel, uiState: AddEditUiState) {
    // isError follows isValid, so a blank or whitespace-only title shows red at once, even before
    // the first save.
    OutlinedTextField(
        value = uiState.title,
        onValueChange = { viewModel.onEvent(AddEditEvent.OnTitleChanged(it)) },
        label = { Text("Title") },
        singleLine = true,
        isError = !uiState.isValid,
        modifier = Modifier.fillMaxWidth()
    )
}

/** Row 5: the status, picked from [statuses]. */
@Composable
fun AddEditStatusRow(viewModel: AddEditViewModel, uiState: AddEditUiState) {
    // Statuses are stored as they read, so each option pairs the value with itself; the choice
    // replaces only the status part of the status column.
    FormDropdown("Status", uiState.status, statuses.map { it to it }) {
        viewModel.onEvent(AddEditEvent.OnStatusChanged(it))
    }
}

/** Row 7: the tracking mode, picked from [trackingModes]. */
@Composable
fun AddEditTrackingRow(view: View, viewModel: AddEditViewModel) {
    // Unlike the other rows, this one collects the state itself instead of taking uiState from the
    // caller.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Maps the stored mode to its label: null gives "Not tracked" because that pair's key is null,
    // "ANILIST" gives "AniList: new episodes", and a value not in trackingModes is shown as
    // stored.
    val current = trackingModes.firstOrNull { it.first == uiState.trackingMode }?.second ?: uiState.trackingMode.orEmpty()
    // T is String? here, so picking "Not tracked" sends null and the title becomes untracked.
    FormDropdown("Tracking", current, trackingModes) {
        performHaptic(view, "light")
        viewModel.onEvent(AddEditEvent.OnTrackingModeChanged(it))
    }
}

/** Row 10: the date last watched, in [language]'s words; a tap opens a date picker. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditLastWatchedRow(language: AppLanguage, uiState: AddEditUiState, viewModel: AddEditViewModel, view: View) {
    val ru = language == AppLanguage.RU
    // Whether the date dialog is up; remember keeps it across recompositions but not across a
    // recreated screen.
    var picking by remember { mutableStateOf(false) }
    // Read in UTC, a millis value at UTC midnight prints as that same day; read in a zone west of
    // UTC it would print the day before. No date shows a dash.
    val date = uiState.lastWatched?.let {
        // The picker gives UTC midnight of the chosen day, so the day is read in UTC.
        SimpleDateFormat("d MMMM yyyy", if (ru) Locale("ru") else Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it))
    } ?: "—"
    FormField(if (ru) "Последний просмотр" else "Last watched", date) {
        performHaptic(view, "light")
        // Raising the flag recomposes this row with the dialog below; every way out of the dialog
        // clears it again.
        picking = true
    }
    if (picking) {
        // Created only while the dialog is shown, so each opening starts again from the stored
        // date, or none.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = uiState.lastWatched)
        // OK sends selectedDateMillis, which is null when no day is selected and then clears the
        // date; dismissing or Cancel leaves the state as it was.
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.onEvent(AddEditEvent.OnLastWatchedChanged(pickerState.selectedDateMillis))
                    picking = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { picking = false }) { Text(if (ru) "Отмена" else "Cancel") } }
        ) { DatePicker(state = pickerState) }
    }
}

/** Row 12: the rating (0 to 10, 0 = none) and the number of episodes. */
@Composable
fun AddEditRatingRow(view: View, viewModel: AddEditViewModel, uiState: AddEditUiState) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text("Rating: ${uiState.rating}/10", style = MaterialTheme.typography.titleMedium)
        // steps = 9 gives 11 stops, 0 through 10; roundToInt snaps the float and an event is sent
        // only when the whole number changes, so 6.4 while already at 6 sends nothing and the
        // haptic ticks once per step.
        Slider(
            value = uiState.rating.toFloat(),
            onValueChange = {
                val rating = it.roundToInt()
                if (rating != uiState.rating) {
                    performHaptic(view, "light")
                    viewModel.onEvent(AddEditEvent.OnRatingChanged(rating))
                }
            },
            valueRange = 0f..10f,
            steps = 9
        )
        // Non-digits are dropped and five digits kept, so the value stays within 99999: "12a3"
        // gives 123 and "" gives 0. The field shows episodes.toString(), so a cleared field reads
        // 0 and a leading zero vanishes.
        OutlinedTextField(
            value = uiState.episodes.toString(),
            onValueChange = { text -> viewModel.onEvent(AddEditEvent.OnEpisodesChanged(text.filter(Char::isDigit).take(5).toIntOrNull() ?: 0)) },
            label = { Text("Episodes") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/** Row 14: the comment, in the morphing editor. */
@Composable
fun AddEditCommentRow(
    sharedTransitionScope: SharedTransitionScope,
    commentHazeState: HazeState,
    viewModel: AddEditViewModel,
    uiState: AddEditUiState
) {
    // Each keystroke becomes OnCommentChanged; the text shown comes back through uiState.comment.
    CommentMorphingContainer(
        comment = uiState.comment,
        onCommentChange = { viewModel.onEvent(AddEditEvent.OnCommentChanged(it)) },
        hazeState = commentHazeState,
        sharedTransitionScope = sharedTransitionScope
    )
}

/** A labelled value with a drop-down of [options] (value to label); [onSelect] gets the value. */
@Composable
private fun <T> FormDropdown(label: String, current: String, options: List<Pair<T, String>>, onSelect: (T) -> Unit) {
    // Each dropdown keeps its own flag, so opening one row's menu leaves the others closed.
    var open by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the field, so the menu opens at the field's position.
    Box {
        FormField(label, current) { open = true }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Options appear in list order; the menu closes before onSelect passes the value on.
            options.forEach { (value, text) ->
                DropdownMenuItem(text = { Text(text) }, onClick = {
                    open = false
                    onSelect(value)
                })
            }
        }
    }
}

/** A tappable form line: [label] above [value]. */
@Composable
private fun FormField(label: String, value: String, onClick: () -> Unit) {
    // clip precedes background and clickable, so both the fill and the ripple take the rounded
    // shape; padding comes last, so the whole row, padding included, is clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
        }
        // Decorative, hence no content description; it is drawn on the date row too, which opens a
        // dialog rather than a menu.
        Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
    }
}
