/*
 * Builds the item renderer for a lazy settings list: SettingsItemContent returns a function that
 * takes an item index and draws one collapsible pill for the section at that position. Each pill's
 * expanded flag is a MutableState owned by the caller, so the caller decides how long it lives,
 * and a click here only flips it and lets recomposition redraw the pill. The body of each pill is
 * handed to a section-specific content composable, which gets whichever of the view model, UI
 * state, strings, view, navigation controller and context it needs.
 */
package com.example.myapplication.ui.settings

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.ui.shared.InertialCollisionState
import com.example.myapplication.ui.shared.inertialCollision
import com.example.myapplication.ui.shared.theme.brandBlue
import com.example.myapplication.ui.shared.theme.episodesColor
import com.example.myapplication.ui.shared.theme.rateColor4

/**
 * Returns the renderer instead of drawing anything itself; the caller invokes the returned lambda
 * inside a LazyItemScope once per index, and every call reads the same passed-in states, so all
 * items share them.
 */
@Composable
fun SettingsItemContent(
    items: List<*>,
    collisionState: InertialCollisionState,
    strings: UiStrings,
    view: View,
    expandedLang: MutableState<Boolean>,
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
    expandedTheme: MutableState<Boolean>,
    expandedType: MutableState<Boolean>,
    expandedCloud: MutableState<Boolean>,
    dropboxSyncManager: DropboxSyncManager,
    navController: NavController,
    context: Context,
    expandedUpdate: MutableState<Boolean>,
    expandedContact: MutableState<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit {
    // Every item is wrapped in a Box with the inertialCollision modifier, given the shared
    // collisionState, the item's own index and the constant 1.2f.
    return { index ->
        Box(
                modifier = Modifier.inertialCollision(collisionState, index, 1.2f),
                contentAlignment = Alignment.TopStart
        ) {
                // The index alone picks the section, so the order of these branches is the
                // on-screen order; there is no else branch, so an index such as 6 renders only the
                // empty Box.
                when (index) {
                        // remember(view) keeps one click lambda per item while the view stays the
                        // same, so SettingsPill receives the same instance across recompositions;
                        // the lambda plays a haptic tick, then inverts expandedLang.
                        0 ->
                                SettingsPill(
                                        title = strings.language,
                                        icon = Icons.Outlined.Language,
                                        color = episodesColor,
                                        isExpanded = expandedLang.value,
                                        onClick = remember(view) {
                                                { view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); expandedLang.value = !expandedLang.value }
                                        }
                                ) { SettingsLanguagePillContent(episodesColor, viewModel, uiState, strings) }
                        1 -> {
                                // The accent is held in a local so the pill and its content share
                                // exactly the same colour.
                                val color = Color(0xFF00BFA6)
                                SettingsPill(
                                        title = strings.theme,
                                        icon = Icons.Outlined.Palette,
                                        color = color,
                                        isExpanded = expandedTheme.value,
                                        onClick = remember(view) {
                                                { view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); expandedTheme.value = !expandedTheme.value }
                                        }
                                ) { SettingsThemePillContent(color, strings, view, viewModel, uiState) }
                        }
                        // Unlike the other pills, this click gives no haptic feedback, and its
                        // remember has no key, so the lambda is created once and kept for as long
                        // as the item stays in composition.
                        2 -> {
                                val color = Color(0xFFFF9500)
                                SettingsPill(
                                        title = strings.contentTypeLabel,
                                        icon = Icons.Outlined.Category,
                                        color = color,
                                        isExpanded = expandedType.value,
                                        onClick = remember { { expandedType.value = !expandedType.value } }
                                ) { SettingsCategoryPillContent(color, viewModel, uiState, strings) }
                        }
                        // The title comes from the current language rather than from strings:
                        // AppLanguage.RU yields the Russian literal and every other language the
                        // English one, and reading uiState.value here makes the item recompose
                        // when the state changes.
                        3 ->
                                SettingsPill(
                                        title = if (uiState.value.language == AppLanguage.RU) "Облачные настройки" else "Cloud Settings",
                                        icon = Icons.Outlined.Cloud,
                                        color = brandBlue,
                                        isExpanded = expandedCloud.value,
                                        onClick = remember(view) {
                                                {
                                                        // The haptic fires before the flag flips, so
                                                        // feedback comes with the tap whether the pill is
                                                        // opening or closing.
                                                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                                                        expandedCloud.value = !expandedCloud.value
                                                }
                                        }
                                ) { SettingsCloudPillContent(dropboxSyncManager, strings, navController, context, uiState) }
                        // The update pill's content gets the view model and context along with the
                        // state, so it can both read and act on update status.
                        4 ->
                                SettingsPill(
                                        title = strings.appUpdate,
                                        icon = Icons.Outlined.SystemUpdate,
                                        color = rateColor4,
                                        isExpanded = expandedUpdate.value,
                                        onClick = remember(view) {
                                                {
                                                        // The update pill follows the same pattern: a haptic
                                                        // first, then a toggle of its own flag.
                                                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                                                        expandedUpdate.value = !expandedUpdate.value
                                                }
                                        }
                                ) { SettingsUpdatePillContent(strings, uiState, viewModel, context) }
                        // The contact pill's colour is passed inline because only the pill uses
                        // it; its content gets the view and context but not the view model.
                        5 ->
                                SettingsPill(
                                        title = strings.contactMe,
                                        icon = Icons.Outlined.Person,
                                        color = Color(0xFF3DDC84),
                                        isExpanded = expandedContact.value,
                                        onClick = remember(view) {
                                                {
                                                        // Same order as the other pills: haptic first, then
                                                        // flip expandedContact.
                                                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                                                        expandedContact.value = !expandedContact.value
                                                }
                                        }
                                ) { SettingsContactPillContent(strings, view, context) }
                }
        }
}
}
