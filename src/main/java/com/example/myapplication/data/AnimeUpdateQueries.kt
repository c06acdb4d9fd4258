/*
 * Reads and writes the animeUpdate table through a SqlDriver. The selectAll Query watches the
 * "animeUpdate" table, and each write calls notifyQueries with that same table name after running
 * its statement, so observers of selectAll re-run after any insert or delete. The typed selectAll
 * passes a constructor-building mapper to the generic one.
 */
package com.example.myapplication.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class AnimeUpdateQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position, 0 to 4, in SELECT order. A NULL in any column makes its !!
   * throw.
   */
  public fun <T : Any> selectAll(mapper: (
    animeId: String,
    title: String,
    currentEpisodes: Long,
    newEpisodes: Long,
    source: String,
  ) -> T): Query<T> = Query(-2002632689, arrayOf("animeUpdate"), driver, "AnimeUpdate.sq",
      "selectAll", """
  |SELECT animeUpdate.animeId, animeUpdate.title, animeUpdate.currentEpisodes, animeUpdate.newEpisodes, animeUpdate.source FROM animeUpdate
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun selectAll(): Query<AnimeUpdate> = selectAll { animeId, title, currentEpisodes,
      newEpisodes, source ->
    AnimeUpdate(
      animeId,
      title,
      currentEpisodes,
      newEpisodes,
      source
    )
  }

  public fun insert(
    animeId: String,
    title: String,
    currentEpisodes: Long,
    newEpisodes: Long,
    source: String,
  ) {
    // With INSERT OR REPLACE, a row that breaks a uniqueness constraint makes SQLite drop the old
    // row and store this one instead of failing.
    driver.execute(-493516305,
        """
    |INSERT OR REPLACE INTO animeUpdate (animeId, title, currentEpisodes, newEpisodes, source)
    |VALUES (?, ?, ?, ?, ?)
    """.trimMargin(), 5) {
      bindString(0, animeId)
      bindString(1, title)
      bindLong(2, currentEpisodes)
      bindLong(3, newEpisodes)
      bindString(4, source)
    }
    notifyQueries(-493516305) { emit ->
      emit("animeUpdate")
    }
  }

  public fun deleteByAnimeId(animeId: String) {
    driver.execute(-1204926345, """DELETE FROM animeUpdate WHERE animeId = ?""", 1) {
      bindString(0, animeId)
    }
    notifyQueries(-1204926345) { emit ->
      emit("animeUpdate")
    }
  }

  public fun deleteAll() {
    driver.execute(-645366528, """DELETE FROM animeUpdate""", 0)
    notifyQueries(-645366528) { emit ->
      emit("animeUpdate")
    }
  }
}
