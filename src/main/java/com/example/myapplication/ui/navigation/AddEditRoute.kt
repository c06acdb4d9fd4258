/*
 * Serializable route type whose optional animeId defaults to null when omitted.
 */
package com.example.myapplication.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class AddEditRoute(val animeId: String? = null)
