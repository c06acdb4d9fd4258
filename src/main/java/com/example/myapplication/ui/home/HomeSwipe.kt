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
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.myapplication.data.models.Anime
import com.example.myapplication.ui.shared.theme.brandRed
import com.example.myapplication.ui.shared.theme.rateColor2
import com.example.myapplication.utils.performHaptic
import kotlinx.coroutines.flow.first

/**
 * Acts on a swipe of [anime]'s card once it has come to rest: start-to-end asks to favourite it,
 * end-to-start asks to delete it; then the card snaps back.
 */
suspend fun homeSwipeEffect(
    state: SwipeToDismissBoxState,
    view: View,
    anime: Anime,
    animeToFavorite: MutableState<Anime?>,
    animeToDelete: MutableState<Anime?>,
) {
    if (state.currentValue == SwipeToDismissBoxValue.Settled) return
    // While the finger or the fling still moves the card, a move back would be refused.
    snapshotFlow { state.settledValue }.first { it == state.currentValue }
    performHaptic(view, "light")
    (if (state.currentValue == SwipeToDismissBoxValue.StartToEnd) animeToFavorite else animeToDelete).value = anime
    // A snap, not an animation: moving back changes currentValue, which restarts the caller's
    // effect and would cut an animation short.
    state.snapTo(SwipeToDismissBoxValue.Settled)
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
