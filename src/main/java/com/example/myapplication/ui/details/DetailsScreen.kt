/*
 * Shows one stored title, read once per animeId straight from the database, as a scrolling list of
 * labelled values. It adds a back button and, when the row exists, an edit button into the
 * add/edit form. The status column is run through the edit form's state so that the status,
 * tracking mode and last-watched date are shown as that form derives them. Labels come from the
 * strings for the language in the settings view model. Genre tags are turned into labels through
 * the genre repository.
 */
package com.example.myapplication.ui.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.repository.GenreRepository
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.ui.addedit.AddEditUiState
import com.example.myapplication.ui.navigation.navigateToAddEdit
import com.example.myapplication.ui.settings.SettingsViewModel
import com.example.myapplication.utils.getStrings
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The stored fields of the title [animeId] (picture, title, episodes, rating, status, tracking,
 * category, tags, comment) with a button that opens it in the edit form.
 */
@Composable
fun DetailsScreen(navController: NavController, animeId: String) {
    // The database, image store and genre repository come from Koin. Only the settings view model
    // is scoped as a view model.
    val database: AnimeDatabase = koinInject()
    val imageStorage: ImageStorageRepository = koinInject()
    val genres: GenreRepository = koinInject()
    val settingsViewModel: SettingsViewModel = koinViewModel()
    val settings by settingsViewModel.uiState.collectAsStateWithLifecycle()
    // Changing the language in settings recomposes the screen and switches these strings. The
    // keyed database reads below are not repeated.
    val strings = getStrings(settings.language)
    // Read each time the screen enters composition, so coming back from the edit form shows the saved row.
    val anime = remember(animeId) { database.animeQueries.getAnimeById(animeId).executeAsOneOrNull() }
    // Uses the same animeId key as the row, so the tags are read again exactly when the title
    // changes.
    val tags = remember(animeId) { database.animeQueries.getAnimeTags(animeId).executeAsList() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onBackground)
            }
            // The edit button is only offered for a row that exists, so the form is never opened
            // for a missing id.
            if (anime != null) {
                IconButton(onClick = { navigateToAddEdit(navController, animeId) }) {
                    Icon(Icons.Filled.Edit, contentDescription = "Edit", tint = MaterialTheme.colorScheme.onBackground)
                }
            }
        }
        if (anime == null) {
            Text(strings.noResultsFound, color = MaterialTheme.colorScheme.onBackground)
            // Leaves the Column lambda early, so nothing below, including the use of anime's
            // fields, runs for a missing row.
            return@Column
        }
        // Starts from an empty form state and applies the stored status column. Only status,
        // trackingMode and lastWatched are read from the result.
        val form = AddEditUiState().withStatusColumn(anime.status)
        // No stored path, or a path the image store maps to null, skips the picture and its 16dp
        // spacer altogether.
        val imageFile = anime.imagePath?.let { imageStorage.getImageFilePath(it) }
        if (imageFile != null) {
            AsyncImage(
                model = imageFile,
                contentDescription = anime.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(160.dp, 224.dp).clip(RoundedCornerShape(24.dp))
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
        Text(anime.title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        Spacer(modifier = Modifier.height(16.dp))
        DetailsField(strings.watchedEpisodesHeader, anime.episodes.toString())
        // Zero or below means unrated and shows a dash. For example, a rating of 7 shows "7/10".
        DetailsField("Rating", if (anime.rating > 0) "${anime.rating}/10" else "—")
        DetailsField(strings.statusLabel, form.status)
        form.trackingMode?.let { DetailsField("Tracking", it) }
        // lastWatched is used as epoch milliseconds. It is formatted in the locale's default date
        // style but in UTC, so the shown day is the UTC day whatever the device's zone.
        form.lastWatched?.let { DetailsField("Last watched", DateFormat.getDateInstance().apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it))) }
        if (anime.categoryType.isNotBlank()) DetailsField("Category", anime.categoryType)
        // Each tag is mapped to its label in the current language and joined with the default ", "
        // separator.
        if (tags.isNotEmpty()) DetailsField("Genres", tags.joinToString { genres.getLabel(it, settings.language) })
        // A blank category or comment hides its row instead of showing an empty value.
        if (anime.comment.isNotBlank()) DetailsField("Comment", anime.comment)
    }
}

/** One labelled value of the details list. */
@Composable
private fun DetailsField(label: String, value: String) {
    // The label uses onSurfaceVariant and the value uses onBackground, matching the header text
    // above.
    Column(modifier = Modifier.padding(vertical = 6.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onBackground)
    }
}
