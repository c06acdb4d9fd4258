/*
 * Lays out the home list and adds a rubber-band stretch past either end. The stretch amount is
 * owned by the caller and is changed only through onOverscrollChange. A nested-scroll connection
 * grows the stretch from 40% of the drag left over after the list has scrolled. A drag back the
 * other way shrinks it first, and a fling animates it back to zero. Swipe actions on the items
 * write two request states, and an effect forwards each one to the screen and then clears it. A
 * refresh bar and an empty-state message overlay the list.
 */
package com.example.myapplication.ui.home

import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.animate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplication.data.models.Anime
import com.example.myapplication.data.repository.GenreRepository
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.utils.getStrings
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/**
 * The home list: one swipeable card per title (HomeItemContent), the empty-folder text when there
 * is none, a refresh bar while updates are checked, and a rubber-band pull past either end that
 * [overscrollAmount] holds and a fling releases.
 */
@Composable
fun HomeAnimeList(
    animeList: List<Anime>,
    isRefreshing: Boolean,
    listState: LazyListState,
    nestedScrollConnection: NestedScrollConnection,
    overscrollAmount: Float,
    onOverscrollChange: (Float) -> Unit,
    hazeState: HazeState,
    language: AppLanguage,
    view: View,
    viewModel: HomeViewModel,
    uiState: HomeUiState,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
    genreRepository: GenreRepository,
    navController: NavController,
    onCloseOverlays: () -> Unit,
    onDeleteRequest: (Anime) -> Unit,
    onFavoriteRequest: (Anime) -> Unit
) {
    val strings = getStrings(language)
    // A swipe writes the title here. The effect below passes it on and resets it to null, so each
    // request is handed over once.
    val animeToFavorite = remember { mutableStateOf<Anime?>(null) }
    val animeToDelete = remember { mutableStateOf<Anime?>(null) }
    // The swipe effect writes these states; hand each request to the screen and clear it.
    LaunchedEffect(animeToFavorite.value, animeToDelete.value) {
        animeToFavorite.value?.let { onFavoriteRequest(it); animeToFavorite.value = null }
        animeToDelete.value?.let { onDeleteRequest(it); animeToDelete.value = null }
    }
    // Any scroll that starts, whether a drag or a fling, closes the screen's overlays.
    LaunchedEffect(listState.isScrollInProgress) { if (listState.isScrollInProgress) onCloseOverlays() }

    // The connection below is remembered once. These wrappers let it read the latest amount and
    // callback instead of the values from the first composition.
    val amount by rememberUpdatedState(overscrollAmount)
    val onChange by rememberUpdatedState(onOverscrollChange)
    val overscroll = remember {
        object : NestedScrollConnection {
            // A drag back towards the list first takes up the stretch.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Returns nothing when there is no stretch, or when the drag goes the same way as
                // the stretch, because their product is then at least zero.
                if (amount == 0f || amount * available.y >= 0f) return Offset.Zero
                // The stretch is clamped at zero so a drag back cannot flip it past the rest
                // position. For example, with amount 50 and a drag of -80, next is 0, -50 is
                // consumed, and the remaining -30 scrolls the list.
                val next = if (amount > 0f) (amount + available.y).coerceAtLeast(0f) else (amount + available.y).coerceAtMost(0f)
                onChange(next)
                // Reports as consumed exactly the part of the drag that reduced the stretch. With
                // amount 50 and a drag of -20, next is 30 and (0, -20) is consumed.
                return Offset(0f, next - amount)
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Only direct drags grow the stretch. Fling leftovers arrive with another source
                // and are ignored.
                if (source == NestedScrollSource.UserInput && available.y != 0f) {
                    // Adds 40% of the drag the list could not use, capped at ±300. For example,
                    // from 0 a leftover of 100 gives 40.
                    onChange((amount + available.y * 0.4f).coerceIn(-300f, 300f))
                }
                // Nothing is reported as consumed, so outer connections still see the full
                // leftover.
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // Suspends until the stretch has animated back to zero with the default spring,
                // then passes the whole velocity on to the list's fling.
                if (amount != 0f) animate(amount, 0f) { value, _ -> onChange(value) }
                return Velocity.Zero
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        if (animeList.isEmpty()) {
            // An empty list under a search or tag filter shows "no results" and no subtitle. Only
            // an unfiltered empty list gets the empty-folder text.
            val filtered = uiState.searchQuery.isNotEmpty() || uiState.filterTags.isNotEmpty()
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    if (filtered) strings.noResultsFound else strings.emptyFolder,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onBackground
                )
                if (!filtered) {
                    Text(strings.emptyFolderSubtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.secondary)
                }
            }
        }
        // Built on every recomposition from the current list and both request states, then called
        // for each index below.
        val itemContent = HomeItemContent(
            animeList, view, animeToFavorite, animeToDelete, sharedTransitionScope, animatedVisibilityScope,
            viewModel, genreRepository, language, navController
        )
        val keyOf = HomeItemKey({ it.id }, animeList)
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(nestedScrollConnection)
                .nestedScroll(overscroll)
                .graphicsLayer { translationY = overscrollAmount }
                .hazeSource(hazeState),
            contentPadding = PaddingValues(top = 72.dp, bottom = 160.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // When keyOf gives null for an index, the index itself is used as the key.
            items(
                count = animeList.size,
                key = { keyOf(it) ?: it },
                contentType = HomeItemContentType({ "anime" }, animeList)
            ) { index -> itemContent(this, index) }
        }
        // Drawn after the list, so the refresh bar lies over the list's top edge.
        if (isRefreshing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter))
        }
    }
}

/**
 * A spinner shown while the collection is being restored from the cloud.
 */
@Composable
fun CloudRestoreIndicator(visible: Boolean, modifier: Modifier = Modifier) {
    // Uses the default enter and exit animations of AnimatedVisibility.
    AnimatedVisibility(visible = visible, modifier = modifier) {
        CircularProgressIndicator()
    }
}
