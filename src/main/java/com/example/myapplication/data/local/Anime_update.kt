/*
 * Carries an anime id and title with two episode counts and a source string.
 */
package com.example.myapplication.data.local

data class Anime_update(
    val anime_id: String,
    val title: String,
    val current_episodes: Long,
    val new_episodes: Long,
    val source: String
)
