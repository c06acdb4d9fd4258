package com.example.myapplication.ui.addedit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myapplication.data.local.Anime
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.utils.performHaptic
import java.io.File
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The add / edit form: loads a title into [uiState], applies the form's events, copies a picked
 * image and stores the title (insert when new, update when loaded).
 */
class AddEditViewModel(
    private val database: AnimeDatabase,
    private val imageStorage: ImageStorageRepository
) : ViewModel() {
    private val state = MutableStateFlow(AddEditUiState())
    val uiState: StateFlow<AddEditUiState> = state.asStateFlow()

    private val effects = Channel<AddEditEffect>(Channel.BUFFERED)
    val effect: Flow<AddEditEffect> = effects.receiveAsFlow()

    // The row being edited (null while adding) and the id the title is stored and its image named under.
    private var stored: Anime? = null
    private var id = UUID.randomUUID().toString()
    private var saved = false
    // The id the form was last loaded for: a recreated screen loads the same id again, and keeps what was typed.
    private var loaded = false
    private var loadedId: String? = null

    /** Fills the form from the title [id]; null (or an unknown id) starts an empty form. Once per id. */
    fun loadAnime(id: String?) {
        if (loaded && loadedId == id) return
        loaded = true
        loadedId = id
        val row = id?.let { database.animeQueries.getAnimeById(it).executeAsOneOrNull() }
        stored = row
        this.id = row?.id ?: UUID.randomUUID().toString()
        state.value = if (row == null) AddEditUiState() else AddEditUiState(
            title = row.title,
            imagePath = row.imagePath,
            imageFilePath = row.imagePath?.let { imageStorage.getImageFilePath(it) },
            rating = row.rating.toInt(),
            episodes = row.episodes.toInt(),
            comment = row.comment
        ).withStatusColumn(row.status)
    }

    fun onEvent(event: AddEditEvent) {
        when (event) {
            is AddEditEvent.OnImageUriChanged -> event.uri?.let { saveImage(it.toString()) }
            is AddEditEvent.OnTitleChanged -> state.update { it.copy(title = event.title) }
            is AddEditEvent.OnStatusChanged -> state.update { it.copy(status = event.status) }
            is AddEditEvent.OnTrackingModeChanged -> state.update { it.copy(trackingMode = event.trackingMode) }
            is AddEditEvent.OnLastWatchedChanged -> state.update { it.copy(lastWatched = event.lastWatched) }
            is AddEditEvent.OnRatingChanged -> state.update { it.copy(rating = event.rating.coerceIn(0, 10)) }
            is AddEditEvent.OnEpisodesChanged -> state.update { it.copy(episodes = event.episodes.coerceAtLeast(0)) }
            is AddEditEvent.OnCommentChanged -> state.update { it.copy(comment = event.comment) }
            is AddEditEvent.OnSave -> save(event)
        }
    }

    private fun saveImage(uri: String) {
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            imageStorage.saveImage(uri, id).onSuccess { name ->
                // A picture picked earlier in this form and not yet saved is replaced, so drop its file.
                state.value.imagePath?.takeIf { it != stored?.imagePath }?.let { imageStorage.deleteImage(it) }
                state.update { it.copy(imagePath = name, imageFilePath = imageStorage.getImageFilePath(name)) }
            }.onFailure { effects.send(AddEditEffect.ShowToast("Image not saved")) }
            state.update { it.copy(isLoading = false) }
        }
    }

    private fun save(event: AddEditEvent.OnSave) {
        val form = state.value
        // Busy copying an image, or already saved (a second tap before the screen closes).
        if (form.isLoading || saved) return
        if (!form.isValid) {
            performHaptic(event.view, "error")
            effects.trySend(AddEditEffect.ShowToast("Enter title"))
            return
        }
        performHaptic(event.view, "success")
        val imagePath = event.imageFilePath?.let { File(it).name } ?: form.imagePath
        val now = System.currentTimeMillis()
        val queries = database.animeQueries
        val old = stored
        if (old == null) {
            queries.insertAnime(
                id, form.title.trim(), imagePath, form.episodes.toLong(), form.rating.toLong(),
                form.statusColumn(), 0, now, queries.getMaxOrderIndex().executeAsOne() + 1, now, "", form.comment
            )
        } else {
            queries.updateAnime(
                form.title.trim(), imagePath, form.episodes.toLong(), form.rating.toLong(), form.statusColumn(),
                old.isFavorite, now, old.orderIndex, old.categoryType, form.comment, old.id
            )
            old.imagePath?.takeIf { it != imagePath }?.let { imageStorage.deleteImage(it) }
        }
        saved = true
        effects.trySend(AddEditEffect.NavigateBack)
    }

    // A picture copied for a form that is left unsaved belongs to no row: delete it.
    override fun onCleared() {
        if (!saved) state.value.imagePath?.takeIf { it != stored?.imagePath }?.let { imageStorage.deleteImage(it) }
    }
}
