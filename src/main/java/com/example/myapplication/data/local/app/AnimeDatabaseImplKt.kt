@file:JvmName("AnimeDatabaseImplKt")

package com.example.myapplication.data.local.app

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.example.myapplication.data.local.AnimeDatabase

import kotlin.reflect.KClass

/**
 * This lets callers write AnimeDatabase::class.schema without seeing the internal class.
 */
public val KClass<AnimeDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
      get() = AnimeDatabaseImpl.Schema

/**
 * Each call builds a separate instance over the given driver.
 */
public fun KClass<AnimeDatabase>.newInstance(driver: SqlDriver): AnimeDatabase =
    AnimeDatabaseImpl(driver)
