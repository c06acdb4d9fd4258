/*
 * Serializable route type that always requires a non-null animeId string.
 */
package com.example.myapplication.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class DetailsRoute(val animeId: String)
