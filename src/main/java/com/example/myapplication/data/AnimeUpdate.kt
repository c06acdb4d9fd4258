/*
 * Holds one animeUpdate row as selectAll reads it, one field per column.
 */
package com.example.myapplication.data

data class AnimeUpdate(
    val animeId: String,
    val title: String,
    val currentEpisodes: Long,
    val newEpisodes: Long,
    val source: String,
)
