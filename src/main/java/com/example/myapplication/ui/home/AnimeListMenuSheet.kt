/*
 * Asks the user to confirm either deleting a title or marking it as a favourite, in a card that
 * springs up over a dimmed scrim. Two flags hold the sheet's state: visible, which any exit path
 * clears, and confirmed, which only the confirm button sets. visible drives both the scrim's fade
 * and a MutableTransitionState for the card's slide. A LaunchedEffect waits until that slide has
 * fully settled hidden, then reports OnConfirm or OnCancel and calls onDismiss. The mode picks the
 * accent color, icon, texts and button labels.
 */
package com.example.myapplication.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.example.myapplication.data.models.Anime
import com.example.myapplication.ui.settings.SettingsViewModel
import com.example.myapplication.ui.shared.theme.brandRed
import com.example.myapplication.ui.shared.theme.rateColor2
import com.example.myapplication.utils.getStrings
import org.koin.compose.viewmodel.koinViewModel

/**
 * What the home menu sheet asks to confirm.
 */
enum class AnimeMenuConfirmMode { DELETE, ADD_TO_FAVORITE }

/**
 * The answer given in the home menu sheet.
 */
sealed interface AnimeMenuEvent {
    data object OnConfirm : AnimeMenuEvent
    data object OnCancel : AnimeMenuEvent
}

/**
 * A card that slides up over a scrim and asks to confirm [mode] for [anime]. Once it has slid out
 * again, [onEvent] gets the answer (a scrim tap or back counts as cancel) and [onDismiss] runs.
 */
@Composable
fun AnimeListMenuSheet(
    anime: Anime,
    mode: AnimeMenuConfirmMode,
    getImgPath: (String) -> String?,
    onEvent: (AnimeMenuEvent) -> Unit,
    onDismiss: () -> Unit
) {
    // The language is read from the settings view model's state, so the texts follow the current
    // setting.
    val settingsViewModel: SettingsViewModel = koinViewModel()
    val strings = getStrings(settingsViewModel.uiState.collectAsStateWithLifecycle().value.language)
    val visible = remember { mutableStateOf(true) }
    val confirmed = remember { mutableStateOf(false) }
    // It starts at false and the next line sets the target to true, so the card slides in on first
    // show instead of appearing already open.
    val transition = remember { MutableTransitionState(false) }
    // Copying visible into the target on every composition is what starts the exit slide once any
    // path sets visible to false.
    transition.targetState = visible.value
    // While the sheet is shown, back hides it the same way a scrim tap does, which counts as
    // cancel.
    BackHandler { visible.value = false }
    // Keyed on isIdle, so this runs each time the transition starts or stops. Only the stop after
    // the slide-out passes the check.
    LaunchedEffect(transition.isIdle) {
        // The !visible check keeps the resting state before the first show from counting as
        // closed.
        if (transition.isIdle && !transition.currentState && !visible.value) {
            // confirmed is read only now, after the exit, so the answer is whatever the buttons
            // left it as. It stays false for back, a scrim tap or cancel.
            onEvent(if (confirmed.value) AnimeMenuEvent.OnConfirm else AnimeMenuEvent.OnCancel)
            // The event is sent before onDismiss, so the caller can act on the answer before it
            // removes the sheet.
            onDismiss()
        }
    }
    val delete = mode == AnimeMenuConfirmMode.DELETE
    // The two MutableStates are passed themselves, not their values, so the card can write them. A
    // null image path from getImgPath becomes an empty string, and the lookup is remembered per
    // file name.
    val card = SpringBottomDialogCardContent(
        panelBg = MaterialTheme.colorScheme.surface,
        imagePath = remember(anime.imageFileName) { getImgPath(anime.imageFileName) } ?: "",
        accentColor = if (delete) brandRed else rateColor2,
        title = if (delete) strings.deleteTitle else strings.addToFavorites,
        subtitle = if (delete) strings.deleteTitleSubtitle else strings.addToFavoritesSubtitle,
        icon = if (delete) Icons.Rounded.Delete else Icons.Rounded.Star,
        isConfirmed = confirmed,
        isVisible = visible,
        confirmText = if (delete) strings.delete else strings.setFavorite,
        cancelText = strings.cancel
    )
    // zIndex lifts the sheet over HomeScreen's docks, which are its siblings.
    Box(modifier = Modifier.fillMaxSize().zIndex(20f)) {
        // The scrim follows visible directly and fades on its own. A tap anywhere on it hides the
        // sheet, with no ripple because indication is null.
        AnimatedVisibility(visible = visible.value, enter = fadeIn(), exit = fadeOut()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable(remember { MutableInteractionSource() }, indication = null) { visible.value = false }
            )
        }
        // Slides by the card's full height. The spring's 0.75 damping ratio is below 1, so the
        // card overshoots slightly before it settles. The exit uses the default slide animation.
        AnimatedVisibility(
            visibleState = transition,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(spring(dampingRatio = 0.75f, stiffness = 400f)) { it },
            exit = slideOutVertically { it }
        ) {
            // Invoked with the AnimatedVisibility content scope as its receiver.
            card(this)
        }
    }
}

/**
 * The inside of the menu card: the poster (or [icon]), [title], [subtitle], a confirm button that
 * sets [isConfirmed] and hides the card, and a cancel button that only hides it.
 */
internal fun SpringBottomDialogContent(
    imagePath: String,
    accentColor: Color,
    title: String,
    subtitle: String,
    icon: ImageVector,
    isConfirmed: MutableState<Boolean>,
    isVisible: MutableState<Boolean>,
    confirmText: String,
    cancelText: String
): @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // A 72dp tile tinted with the accent at 15% alpha. It shows the poster when there is a
        // path, and otherwise the mode's icon.
        Box(
            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(18.dp)).background(accentColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // An empty path, which is what the caller passes when no image is found, falls back to
            // the icon.
            if (imagePath.isNotEmpty()) {
                AsyncImage(model = imagePath, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Icon(icon, contentDescription = null, tint = accentColor, modifier = Modifier.size(32.dp))
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(title, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold), color = MaterialTheme.colorScheme.onSurface)
        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.secondary, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(20.dp))
        // Sets isConfirmed before hiding. The answer is only read once the exit animation has
        // finished, so both writes are in place by then.
        Button(
            onClick = { isConfirmed.value = true; isVisible.value = false },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = accentColor, contentColor = Color.White)
        ) { Text(confirmText, fontWeight = FontWeight.Bold) }
        // Only hides the card and leaves isConfirmed untouched, so the sheet reports OnCancel
        // unless confirm was pressed first.
        TextButton(onClick = { isVisible.value = false }, modifier = Modifier.fillMaxWidth()) { Text(cancelText) }
    }
}
