package com.example.myapplication.data.local

import android.os.Environment
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.example.myapplication.domain.PermissionChecker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private const val ROOT = "Vetro"

private const val UPDATES_FILE_NAME = "updates.json"

private const val IGNORED_FILE_NAME = "ignored.json"

private const val LIST_FILE_NAME = "list.json"

private const val TAG = "MigrationManager"

/**
 * DataStore reads an unwritten key as null, so readers need a default.
 */
private val MIGRATION_COMPLETED = booleanPreferencesKey("migration_completed")

/**
 * Imports the legacy JSON files of Documents/[ROOT] into the database once, as soon as all-files
 * access is granted, and records that in [MIGRATION_COMPLETED].
 */
class MigrationManager(
    private val permissionChecker: PermissionChecker,
    private val repository: LegacyMigrationRepositoryImpl,
    private val dataStore: DataStore<Preferences>,
) {
    /** Keeps two overlapping calls from importing the same files twice. */
    private val mutex = Mutex()

    /**
     * Does nothing once completed or while the permission is missing (so it runs again later);
     * a missing or malformed file is skipped. Never throws, since it runs unwatched at start.
     */
    suspend fun migrateIfNeeded(): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            runCatching { migrate() }.onFailure { Log.e(TAG, "Migration failed, retried at next start", it) }
        }
    }

    private suspend fun migrate() {
        if (dataStore.data.first()[MIGRATION_COMPLETED] == true) return
        if (!permissionChecker.isExternalStorageManager()) {
            Log.i(TAG, "No all-files access, migration postponed")
            return
        }
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), ROOT)
        importFile(File(dir, LIST_FILE_NAME), repository::importList)
        importFile(File(dir, UPDATES_FILE_NAME), repository::importUpdates)
        importFile(File(dir, IGNORED_FILE_NAME), repository::importIgnored)
        dataStore.edit { it[MIGRATION_COMPLETED] = true }
    }

    private fun importFile(file: File, importer: (String) -> Unit) {
        if (!file.isFile) return
        runCatching { importer(file.readText()) }
            .onFailure { Log.w(TAG, "Skipped ${file.name}", it) }
    }
}
