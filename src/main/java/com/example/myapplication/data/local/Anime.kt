/*
 * Immutable value type carrying one anime entry; equality, copy and toString come from being a
 * data class.
 */
package com.example.myapplication.data.local

data class Anime(
    val id: String,
    val title: String,
    val imagePath: String?,
    val episodes: Long,
    val rating: Long,
    val status: String,
    val isFavorite: Long,
    val updatedAt: Long,
    val orderIndex: Long,
    val dateAdded: Long,
    val categoryType: String,
    val sync_status: String,
    val comment: String
)
