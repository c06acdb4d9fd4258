package com.example.myapplication.data.local

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Log tag for this file, distinct from MigrationManager's TAG.
 */
private const val TAG = "LegacyMigration"

/** Reads tolerantly: unknown keys are ignored and a null for a defaulted field takes the default. */
private val legacyJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
}

/** One entry of the legacy list.json, shaped like data.models.Anime. */
@Serializable
private data class LegacyAnime(
    val id: String,
    val title: String,
    val imageFileName: String = "",
    val episodes: Int = 0,
    val rating: Int = 0,
    val status: String = "",
    val isFavorite: Boolean = false,
    val updatedAt: Long? = null,
    val orderIndex: Long? = null,
    val dateAdded: Long? = null,
    val categoryType: String = "",
    val comment: String = "",
    val tags: List<String> = emptyList(),
)

/** One entry of the legacy updates.json, shaped like data.AnimeUpdate. */
@Serializable
private data class LegacyUpdate(
    val animeId: String,
    val title: String = "",
    val currentEpisodes: Long,
    val newEpisodes: Long,
    val source: String = "",
)

/** One entry of the legacy ignored.json, shaped like data.IgnoredUpdate. */
@Serializable
private data class LegacyIgnored(val animeId: String, val episodeCount: Long)

/**
 * Parses the legacy JSON files and writes their entries into the database, each file in one
 * transaction; malformed JSON throws before anything of that file is written.
 */
class LegacyMigrationRepositoryImpl(private val database: AnimeDatabase) {

    /** Inserts the titles of list.json with their tags, skipping ids already stored. */
    fun importList(json: String) {
        val entries = legacyJson.decodeFromString<List<LegacyAnime>>(json)
        val queries = database.animeQueries
        var imported = 0
        database.transaction {
            var nextOrder = queries.getMaxOrderIndex().executeAsOne()
            val now = System.currentTimeMillis()
            for (a in entries) {
                if (queries.getAnimeById(a.id).executeAsOneOrNull() != null) continue
                val added = a.dateAdded ?: now
                queries.insertAnime(
                    a.id, a.title, a.imageFileName.ifBlank { null }, a.episodes.toLong(),
                    a.rating.toLong(), a.status, if (a.isFavorite) 1L else 0L, a.updatedAt ?: added,
                    a.orderIndex ?: ++nextOrder, added, a.categoryType, a.comment,
                )
                a.tags.distinct().forEach { queries.insertAnimeTag(a.id, it) }
                imported++
            }
        }
        Log.i(TAG, "Imported $imported of ${entries.size} titles")
    }

    /** Stores the pending updates of updates.json. */
    fun importUpdates(json: String) {
        val entries = legacyJson.decodeFromString<List<LegacyUpdate>>(json)
        database.transaction {
            entries.forEach {
                database.animeUpdateQueries.insert(
                    it.animeId, it.title, it.currentEpisodes, it.newEpisodes, it.source,
                )
            }
        }
        Log.i(TAG, "Imported ${entries.size} updates")
    }

    /** Stores the ignored episode counts of ignored.json. */
    fun importIgnored(json: String) {
        val entries = legacyJson.decodeFromString<List<LegacyIgnored>>(json)
        database.transaction {
            entries.forEach { database.ignoredUpdateQueries.insert(it.animeId, it.episodeCount) }
        }
        Log.i(TAG, "Imported ${entries.size} ignored counts")
    }
}
