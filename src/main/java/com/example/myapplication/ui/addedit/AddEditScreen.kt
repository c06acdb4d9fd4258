/*
 * Builds the screen for adding a new anime entry or editing an existing one, driven by
 * AddEditViewModel. The screen reads the view model's uiState and the settings language, and sends
 * user actions back as AddEditEvent values. It collects one-off effects to pop the back stack or
 * show a toast. A null animeId selects add mode and a non-null one selects edit mode, which
 * changes the title, the shared-transition keys and the close icon. Every form row except the
 * bottom spacer shares one InertialCollisionState, and a collision is triggered after each load.
 */
package com.example.myapplication.ui.addedit

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.example.myapplication.ui.settings.SettingsViewModel
import com.example.myapplication.ui.shared.InertialCollisionState
import com.example.myapplication.ui.shared.InertialCollisionWrapper
import com.example.myapplication.ui.shared.inertialCollision
import com.example.myapplication.ui.shared.rememberInertialCollisionState
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import org.koin.compose.viewmodel.koinViewModel

// Wraps a form row so it takes part in the inertial collision animation at the given index
@Composable
private fun AnimatedFormRow(index: Int, collisionState: InertialCollisionState, content: @Composable () -> Unit) {
    // Passes the row's index to the shared collision state, so rows can be told apart within one
    // animation. The 4.5f argument is the same for every row wrapped here.
    Box(modifier = Modifier.inertialCollision(collisionState, index, 4.5f)) {
        content()
    }
}

/**
 * Entry composable for both modes. The two scopes come from the caller's shared-transition and
 * navigation setup, and they are needed for the sharedBounds and sharedElement calls below.
 */
