/*
 * Serializable singleton route carrying no arguments, so every instance is equal.
 */
package com.example.myapplication.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object HomeRoute
