/*
 * Builds one row of the home list for a given index. It looks up the anime, keeps a
 * swipe-to-dismiss state for the row, and passes every settled swipe to homeSwipeEffect together
 * with the two pending-anime holders. It then draws the card on top of homeSwipeBackground. The
 * items list must be the same one used to build the list's keys and content types, so that each
 * index points to the same anime in all three.
 */
package com.example.myapplication.ui.home

import android.view.View
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplication.data.models.Anime
import com.example.myapplication.data.repository.GenreRepository
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.ui.navigation.navigateToAddEdit
import com.example.myapplication.ui.navigation.navigateToDetails
import com.example.myapplication.utils.performHaptic

class HomeItemContent(
    private val items: List<Anime>,
    private val view: View,
    private val animeToFavorite: MutableState<Anime?>,
    private val animeToDelete: MutableState<Anime?>,
    private val sharedTransitionScope: SharedTransitionScope,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val viewModel: HomeViewModel,
    private val genreRepository: GenreRepository,
    private val currentLanguage: AppLanguage,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, otherwise this line throws IndexOutOfBoundsException.
        val anime = items[index]
        // The lambda receives the total swipe distance, and a release counts as a dismissal only
        // past 40 percent of it; on a 1000 px distance that is 400 px.
        val dismissState = rememberSwipeToDismissBoxState(
            positionalThreshold = { it * 0.4f }
        )

        // Because the effect is keyed on currentValue, it restarts each time the box settles into
        // a new value, including a return to settled, and any earlier run is cancelled.
        LaunchedEffect(dismissState.currentValue) {
            homeSwipeEffect(
                state = dismissState,
                view = view,
                anime = anime,
                animeToFavorite = animeToFavorite,
                animeToDelete = animeToDelete,
            )
        }

        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = { homeSwipeBackground(dismissState) },
            modifier = Modifier.padding(horizontal = 16.dp),
        ) {
            // Tapping the card opens add/edit with no haptic, while the details action plays a
            // light haptic first; both navigate using anime.id.
            sharedTransitionScope.OneUiAnimeCard(
                anime = anime,
                animatedVisibilityScope = animatedVisibilityScope,
                getImgPath = { viewModel.getImgPath(it) },
                getGenreName = { genreRepository.getLabel(it, currentLanguage) },
                onClick = {
                    navigateToAddEdit(navController, anime.id)
                },
                onDetailsClick = {
                    performHaptic(view, "light")
                    navigateToDetails(navController, anime.id)
                }
            )
        }
    }
}
