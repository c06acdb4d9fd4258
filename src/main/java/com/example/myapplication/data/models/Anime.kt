package com.example.myapplication.data.models

/**
 * One title of the collection as the screens show it: a row of the anime table with its tags.
 */
data class Anime(
    val id: String,
    val title: String,
    val imageFileName: String,
    val episodes: Int,
    val rating: Int,
    val status: String,
    val isFavorite: Boolean,
    val updatedAt: Long,
    val orderIndex: Long,
    val dateAdded: Long,
    val categoryType: String,
    val comment: String,
    val tags: List<String>,
)
