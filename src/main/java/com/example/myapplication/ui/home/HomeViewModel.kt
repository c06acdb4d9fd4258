package com.example.myapplication.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cash.sqldelight.coroutines.asFlow
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Optional
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.SortOption
import com.example.myapplication.data.AnimeUpdate
import com.example.myapplication.data.local.Anime as AnimeRow
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.models.Anime
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.network.anilist.SearchMediaQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What the home screen shows besides the list: search, sort and tag filter, pending episode
 * updates, the cloud restore flag and the titles the stats sheet counts.
 */
data class HomeUiState(
    val isGenreFilterVisible: Boolean = false,
    val searchQuery: String = "",
    val sortOption: SortOption = SortOption.NEWEST,
    val sortAscending: Boolean = false,
    val filterTags: List<String> = emptyList(),
    val filterCategory: String = "",
    val updates: List<AnimeUpdate> = emptyList(),
    val isCheckingUpdates: Boolean = false,
    val isRestoringFromCloud: Boolean = false,
    val statsAnimeList: List<Anime> = emptyList(),
)

/**
 * Home screen state: the stored collection filtered and sorted, favourite and delete, stats, and
 * the AniList episode updates (stored in animeUpdate, dismissed counts in ignoredUpdate).
 */
class HomeViewModel(
    private val database: AnimeDatabase,
    private val imageStorage: ImageStorageRepository,
    private val apolloClient: ApolloClient,
    dropboxSyncManager: DropboxSyncManager,
) : ViewModel() {
    private val queries = database.animeQueries
    private val state = MutableStateFlow(HomeUiState())
    private var checked = false

    val uiState: StateFlow<HomeUiState> = combine(
        state,
        database.animeUpdateQueries.selectAll().asFlow().map { it.executeAsList() }.flowOn(Dispatchers.IO),
        dropboxSyncManager.isRestoring,
    ) { s, updates, restoring -> s.copy(updates = updates, isRestoringFromCloud = restoring) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, HomeUiState())

    /**
     * The stored titles with their tags, re-read on any change of the anime or anime_tags table
     * (getAnimeTags listens on the whole table, whatever its id).
     */
    private val storedAnime: Flow<List<Anime>> =
        merge(queries.getAllAnime().asFlow(), queries.getAnimeTags("").asFlow()).conflate()
            .map { loadAll() }.flowOn(Dispatchers.IO)

    val animeListFlow: StateFlow<List<Anime>> = combine(storedAnime, state) { list, s ->
        val query = s.searchQuery.trim()
        val shown = list.filter { it.title.contains(query, ignoreCase = true) && it.tags.containsAll(s.filterTags) }
        when (s.sortOption) {
            SortOption.NEWEST -> shown.sortedByDescending { it.dateAdded }
            SortOption.OLDEST -> shown.sortedBy { it.dateAdded }
            SortOption.NAME_AZ -> shown.sortedBy { it.title.lowercase() }
            SortOption.NAME_ZA -> shown.sortedByDescending { it.title.lowercase() }
            SortOption.EPISODES_MORE -> shown.sortedByDescending { it.episodes }
            SortOption.EPISODES_LESS -> shown.sortedBy { it.episodes }
            SortOption.RATING_HIGH -> shown.sortedByDescending { it.rating }
            SortOption.RATING_LOW -> shown.sortedBy { it.rating }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** True while an update check runs (the list's progress bar). */
    val isRefreshing: StateFlow<Boolean> =
        uiState.map { it.isCheckingUpdates }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun updateSearchQuery(query: String) = state.update { it.copy(searchQuery = query) }

    fun setGenreFilterVisible(visible: Boolean) = state.update { it.copy(isGenreFilterVisible = visible) }

    fun toggleGenreFilter() = state.update { it.copy(isGenreFilterVisible = !it.isGenreFilterVisible) }

    fun updateFilterTags(tags: List<String>, category: String) =
        state.update { it.copy(filterTags = tags.toList(), filterCategory = category) }

    fun updateSortOption(option: SortOption) = state.update {
        it.copy(sortOption = option, sortAscending = option in ASCENDING)
    }

    /** Full path of a stored image, or null when there is none. */
    fun getImgPath(fileName: String): String? =
        if (fileName.isBlank()) null else imageStorage.getImageFilePath(fileName)

    /** Removes the title with its tags, pending update, ignored count and image file. */
    fun deleteAnime(id: String) = io {
        val row = queries.getAnimeById(id).executeAsOneOrNull()
        database.transaction {
            queries.deleteAnimeTags(id)
            queries.deleteAnime(id)
            database.animeUpdateQueries.deleteByAnimeId(id)
            database.ignoredUpdateQueries.deleteByAnimeId(id)
        }
        row?.imagePath?.let { imageStorage.deleteImage(it) }
    }

    fun toggleFavorite(id: String) = io {
        val row = queries.getAnimeById(id).executeAsOneOrNull() ?: return@io
        store(row, row.episodes, if (row.isFavorite != 0L) 0L else 1L)
    }

    /** Fills statsAnimeList with every stored title; the stats sheet computes its figures from it. */
    fun loadStats() = io { val all = loadAll(); state.update { it.copy(statsAnimeList = all) } }

    /**
     * Asks AniList (SearchMediaQuery by title) about each followed title: its status column
     * ("status|trackingMode|lastWatched", see AddEditUiState) has tracking mode "ANILIST" and a
     * status other than Completed / Dropped. AniList's latest aired episode is
     * nextAiringEpisode.episode - 1 while a next episode is scheduled, else its episodes count.
     * When that exceeds the stored episodes and is not the count ignored for the title, an update
     * row (source "AniList") is stored. A failed request or an unknown title gives no update.
     * Without [force], runs once per view model.
     */
    fun checkForUpdates(force: Boolean = false) {
        if ((checked && !force) || state.value.isCheckingUpdates) return
        checked = true
        state.update { it.copy(isCheckingUpdates = true) }
        io {
            try {
                val ignored = database.ignoredUpdateQueries.selectAll().executeAsList()
                    .associate { it.animeId to it.episodeCount }
                val followed = queries.getAllAnime().executeAsList()
                    .filter { row -> row.status.split('|').let { it.getOrNull(1) == "ANILIST" && it[0].lowercase() !in FINISHED } }
                for (row in followed) {
                    val media = runCatching {
                        apolloClient.query(SearchMediaQuery(Optional.present(row.title))).execute().data?.Media
                    }.getOrNull() ?: continue
                    val latest = (media.nextAiringEpisode?.episode?.minus(1) ?: media.episodes)?.toLong() ?: continue
                    if (latest > row.episodes && ignored[row.id] != latest) {
                        database.animeUpdateQueries.insert(row.id, row.title, row.episodes, latest, "AniList")
                    }
                }
            } finally {
                state.update { it.copy(isCheckingUpdates = false) }
            }
        }
    }

    /** Sets the title's episodes to the update's count and drops the update; [context] is not needed. */
    fun acceptUpdate(update: AnimeUpdate, context: Context) = io {
        queries.getAnimeById(update.animeId).executeAsOneOrNull()?.let { store(it, update.newEpisodes, it.isFavorite) }
        database.animeUpdateQueries.deleteByAnimeId(update.animeId)
    }

    /** Drops the update and keeps its count as ignored, so later checks skip it. */
    fun dismissUpdate(update: AnimeUpdate) = io {
        database.transaction {
            database.animeUpdateQueries.deleteByAnimeId(update.animeId)
            database.ignoredUpdateQueries.insert(update.animeId, update.newEpisodes)
        }
    }

    private fun store(row: AnimeRow, episodes: Long, isFavorite: Long) =
        queries.updateAnime(
            row.title, row.imagePath, episodes, row.rating, row.status, isFavorite,
            System.currentTimeMillis(), row.orderIndex, row.categoryType, row.comment, row.id
        )

    private fun loadAll(): List<Anime> = queries.getAllAnime().executeAsList().map { row ->
        Anime(
            row.id, row.title, row.imagePath ?: "", row.episodes.toInt(), row.rating.toInt(), row.status,
            row.isFavorite != 0L, row.updatedAt, row.orderIndex, row.dateAdded, row.categoryType, row.comment,
            queries.getAnimeTags(row.id).executeAsList()
        )
    }

    private fun io(block: suspend () -> Unit) {
        viewModelScope.launch { withContext(Dispatchers.IO) { block() } }
    }

    private companion object {
        val ASCENDING = setOf(SortOption.OLDEST, SortOption.NAME_AZ, SortOption.EPISODES_LESS, SortOption.RATING_LOW)
        val FINISHED = setOf("completed", "dropped")
    }
}
