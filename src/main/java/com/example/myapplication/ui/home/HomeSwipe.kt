package com.example.myapplication.ui.home

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.myapplication.data.models.Anime
import com.example.myapplication.ui.shared.theme.brandRed
import com.example.myapplication.ui.shared.theme.rateColor2
import com.example.myapplication.utils.performHaptic

/**
 * Acts on a settled swipe of [anime]'s card: start-to-end asks to favourite it, end-to-start asks
 * to delete it; then the card slides back.
 */
suspend fun homeSwipeEffect(
    state: SwipeToDismissBoxState,
    view: View,
    anime: Anime,
    animeToFavorite: MutableState<Anime?>,
    animeToDelete: MutableState<Anime?>,
) {
    val target = when (state.currentValue) {
        SwipeToDismissBoxValue.StartToEnd -> animeToFavorite
        SwipeToDismissBoxValue.EndToStart -> animeToDelete
        SwipeToDismissBoxValue.Settled -> return
    }
    performHaptic(view, "light")
    target.value = anime
    state.reset()
}

/**
 * What shows under a card being swiped: a star on gold towards favourite, a bin on red towards delete.
 */
@Composable
fun homeSwipeBackground(state: SwipeToDismissBoxState) {
    val toFavorite = state.dismissDirection == SwipeToDismissBoxValue.StartToEnd
    val color = when (state.dismissDirection) {
        SwipeToDismissBoxValue.StartToEnd -> rateColor2
        SwipeToDismissBoxValue.EndToStart -> brandRed
        SwipeToDismissBoxValue.Settled -> Color.Transparent
    }
    Box(
        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(24.dp)).background(color).padding(horizontal = 24.dp),
        contentAlignment = if (toFavorite) Alignment.CenterStart else Alignment.CenterEnd
    ) {
        Icon(if (toFavorite) Icons.Rounded.Star else Icons.Rounded.Delete, contentDescription = null, tint = Color.White)
    }
}
