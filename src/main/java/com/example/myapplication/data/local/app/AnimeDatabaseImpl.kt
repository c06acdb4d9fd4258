/*
 * Sets up a SQLDelight database over a caller-supplied SqlDriver. Extensions on the AnimeDatabase
 * class expose a schema object and build an implementation. The implementation creates four query
 * holders that all share the driver TransacterImpl uses for transactions. The schema reports
 * version 1, creates seven tables in one pass, and its migrate runs no statements.
 */
package com.example.myapplication.data.local.app

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.example.myapplication.data.AnimeUpdateQueries
import com.example.myapplication.data.IgnoredUpdateQueries
import com.example.myapplication.data.SettingsQueries
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.local.AnimeQueries

import kotlin.reflect.KClass

/**
 * Lets callers reach the schema as AnimeDatabase::class.schema without naming the internal
 * implementation class.
 */
public val KClass<AnimeDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
      get() = AnimeDatabaseImpl.Schema

/**
 * Each call builds a new implementation with its own query holders over the given driver.
 */
public fun KClass<AnimeDatabase>.newInstance(driver: SqlDriver): AnimeDatabase =
    AnimeDatabaseImpl(driver)

internal class AnimeDatabaseImpl(
      driver: SqlDriver,
    ) : TransacterImpl(driver), AnimeDatabase {
      // Every holder receives the same constructor driver, so statements they run use the
      // connection that this instance's transactions open on.
      override val animeQueries: AnimeQueries = AnimeQueries(driver)

      override val animeUpdateQueries: AnimeUpdateQueries = AnimeUpdateQueries(driver)

      override val ignoredUpdateQueries: IgnoredUpdateQueries = IgnoredUpdateQueries(driver)

      override val settingsQueries: SettingsQueries = SettingsQueries(driver)

      public object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // Version 1 is the only version defined, which is why migrate has no steps.
        public override val version: Long
          get() = 1

        public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
          // The defaults let inserts omit isFavorite (0), orderIndex (0) and sync_status
          // ('SYNCED'); id is text, so callers supply their own keys.
          driver.execute(null, """
              |CREATE TABLE anime (
              |    id TEXT PRIMARY KEY,
              |    title TEXT NOT NULL,
              |    imagePath TEXT,
              |    episodes INTEGER NOT NULL,
              |    rating INTEGER NOT NULL,
              |    status TEXT NOT NULL,
              |    isFavorite INTEGER NOT NULL DEFAULT 0,
              |    updatedAt INTEGER NOT NULL,
              |    orderIndex INTEGER NOT NULL DEFAULT 0,
              |    dateAdded INTEGER NOT NULL,
              |    categoryType TEXT NOT NULL DEFAULT '',
              |    sync_status TEXT NOT NULL DEFAULT 'SYNCED',
              |    comment TEXT NOT NULL DEFAULT ''
              |)
              """.trimMargin(), 0)
          // The composite key stops one anime from holding the same tag twice. ON DELETE CASCADE
          // drops an anime's tags with its row, but SQLite applies it only when foreign key
          // enforcement is enabled on the connection.
          driver.execute(null, """
              |CREATE TABLE anime_tags (
              |    anime_id TEXT NOT NULL,
              |    tag TEXT NOT NULL,
              |    PRIMARY KEY (anime_id, tag),
              |    FOREIGN KEY (anime_id) REFERENCES anime(id) ON DELETE CASCADE
              |)
              """.trimMargin(), 0)
          // Keying on (anime_id, new_episodes) allows several rows per anime, one for each
          // distinct new episode count.
          driver.execute(null, """
              |CREATE TABLE anime_update (
              |    anime_id TEXT NOT NULL,
              |    title TEXT NOT NULL,
              |    current_episodes INTEGER NOT NULL,
              |    new_episodes INTEGER NOT NULL,
              |    source TEXT NOT NULL,
              |    PRIMARY KEY (anime_id, new_episodes)
              |)
              """.trimMargin(), 0)
          driver.execute(null, """
              |CREATE TABLE ignored_update (
              |    anime_id TEXT PRIMARY KEY NOT NULL,
              |    new_episodes INTEGER NOT NULL
              |)
              """.trimMargin(), 0)
          // Unlike anime_update, this table keys on animeId alone, so each anime has at most one
          // row.
          driver.execute(null, """
              |CREATE TABLE animeUpdate (
              |    animeId TEXT NOT NULL PRIMARY KEY,
              |    title TEXT NOT NULL,
              |    currentEpisodes INTEGER NOT NULL,
              |    newEpisodes INTEGER NOT NULL,
              |    source TEXT NOT NULL
              |)
              """.trimMargin(), 0)
          driver.execute(null, """
              |CREATE TABLE ignoredUpdate (
              |    animeId TEXT NOT NULL PRIMARY KEY,
              |    episodeCount INTEGER NOT NULL
              |)
              """.trimMargin(), 0)
          // Settings form a key-value store with one text value per key.
          driver.execute(null, """
              |CREATE TABLE settings (
              |    setting_key TEXT NOT NULL PRIMARY KEY,
              |    setting_value TEXT NOT NULL
              |)
              """.trimMargin(), 0)
          return QueryResult.Unit
        }

        // Returns at once without executing SQL or calling any AfterVersion callback, so tables in
        // an existing database stay as they are.
        public override fun migrate(
          driver: SqlDriver,
          oldVersion: Long,
          newVersion: Long,
          vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
      }
    }
