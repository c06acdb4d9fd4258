/*
 * SQLDelight database entry point that groups the anime, update, ignored-update and settings query
 * objects behind one Transacter so they can share transactions.
 */
package com.example.myapplication.data.local

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.example.myapplication.data.AnimeUpdateQueries
import com.example.myapplication.data.IgnoredUpdateQueries
import com.example.myapplication.data.SettingsQueries
import com.example.myapplication.data.local.app.newInstance
import com.example.myapplication.data.local.app.schema

interface AnimeDatabase : Transacter {
    val animeQueries: AnimeQueries
    val animeUpdateQueries: AnimeUpdateQueries
    val ignoredUpdateQueries: IgnoredUpdateQueries
    val settingsQueries: SettingsQueries
    companion object {
        /**
         * Schema for creating or migrating the database, read from an imported KClass extension.
         */
        val schema: SqlSchema<QueryResult.Value<Unit>>
            get() = AnimeDatabase::class.schema

        /**
         * Lets callers write AnimeDatabase(driver), delegating to the newInstance extension.
         */
        operator fun invoke(driver: SqlDriver): AnimeDatabase = AnimeDatabase::class.newInstance(driver)
    }
}
