/*
 * Pairs an anime id with an episode count as a plain value holder.
 */
package com.example.myapplication.data.local

data class Ignored_update(
    val anime_id: String,
    val new_episodes: Long
)
