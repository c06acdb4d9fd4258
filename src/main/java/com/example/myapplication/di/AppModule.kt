/*
 * Wires the app's Koin graph: a single instance each of the database, image store, permission
 * checker, preferences DataStore, legacy importer, migration manager, genre table, sync manager
 * and GraphQL client, plus the three form and list screens' view models. singleOf and viewModelOf
 * fill constructor parameters by type from these declarations, so MigrationManager receives the
 * PermissionChecker, LegacyMigrationRepositoryImpl and DataStore bound here. Koin builds a single
 * lazily, on first request, so the order of the declarations does not matter.
 */
package com.example.myapplication.di

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.apollographql.apollo.ApolloClient
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.data.local.AndroidPermissionChecker
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.local.ImageStorageRepositoryImpl
import com.example.myapplication.data.local.LegacyMigrationRepositoryImpl
import com.example.myapplication.data.local.MigrationManager
import com.example.myapplication.data.repository.GenreRepository
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.domain.PermissionChecker
import com.example.myapplication.ui.addedit.AddEditViewModel
import com.example.myapplication.ui.home.HomeViewModel
import com.example.myapplication.ui.settings.SettingsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * AniList's GraphQL endpoint; the system property "vetro.anilist.url" points it elsewhere.
 */
private const val ANILIST_URL = "https://graphql.anilist.co"

val appModule = module {
    // Opens the SQLite file vetro.db with the generated schema; AddEditViewModel and the legacy
    // importer share this one instance.
    single { AnimeDatabase(AndroidSqliteDriver(AnimeDatabase.schema, androidContext(), "vetro.db")) }
    single<ImageStorageRepository> { ImageStorageRepositoryImpl(androidContext()) }
    single<PermissionChecker> { AndroidPermissionChecker(androidContext()) }
    // Bound by its DataStore<Preferences> type so MigrationManager's constructor resolves it;
    // DataStore expects one active instance per file, hence a single.
    single<DataStore<Preferences>> { PreferenceDataStoreFactory.create { androidContext().preferencesDataStoreFile("vetro_prefs") } }
    singleOf(::LegacyMigrationRepositoryImpl)
    singleOf(::MigrationManager)
    singleOf(::GenreRepository)
    singleOf(::DropboxSyncManager)
    // A set system property replaces the default endpoint; it is read once, when the client is
    // first requested.
    single { ApolloClient.Builder().serverUrl(System.getProperty("vetro.anilist.url", ANILIST_URL)).build() }
    // View models live with their screen, not the app; AddEditViewModel, for one, gets the
    // database and ImageStorageRepository singletons above.
    viewModelOf(::HomeViewModel)
    viewModelOf(::AddEditViewModel)
    viewModelOf(::SettingsViewModel)
}
