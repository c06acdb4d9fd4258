/*
 * Holds one ignoredUpdate row: an anime id and an episode count.
 */
package com.example.myapplication.data

data class IgnoredUpdate(
    val animeId: String,
    val episodeCount: Long
)