@OptIn(ExperimentalSharedTransitionApi::class, ExperimentalMaterial3Api::class)
@Composable
fun AddEditScreen(
    navController: NavController,
    viewModel: AddEditViewModel,
    animeId: String?,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The settings view model comes from Koin here only so the language can be read and handed to
    // the last-watched row.
    val settingsViewModel: SettingsViewModel = koinViewModel()
    val settingsUiState by settingsViewModel.uiState.collectAsStateWithLifecycle()
    val language = settingsUiState.language

    // GetContent delivers a null uri when the picker is cancelled. That uri goes to the view model
    // unchanged, so the view model must accept null.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri -> viewModel.onEvent(AddEditEvent.OnImageUriChanged(uri)) }
    )
    // The context serves the toast below and the image row. The view goes to the save event and to
    // several rows.
    val context = LocalContext.current
    val view = LocalView.current
    // Read once so the close icon and the title share the same tint.
    val onBackgroundColor = MaterialTheme.colorScheme.onBackground

    val inertialState = rememberInertialCollisionState()

    // Keyed on Unit, so it starts once when the screen enters composition and stops when it
    // leaves. Only NavigateBack and ShowToast effects are handled here.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is AddEditEffect.NavigateBack -> navController.popBackStack()
                is AddEditEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Keyed on animeId, so a new id reloads the form and replays the collision. The trigger call
    // runs only after loadAnime returns within this coroutine.
    LaunchedEffect(animeId) {
        viewModel.loadAnime(animeId)
        inertialState.triggerCollision(55f, 200f, 0.45f)
    }

    val imageFilePath = uiState.imageFilePath
    // Remembered so the same HazeState survives recomposition. The Box registers as its source and
    // the comment row receives it.
    val commentHazeState = remember { HazeState() }

    // Add mode shares bounds with the "fab_container" key, so the screen can expand from a
    // container that uses that key. Edit mode builds a per-entry key, for example animeId "42"
    // gives "anime_42_bounds". Both branches remeasure content to the animated bounds and clip to
    // 32dp corners during the transition.
    val sharedBoundsModifier = if (animeId == null) {
        with(sharedTransitionScope) {
            Modifier.sharedBounds(
                sharedContentState = rememberSharedContentState(key = "fab_container"),
                animatedVisibilityScope = animatedVisibilityScope,
                resizeMode = SharedTransitionScope.ResizeMode.RemeasureToBounds,
                clipInOverlayDuringTransition = OverlayClip(RoundedCornerShape(32.dp))
            )
        }
    } else {
        with(sharedTransitionScope) {
            Modifier.sharedBounds(
                sharedContentState = rememberSharedContentState(key = "anime_${animeId}_bounds"),
                animatedVisibilityScope = animatedVisibilityScope,
                resizeMode = SharedTransitionScope.ResizeMode.RemeasureToBounds,
                clipInOverlayDuringTransition = OverlayClip(RoundedCornerShape(32.dp))
            )
        }
    }

    // The transparent container lets the rounded, clipped Box below supply the visible background.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Pops the back stack directly instead of going through the view model, so nothing
                // is saved.
                IconButton(onClick = { navController.popBackStack() }) {
                    // In edit mode the icon is a shared element keyed "close_icon_<id>" with a
                    // fully rounded clip. In add mode it is a plain icon with no transition.
                    if (animeId != null) {
                        with(sharedTransitionScope) {
                            Icon(
                                Icons.Default.Close,
                                contentDescription = "Back",
                                tint = onBackgroundColor,
                                modifier = Modifier.sharedElement(
                                    rememberSharedContentState(key = "close_icon_$animeId"),
                                    animatedVisibilityScope = animatedVisibilityScope,
                                    clipInOverlayDuringTransition = OverlayClip(RoundedCornerShape(100))
                                )
                            )
                        }
                    } else {
                        Icon(Icons.Default.Close, contentDescription = "Back", tint = onBackgroundColor)
                    }
                }
                Spacer(modifier = Modifier.width(16.dp))
                // The title depends only on whether animeId is null, not on whether loading
                // succeeded.
                Text(
                    text = if (animeId != null) "Edit" else "Add Title",
                    color = onBackgroundColor,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        floatingActionButton = {
            val buttonContainerColor = Color(0xFF66BB6A)
            val buttonContentColor = Color(0xFF004D00)

            InertialCollisionWrapper(inertialState) {
                // The saving indicator follows uiState.isLoading. trackingModeActive is true
                // whenever any tracking mode is set. Saving sends the view and the image path from
                // uiState with the event.
                SaveChangesButton(
                    isSaving = uiState.isLoading,
                    trackingModeActive = uiState.trackingMode != null,
                    containerColor = buttonContainerColor,
                    contentColor = buttonContentColor,
                    onClick = {
                        viewModel.onEvent(AddEditEvent.OnSave(view, uiState.imageFilePath))
                    }
                )
            }
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(sharedBoundsModifier)
                .clip(RoundedCornerShape(32.dp))
                .hazeSource(state = commentHazeState)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // imePadding comes before the horizontal padding and the scroll, so keyboard insets
            // shrink the scrollable area and lower rows can still be scrolled into view.
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .imePadding()
                    .padding(horizontal = 24.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 0. Spacer / Top Padding
                AnimatedFormRow(0, inertialState) { Spacer(modifier = Modifier.height(0.dp)) }

                // 1. Image Upload
                AnimatedFormRow(1, inertialState) {
                    // The image row gets both scopes and animeId so its image can join the shared
                    // transition. It also gets the launcher to open the picker.
                    AddEditImageRow(
                        view = view,
                        launcher = launcher,
                        animeId = animeId,
                        sharedTransitionScope = sharedTransitionScope,
                        animatedVisibilityScope = animatedVisibilityScope,
                        context = context,
                        imageFilePath = imageFilePath,
                        uiState = uiState
                    )
                }

                // Indices run consecutively from 0 to 14, spacers included, so spacers move with
                // the rows. Inserting a row means renumbering every row after it.
                AnimatedFormRow(2, inertialState) { Spacer(modifier = Modifier.height(24.dp)) }

                // 3. Title Dropdown
                AnimatedFormRow(3, inertialState) {
                    // Title selection is read from uiState and changes are sent back through the
                    // view model.
                    AddEditTitleRow(viewModel = viewModel, uiState = uiState)
                }

                // 4. Spacer
                AnimatedFormRow(4, inertialState) { Spacer(modifier = Modifier.height(16.dp)) }

                // 5. Status Dropdown
                AnimatedFormRow(5, inertialState) {
                    // Same pattern as the title row, applied to the status field.
                    AddEditStatusRow(viewModel = viewModel, uiState = uiState)
                }

                // 6. Spacer
                AnimatedFormRow(6, inertialState) { Spacer(modifier = Modifier.height(16.dp)) }

                // 7. Tracking Dropdown
                AnimatedFormRow(7, inertialState) {
                    // Unlike its neighbours, this row gets no uiState and only talks to the view
                    // model.
                    AddEditTrackingRow(view = view, viewModel = viewModel)
                }

                // 8. Spacer
                AnimatedFormRow(8, inertialState) { Spacer(modifier = Modifier.height(16.dp)) }

                // 9. Spacer
                AnimatedFormRow(9, inertialState) { Spacer(modifier = Modifier.height(16.dp)) }

                // 10. Last Watched
                AnimatedFormRow(10, inertialState) {
                    // The only row that receives the settings language.
                    AddEditLastWatchedRow(
                        language = language,
                        uiState = uiState,
                        viewModel = viewModel,
                        view = view
                    )
                }

                // 11. Spacer
                AnimatedFormRow(11, inertialState) { Spacer(modifier = Modifier.height(16.dp)) }

                // 12. Rating/Progress
                AnimatedFormRow(12, inertialState) {
                    // Receives the view along with state and view model, like the tracking and
                    // last-watched rows.
                    AddEditRatingRow(view = view, viewModel = viewModel, uiState = uiState)
                }

                // 13. Spacer
                AnimatedFormRow(13, inertialState) { Spacer(modifier = Modifier.height(16.dp)) }

                // 14. Comment Editor
                AnimatedFormRow(14, inertialState) {
                    // Gets the HazeState whose source is the enclosing Box, plus the
                    // shared-transition scope, but no visibility scope.
                    AddEditCommentRow(
                        sharedTransitionScope = sharedTransitionScope,
                        commentHazeState = commentHazeState,
                        viewModel = viewModel,
                        uiState = uiState
                    )
                }

                // Sits outside AnimatedFormRow, so it takes no part in the collision. Its 120dp
                // height lets the last row scroll clear of the floating save button.
                Spacer(modifier = Modifier.height(120.dp)) // Extra space for FAB
            }
        }
    }
}
