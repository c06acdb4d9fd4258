/*
 * Renders one tappable anime list card inside a shared-element transition: a poster tile that
 * shows the title's first letter behind an optionally loaded image, and beside it a column with
 * the title, a rating badge, up to two genre tags, an episode and category line, and a "Details"
 * pill. The whole card takes part in a bounds transition, and the poster takes part in a separate
 * element transition. Both use keys built from the anime id, so another screen that uses the same
 * keys can animate to and from this card. One remembered HazeState connects the poster, as the
 * blur source, to the rating badge, which reads it only in dark theme. The caller supplies
 * image-path and genre-name lookups plus separate callbacks for tapping the card and tapping the
 * pill.
 */
package com.example.myapplication.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.example.myapplication.data.models.Anime
import com.example.myapplication.isAppInDarkTheme
import com.example.myapplication.safeHaze
import com.example.myapplication.ui.shared.fluidClickable
import com.example.myapplication.ui.shared.gradientHighlightBorder
import com.example.myapplication.ui.shared.theme.getRatingColor
import com.example.myapplication.ui.shared.theme.SnProFamily
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.materials.CupertinoMaterials

@Composable
fun SharedTransitionScope.OneUiAnimeCard(
    anime: Anime,
    animatedVisibilityScope: AnimatedVisibilityScope,
    getImgPath:(String) -> String?,
    getGenreName: (String) -> String,
    onClick: () -> Unit,
    onDetailsClick:() -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so the same state survives recomposition; the poster registers into it through
    // hazeSource and the rating badge passes it to safeHaze.
    val hazeState = remember { HazeState() }
    val isDark = isAppInDarkTheme()

    // Used only for the rating badge border in dark theme; light theme uses a faint black border
    // instead.
    val glassTint = if (isDark) Color.White.copy(0.15f) else Color.White.copy(0.4f)

    // Each colour below is picked from isAppInDarkTheme on every recomposition, so a theme switch
    // recolours the card without extra state.
    val cardBackgroundColor = if (isDark) Color(0xFF1C1F28) else Color.White
    val shadowColor = if (isDark) Color.Black.copy(0.5f) else Color.Black.copy(0.08f)
    val secondaryTextColor = if (isDark) Color(0xFF9898A0) else Color(0xFF8E8E93)

    val tagBackgroundColor = if (isDark) Color.Black.copy(0.35f) else Color.Black.copy(0.08f)
    val ratingBgColor = if (isDark) Color.Black.copy(0.35f) else Color(0xFFEBEBEB)
    val shape = RoundedCornerShape(24.dp)
    // The bounds key ends in "_bounds" so it cannot clash with the poster's element key; for id 42
    // the keys are "anime_42_bounds" and "anime_42".
    val sharedState = rememberSharedContentState(key = "anime_${anime.id}_bounds")

    // Order matters: sharedBounds comes first so the animated bounds wrap everything. The press
    // scale wraps the drawn card. The shadow comes before clip, because clipping first would cut
    // the shadow off. RemeasureToBounds lays content out again at each animated size, and
    // OverlayClip keeps the rounded shape while the card is drawn in the overlay.
    Box(modifier = modifier.sharedBounds(
            sharedContentState = sharedState,
            animatedVisibilityScope = animatedVisibilityScope,
            resizeMode = SharedTransitionScope.ResizeMode.RemeasureToBounds,
            clipInOverlayDuringTransition = OverlayClip(shape))
            .fillMaxWidth()
            .fluidClickable(scalingFactor = 0.975f, onClick = onClick)
            .shadow(
                elevation = if (isDark) 8.dp else 4.dp,
                shape = shape,
                spotColor = shadowColor
            ).clip(shape).background(cardBackgroundColor).border(BorderStroke(1.dp, Color.White.copy(0.15f)), shape).animateContentSize(spring(stiffness = 400f))
    ) {
        // The poster and the text column sit top-aligned, so a two-line title does not shift the
        // poster.
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.Top) {
            // The poster has a fixed 90x126 dp size. skipToLookaheadSize keeps its layout at the
            // target size while the shared element animates. hazeSource is applied after the 16 dp
            // clip, so the badge blurs the rounded poster content.
            Box(
                modifier = Modifier
                    .size(90.dp, 126.dp)
                    .sharedElement(
                        sharedContentState = rememberSharedContentState(key = "anime_${anime.id}"),
                        animatedVisibilityScope = animatedVisibilityScope
                    ).skipToLookaheadSize().clip(RoundedCornerShape(16.dp)).hazeSource(hazeState)
                    .background(if (isDark) Color(0xFF2C2C34) else Color(0xFFE8E8ED)),
                contentAlignment = Alignment.Center
            ) {
                // Drawn first as a placeholder, so a loaded image covers it; an empty title
                // produces an empty string rather than failing.
                Text(
                    text = anime.title.take(1).uppercase(),
                    color = if (isDark) Color.White.copy(0.3f) else Color.Black.copy(0.15f),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = SnProFamily
                )

                // Keyed on imageFileName, so the path lookup runs again only when the file name
                // changes. A null result skips the image entirely and leaves the letter showing.
                val imageUrl = remember(anime.imageFileName){getImgPath(anime.imageFileName)}
                if(imageUrl!=null)
                {
                    // The Android context is needed by ImageRequest.Builder; it is read only when
                    // there is a URL to load.
                    val context = LocalContext.current
                    // Crossfade softens the swap from letter to image, and Crop fills the whole
                    // poster without letterboxing.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(imageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = anime.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            Spacer(modifier = Modifier.width(16.dp))
            // weight(1f) gives the column all the width left after the 90 dp poster and the 16 dp
            // spacer.
            Column(modifier = Modifier.weight(1f).padding(top = 2.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // weight(1f) makes the title yield space to the rating badge, so a long title
                    // wraps to at most two lines and then ends with an ellipsis.
                    Text(
                        text = anime.title,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = SnProFamily,
                            lineHeight = 22.sp,
                            lineBreak = LineBreak.Heading,
                            hyphens = Hyphens.Auto
                        ),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )

                    // The badge and its spacer appear only for a positive rating; a zero rating
                    // hides both.
                    if (anime.rating > 0) {
                        Spacer(modifier = Modifier.width(8.dp))
                        // In dark theme the badge adds a thin Cupertino haze from the poster's
                        // state; in light theme it keeps a plain opaque background.
                        val liquidModifier = Modifier.clip(RoundedCornerShape(8.dp))
                            .background(ratingBgColor)
                            .then(if (isDark) Modifier.safeHaze(hazeState,CupertinoMaterials.thin()) else Modifier)

                        Box(modifier = liquidModifier.border(0.5.dp, if (!isDark) Color.Black.copy(0.08f) else glassTint, RoundedCornerShape(8.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                                // The star and the number share one colour from getRatingColor, so
                                // both follow the same rating thresholds.
                                Icon(Icons.Rounded.Star,
                                    contentDescription = null,
                                    tint = getRatingColor(anime.rating),
                                    modifier = Modifier.size(12.dp))
                                Text(
                                    text = anime.rating.toString(),
                                    color = getRatingColor(anime.rating),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Black,
                                    fontFamily = SnProFamily
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))
                    // The first two tags are taken before lookup, so a tag whose name is blank is
                    // dropped, not replaced. For tags [a, b, c] where b resolves blank, only a's
                    // name shows, because c is never looked up.
                    val validTags = anime.tags.take(2).mapNotNull { genreName ->
                        getGenreName(genreName).takeIf { it.isNotBlank() }
                    }

                    // The tag row and its trailing spacer are emitted together, so with no usable
                    // tags the episode line moves up with no extra gap.
                    if (validTags.isNotEmpty()) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            validTags.forEach { tagName ->
                                Box(
                                    modifier = Modifier.clip(RoundedCornerShape(6.dp))
                                        .background(tagBackgroundColor)
                                        .padding(horizontal = 8.dp, vertical = 3.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    Text(
                                        text = tagName,
                                        color = secondaryTextColor,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Medium,
                                        fontFamily = SnProFamily
                                    )
                                }
                            }
                        }
                        // This spacer sits inside the condition so the gap below the tags exists
                        // only when tags are shown.
                        Spacer(modifier = Modifier.height(6.dp))
                    }

                    // A blank category becomes null so the separator is left out rather than
                    // dangling.
                    val categoryName = anime.categoryType.takeIf { it.isNotBlank() }
                    // With 12 episodes and category "TV" this reads "12 episodes · TV"; with a
                    // blank category it reads "12 episodes".
                    val episodesText = "${anime.episodes} episodes" + (if (categoryName != null) " · $categoryName" else "")

                    Text(
                        text = episodesText,
                        color = secondaryTextColor.copy(0.8f),
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = 13.sp,
                            fontFamily = SnProFamily
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                Spacer(modifier = Modifier.height(12.dp))
                // The pill has its own press scale of 0.92 and its own callback, separate from the
                // card's onClick. RoundedCornerShape(100) means 100 percent corners, which gives a
                // full pill shape.
                Box(
                    modifier = Modifier.fluidClickable(scalingFactor = 0.92f, onClick = onDetailsClick)
                        .clip(RoundedCornerShape(100))
                        .background(MaterialTheme.colorScheme.primary)
                        .gradientHighlightBorder(shape = 100.dp, isDark = isDark)
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // The icon carries its own "Details" description in addition to the
                        // visible label.
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = "Details",
                            tint = MaterialTheme.colorScheme.onPrimary,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "Details",
                            color = MaterialTheme.colorScheme.onPrimary,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp,
                                fontFamily = SnProFamily
                            )
                        )
                    }
                }
            }
        }
    }
}
