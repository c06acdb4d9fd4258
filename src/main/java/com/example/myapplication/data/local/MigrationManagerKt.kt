package com.example.myapplication.data.local

import androidx.datastore.preferences.core.booleanPreferencesKey

private const val ROOT = "Vetro"

private const val UPDATES_FILE_NAME = "updates.json"

private const val IGNORED_FILE_NAME = "ignored.json"

private const val LIST_FILE_NAME = "list.json"

private const val TAG = "MigrationManager"

/**
 * DataStore reads an unwritten key as null, so readers need a default.
 */
private val MIGRATION_COMPLETED = booleanPreferencesKey("migration_completed")
