/*
 * Builds the home screen: a full-screen stack of an anime list, a top action dock, three slide-in
 * overlays (notifications, sort and genre filter), a bottom dock, a floating search bar,
 * confirmation sheets, a scroll-to-top button and a stats sheet. It reads list and filter state
 * from HomeViewModel and the UI language from SettingsViewModel, and keeps screen-local booleans
 * that decide which layer is open. zIndex values order the layers. Any open layer also blurs the
 * list behind it. A nested scroll connection on the list turns the scroll direction into dock
 * visibility, and that visibility also moves the scroll-to-top button. User actions go back to the
 * view model as calls, and most of them trigger a haptic through the current view.
 */
package com.example.myapplication.ui.home

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.GenreFilterOverlay
import com.example.myapplication.GlassActionDock
import com.example.myapplication.NotificationSyncOverlay
import com.example.myapplication.SearchBarOverlay
import com.example.myapplication.SortFilterOverlay
import com.example.myapplication.data.models.Anime
import com.example.myapplication.data.repository.GenreRepository
import com.example.myapplication.ui.navigation.navigateToWelcome
import com.example.myapplication.ui.settings.SettingsViewModel
import com.example.myapplication.utils.getStrings
import com.example.myapplication.utils.performHaptic
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Composes the whole home screen from the injected view model and sync manager. The two animation
 * scopes are only passed through to the list and the bottom dock for shared-element transitions.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun HomeScreen(
    navController: NavController,
    viewModel: HomeViewModel,
    dropboxSyncManager: DropboxSyncManager,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    // The genre repository comes from Koin. Here it resolves tag labels in the genre overlay, and
    // it is also handed to the list.
    val repository: GenreRepository = koinInject()
    // Only the language is read from the settings state. It picks the string set for every overlay
    // and the label language for genres.
    val settingsViewModel: SettingsViewModel = koinViewModel()
    val settingsState by settingsViewModel.uiState.collectAsStateWithLifecycle()
    val currentLanguage = settingsState.language
    // The home UI state is collected with the lifecycle, so updates stop while the screen is below
    // the started state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // The root view is only used as the target of performHaptic calls.
    val view = LocalView.current
    // The context is used twice: cast to an Activity for the permission check, and passed to
    // acceptUpdate.
    val context = LocalContext.current

    // Haze state for the glass effects
    val hazeState = remember { HazeState() }

    // True while the stats sheet is shown. It also turns on the blur and the dimming scrim.
    var showStatsSheet by remember { mutableStateOf(false) }
    var isSearchVisible by remember { mutableStateOf(false) }

    var isNotifVisible by remember { mutableStateOf(false) }
    // The transition state is created once, but its target is reassigned from isNotifVisible on
    // every recomposition. The overlay can then animate out, because its block stays composed
    // until currentState also reaches false.
    val notifTransitionState = remember { MutableTransitionState(false) }
    notifTransitionState.targetState = isNotifVisible

    var isSortVisible by remember { mutableStateOf(false) }
    val sortTransitionState = remember { MutableTransitionState(false) }
    sortTransitionState.targetState = isSortVisible

    // Unlike sort and notifications, the genre overlay's visibility lives in the view model's
    // uiState, so it is changed through setGenreFilterVisible or toggleGenreFilter.
    val genreFilterTransitionState = remember { MutableTransitionState(false) }
    genreFilterTransitionState.targetState = uiState.isGenreFilterVisible

    val focusRequester = remember { FocusRequester() }

    // A non-null anime here opens the delete sheet. While it is set, the bottom dock, the
    // scroll-to-top button and the scrim are all suppressed.
    var animeToDelete by remember { mutableStateOf<Anime?>(null) }
    // Works the same way as animeToDelete, but for the add-to-favorite confirmation sheet.
    var animeToFavorite by remember { mutableStateOf<Anime?>(null) }

    // This scope is tied to the composition and runs the suspending scroll-to-top animation from a
    // click handler.
    val scope = rememberCoroutineScope()

    // The result callback ignores whether the permission was granted. The request is
    // fire-and-forget.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }

    // This runs once each time the screen enters composition. On Android 13 (TIRAMISU) and later,
    // it asks for the notification permission only if it is not already granted. On older
    // versions, or when the context is not an Activity, nothing happens.
    LaunchedEffect(Unit) { 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { 
            val activity = context as? Activity
            if (activity != null) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } 
    }

    // Checks for updates once on entry, with no argument. The manual refresh in the notifications
    // overlay passes true instead.
    LaunchedEffect(Unit) {
        viewModel.checkForUpdates()
    }

    // Bottom dock visibility, driven by the scroll direction
    var isDockVisible by remember { mutableStateOf(true) }
    
    // Explicit Scroll Detection
    val nestedScrollConnection = remember {
        // This connection only observes: it changes dock visibility and consumes nothing, so the
        // list still receives the full scroll.
        object : NestedScrollConnection {
            /**
             * The delta is in pixels per event. A y of -25 hides the dock and +25 shows it.
             * Anything between -10 and 10 leaves the dock as it is, which keeps tiny jitters from
             * toggling it.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (available.y < -10) {
                    isDockVisible = false // Hide on Down Swipe (finger moves up)
                } else if (available.y > 10) {
                    isDockVisible = true  // Show on Up Swipe (finger moves down)
                }
                return Offset.Zero
            }
        }
    }

    // True whenever the search bar is open, whatever the last scroll direction. This value drives
    // both the dock animation and the scroll-to-top button's bottom padding.
    val finalDockVisible = isDockVisible || isSearchVisible

    // Stays true after the search bar is closed if a query is still set, so Back can still clear
    // that leftover filter.
    val isSearchInputActive = isSearchVisible || uiState.searchQuery.isNotEmpty()

    // Closing the search also clears the query, so the list is no longer filtered, and it drops
    // focus and the keyboard. A query left from before the screen was re-entered is cleared too.
    BackHandler(enabled = isSearchInputActive) {
        // The haptic and the focus and keyboard cleanup only happen when the bar is actually open.
        // A leftover query alone is cleared silently.
        if (isSearchVisible) {
            performHaptic(view, "light")
            isSearchVisible = false
            focusManager.clearFocus()
            keyboardController?.hide()
        }
        // The query is cleared on both paths, so the first Back always removes the text filter.
        viewModel.updateSearchQuery("")
    }

    // The list state is hoisted here so the header, the scroll-to-top visibility and the
    // scroll-to-top action can all read or drive the same list.
    val listState = rememberLazyListState()
    // The overscroll value is stored here but only changed by the list through onOverscrollChange.
    var overscrollAmount by remember { mutableFloatStateOf(0f) }

    // The header floats once the list has scrolled
    val isScrolled by remember {
        derivedStateOf {
            // derivedStateOf recomposes readers only when the boolean flips, not on every scroll
            // pixel. For example, index 0 with offset 8 gives false, offset 11 gives true, and
            // index 1 gives true at any offset.
            listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 10
        }
    }
    
    // Scroll To Top Visibility
    val showScrollToTop by remember {
        derivedStateOf {
            // The button appears once item index 5 or later is the first visible item.
            listState.firstVisibleItemIndex > 4
        }
    }
    
    // Background color
    val backgroundColor = MaterialTheme.colorScheme.background

    // Blur Intensity Logic
    val shouldBlur = (isSearchVisible && uiState.searchQuery.isBlank()) || 
                     showStatsSheet || 
                     animeToDelete != null || 
                     animeToFavorite != null || 
                     uiState.isGenreFilterVisible ||
                     isNotifVisible || 
                     isSortVisible
    
    // Animates between no blur and 10 dp whenever shouldBlur flips. The value is applied to the
    // main content column only, so overlays drawn as siblings stay sharp.
    val blurAmount by animateDpAsState(
        targetValue = if (shouldBlur) 10.dp else 0.dp,
        label = "blur"
    )

    // Bottom padding of the scroll-to-top button, raised above the dock while it is shown
    val scrollToTopBottomPadding by animateDpAsState(
        targetValue = if (finalDockVisible) 160.dp else 88.dp,
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = Spring.StiffnessMedium
        ),
        label = "scrollToTopBottom"
    )

    // The Scaffold's inner padding is ignored and both of its slots are empty. System insets are
    // handled by hand with navigationBarsPadding and the IME insets on the individual layers.
    Scaffold(
        containerColor = Color.Transparent,
        bottomBar = {},
        floatingActionButton = {}
    ) { _ ->
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // This opaque layer is drawn first, behind every other child of the Box.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
            )

            // Action dock at the top, above the overlays
            Box(
                modifier = Modifier
                    .zIndex(6f)
                    .align(Alignment.TopEnd)
                    .padding(end = 16.dp)
            ) {
                // The arguments are positional, and the two lambdas are the sort toggle and then
                // the notifications toggle. Opening either one closes the other and hides the
                // genre overlay, so a dock tap never leaves two of these panels open.
                GlassActionDock(
                    hazeState,
                    isScrolled,
                    uiState.sortOption,
                    uiState.filterTags,
                    uiState.updates,
                    {
                        performHaptic(view, "light")
                        // Toggling means a second tap on the same button closes the sort panel.
                        // The other panels are only closed when this one opens.
                        isSortVisible = !isSortVisible
                        if (isSortVisible) {
                            isNotifVisible = false
                            viewModel.setGenreFilterVisible(false)
                        }
                    },
                    {
                        performHaptic(view, "light")
                        // Mirrors the sort toggle: opening notifications closes sort and the genre
                        // filter.
                        isNotifVisible = !isNotifVisible
                        if (isNotifVisible) {
                            isSortVisible = false
                            viewModel.setGenreFilterVisible(false)
                        }
                    },
                    modifier = Modifier
                        .padding(top = 12.dp)
                )
            }

            // Layer 1: Notifications
            if (notifTransitionState.currentState || notifTransitionState.targetState) {
                // Shares zIndex 5 with the other two overlays. It sits below the action dock at 6,
                // so the dock buttons stay tappable to switch or close panels.
                Box(modifier = Modifier.zIndex(5f).fillMaxSize()) {
                    // The callbacks follow the order close, logout, manual refresh, accept update
                    // and dismiss update.
                    NotificationSyncOverlay(
                        dropboxSyncManager,
                        notifTransitionState,
                        getStrings(currentLanguage),
                        uiState.updates,
                        uiState.isCheckingUpdates,
                        { isNotifVisible = false },
                        {
                            // Signing out of Dropbox also leaves the home screen for the welcome
                            // route.
                            dropboxSyncManager.logout()
                            navController.navigateToWelcome()
                        },
                        { 
                            performHaptic(view, "light")
                            // A manual refresh passes true, unlike the automatic check on entry.
                            viewModel.checkForUpdates(true) 
                        },
                        { update ->
                            performHaptic(view, "success")
                            // Accepting an update needs the context, and it plays a success haptic
                            // instead of the light one.
                            viewModel.acceptUpdate(update, context)
                        },
                        { update ->
                            performHaptic(view, "light")
                            // Dismissing only tells the view model. Any change to the visible
                            // updates list comes back through uiState.updates.
                            viewModel.dismissUpdate(update)
                        }
                    )
                }
            }

            // Layer 2: Sort & Filter Settings
            if (sortTransitionState.currentState || sortTransitionState.targetState) {
                // Like the notifications layer, this one stays composed while its transition is
                // still visible, so the exit animation can finish.
                Box(modifier = Modifier.zIndex(5f).fillMaxSize()) {
                    SortFilterOverlay(
                        sortTransitionState,
                        getStrings(currentLanguage),
                        uiState.sortOption,
                        uiState.sortAscending,
                        uiState.filterTags,
                        uiState.filterCategory,
                        currentLanguage,
                        { isSortVisible = false },
                        { option ->
                            performHaptic(view, "light")
                            // Changing the sort option leaves the panel open. Only the close
                            // callback or a dock tap hides it.
                            viewModel.updateSortOption(option) 
                        },
                        { 
                            performHaptic(view, "light")
                            // Moves from the sort panel to the genre panel: sort closes locally
                            // and the genre visibility flips in the view model.
                            isSortVisible = false
                            viewModel.toggleGenreFilter() 
                        }
                    )
                }
            }

            // Layer 3: Genres
            if (genreFilterTransitionState.currentState || genreFilterTransitionState.targetState) {
                // This overlay is driven by the view model flag, through
                // genreFilterTransitionState.
                Box(modifier = Modifier.zIndex(5f).fillMaxSize()) {
                    GenreFilterOverlay(
                        genreFilterTransitionState,
                        getStrings(currentLanguage),
                        uiState.filterTags,
                        uiState.filterCategory,
                        currentLanguage,
                        { id -> repository.getLabel(id, currentLanguage) },
                        { id, category -> 
                            val newTags = uiState.filterTags.toMutableList()
                            // Tapping a selected tag removes it. Removing the last tag resets the
                            // category to an empty string, so any category can be picked next.
                            if (newTags.contains(id)) {
                                newTags.remove(id)
                                viewModel.updateFilterTags(newTags, if (newTags.isEmpty()) "" else uiState.filterCategory)
                            } else if (newTags.size < 3) {
                                // A new tag is only added if fewer than 3 are selected and the
                                // category is empty or the same. For example, with tags a and b in
                                // category X, c from X is added; after that a fourth tap is
                                // ignored, and so is any tag from category Y.
                                if (uiState.filterCategory.isEmpty() || uiState.filterCategory == category) {
                                    newTags.add(id)
                                    viewModel.updateFilterTags(newTags, category)
                                }
                            }
                        },
                        { viewModel.toggleGenreFilter() }
                    )
                }
            }

            // Area 1: Main Content (Blurs when overlays active)
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .blur(blurAmount),
                verticalArrangement = Arrangement.Top
            ) {
                // weight(1f) lets this box fill the column. It holds both the list and the restore
                // indicator, so the two share the blur.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .background(backgroundColor)
                ) {
                    // The list contents and the refreshing flag come from their own flows rather
                    // than from uiState.
                    val animeList by viewModel.animeListFlow.collectAsStateWithLifecycle()
                    val isRefreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()

                    // The list runs without the platform overscroll effect
                    CompositionLocalProvider(LocalOverscrollFactory provides null) {
                        // The nested scroll connection passed here is what drives isDockVisible.
                        // onCloseOverlays closes sort and notifications but does not touch the
                        // genre overlay.
                        HomeAnimeList(
                            animeList = animeList,
                            isRefreshing = isRefreshing,
                            listState = listState,
                            nestedScrollConnection = nestedScrollConnection,
                            overscrollAmount = overscrollAmount,
                            onOverscrollChange = { overscrollAmount = it },
                            hazeState = hazeState,
                            language = currentLanguage,
                            view = view,
                            viewModel = viewModel,
                            uiState = uiState,
                            sharedTransitionScope = sharedTransitionScope,
                            animatedVisibilityScope = animatedVisibilityScope,
                            genreRepository = repository,
                            navController = navController,
                            onCloseOverlays = {
                                isSortVisible = false
                                isNotifVisible = false
                            },
                            onDeleteRequest = { animeToDelete = it },
                            onFavoriteRequest = { animeToFavorite = it }
                        )
                    }

                    // Cloud Restore Indicator
                    CloudRestoreIndicator(
                        uiState.isRestoringFromCloud && animeList.isEmpty(),
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }

            // Bottom dock, hidden while searching or while a menu sheet is open
            if (!isSearchVisible && animeToDelete == null && animeToFavorite == null) {
                // zIndex 3 keeps the dock above the scrim (2) and the scroll-to-top button (1).
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .zIndex(3f)
                        .navigationBarsPadding()
                ) {
                    // Both directions slide by the dock's full height, so it enters from just
                    // below the screen edge and leaves the same way.
                    AnimatedVisibility(
                        visible = finalDockVisible,
                        enter = slideInVertically(
                            animationSpec = spring(
                                dampingRatio = Spring.DampingRatioLowBouncy,
                                stiffness = Spring.StiffnessMediumLow
                            ),
                            initialOffsetY = { it }
                        ) + fadeIn(tween(250)),
                        exit = slideOutVertically(
                            animationSpec = spring(
                                dampingRatio = 0.85f,
                                stiffness = Spring.StiffnessMedium
                            ),
                            targetOffsetY = { it }
                        ) + fadeOut(tween(200))
                    ) {
                        // Opening stats clears focus and hides the keyboard first, so the keyboard
                        // does not stay up under the sheet.
                        HomeBottomDock(
                            hazeState = hazeState,
                            navController = navController,
                            sharedTransitionScope = sharedTransitionScope,
                            animatedVisibilityScope = animatedVisibilityScope,
                            onSearchClick = {
                                performHaptic(view, "light")
                                isSearchVisible = true
                            },
                            onStatsClick = {
                                performHaptic(view, "light")
                                focusManager.clearFocus()
                                keyboardController?.hide()
                                showStatsSheet = true
                            },
                            viewModel = viewModel
                        )
                    }
                }
            }

            // --- FLOATING SEARCH OVERLAY ---
            AnimatedVisibility(
                visible = isSearchVisible,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .windowInsetsPadding(WindowInsets.ime)
                    .padding(bottom = 16.dp)
                    .zIndex(10f),
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
            ) {
                // The query goes straight to the view model on every change. The search bar is
                // drawn at zIndex 10, above all other layers, and lifted by the IME insets.
                SearchBarOverlay(
                    query = uiState.searchQuery,
                    onQueryChange = viewModel::updateSearchQuery,
                    hazeState = hazeState,
                    focusRequester = focusRequester,
                    keyboardController = keyboardController,
                    modifier = Modifier, // Container handles layout
                    onTagClick = { tag, category ->
                         performHaptic(view, "light")
                         val newTags = uiState.filterTags.toMutableList()

                         if (newTags.contains(tag)) {
                             // Uses the same removal rule as the genre overlay: an empty list
                             // resets the category to an empty string.
                             newTags.remove(tag)
                             viewModel.updateFilterTags(newTags, if (newTags.isEmpty()) "" else uiState.filterCategory)
                         } else {
                             // At most 3 tags, all from a single category
                             if (newTags.size < 3) {
                                 // Uses the same limit of 3 tags in one category as the genre
                                 // overlay. A tag from another category is silently ignored.
                                 if (uiState.filterCategory.isEmpty() || uiState.filterCategory == category) {
                                     newTags.add(tag)
                                     viewModel.updateFilterTags(newTags, category)
                                 }
                             }
                         }
                    },
                    activeTags = uiState.filterTags
                )
            }

            // Dimming scrim; tapping it closes the search
            if (shouldBlur && animeToDelete == null && animeToFavorite == null &&
                !isNotifVisible && !isSortVisible && !uiState.isGenreFilterVisible
            ) {
                // The scrim appears only when the blur comes from the search with a blank query or
                // from the stats sheet. Sheets and overlays are excluded because they draw their
                // own backdrop. A tap closes the search but leaves showStatsSheet untouched. At
                // zIndex 2 it sits above the list and the scroll-to-top button (1) and below the
                // dock (3).
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                        .clickable(
                            interactionSource = remember {
                                // The interaction source is remembered so it survives
                                // recomposition. With no indication, a tap on the scrim shows no
                                // ripple.
                                MutableInteractionSource()
                            },
                            indication = null
                        ) {
                            // Closes the search only. A stats sheet stays open, and a typed query
                            // stays applied.
                            focusManager.clearFocus()
                            isSearchVisible = false
                            keyboardController?.hide()
                        }
                        .zIndex(2f)
                )
            }

            // Delete confirmation sheet
            if (animeToDelete != null) {
                // The anime is read again with !! inside the confirm branch, so the delete uses
                // the id held at the moment of the event. The last lambda clears the state, which
                // removes the sheet.
                AnimeListMenuSheet(
                    animeToDelete!!,
                    AnimeMenuConfirmMode.DELETE,
                    { path -> viewModel.getImgPath(path) },
                    { event ->
                        when (event) {
                            is AnimeMenuEvent.OnConfirm -> viewModel.deleteAnime(animeToDelete!!.id)
                            is AnimeMenuEvent.OnCancel -> Unit
                        }
                    },
                    { animeToDelete = null }
                )
            }

            // Favorite confirmation sheet
            if (animeToFavorite != null) {
                // Uses the same pattern as the delete sheet, but confirming calls toggleFavorite
                // for the held anime's id.
                AnimeListMenuSheet(
                    animeToFavorite!!,
                    AnimeMenuConfirmMode.ADD_TO_FAVORITE,
                    { path -> viewModel.getImgPath(path) },
                    { event ->
                        when (event) {
                            is AnimeMenuEvent.OnConfirm -> viewModel.toggleFavorite(animeToFavorite!!.id)
                            is AnimeMenuEvent.OnCancel -> Unit
                        }
                    },
                    { animeToFavorite = null }
                )
            }

            // FAB for ScrollToTop
            AnimatedVisibility(
                visible = showScrollToTop && !isSearchVisible && animeToDelete == null && animeToFavorite == null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(end = 24.dp, bottom = scrollToTopBottomPadding)
                    .zIndex(1f),
                enter = fadeIn() + scaleIn(),
                exit = fadeOut() + scaleOut()
            ) {
                // The button has a transparent container and zero elevation, so only the arrow
                // icon is visible.
                FloatingActionButton(
                    onClick = {
                        performHaptic(view, "light")
                        scope.launch {
                            // animateScrollToItem suspends, so it runs in the remembered coroutine
                            // scope rather than directly in the click handler.
                            listState.animateScrollToItem(0)
                        }
                    },
                    containerColor = Color.Transparent,
                    contentColor = MaterialTheme.colorScheme.primary,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp
                    ),
                    shape = CircleShape
                ) {
                    // The arrow has no content description, and its onSurface tint overrides the
                    // button's primary content color.
                    Icon(
                        Icons.Default.KeyboardArrowUp, 
                        contentDescription = null, 
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }

        // Stats sheet
        if (showStatsSheet) {
            // Keyed on showStatsSheet and composed only while it is true, so the effect is
            // cancelled when the sheet closes. Stats are therefore reloaded every time the sheet
            // opens.
            LaunchedEffect(showStatsSheet) {
                // Runs when the sheet is composed, so the statistics are loaded again each time
                // the sheet opens.
                viewModel.loadStats()
            }
            // The sheet is placed after the inner Box in the Scaffold content, so it draws above
            // every layer of that Box. The closing lambda resets showStatsSheet, which also
            // removes the blur.
            StatsOverlay(
                uiState.statsAnimeList,
                getStrings(currentLanguage),
                { showStatsSheet = false }
            )
        }
    }
}
