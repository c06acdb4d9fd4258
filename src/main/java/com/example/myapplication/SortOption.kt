package com.example.myapplication

/**
 * Orders the home list can take; SortFilterOverlay lists them with their UiStrings names.
 */
enum class SortOption { NEWEST, OLDEST, NAME_AZ, NAME_ZA, EPISODES_MORE, EPISODES_LESS, RATING_HIGH, RATING_LOW }
