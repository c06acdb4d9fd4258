/*
 * Reads and writes the ignoredUpdate table through a SqlDriver. Every write notifies listeners of
 * the "ignoredUpdate" table, and both reads listen to that table, so observers refresh after any
 * insert or delete. selectAll uses the library Query directly. selectByAnimeId needs a bound
 * parameter, so it goes through the inner SelectByAnimeIdQuery, which holds the id and binds it on
 * each execution.
 */
package com.example.myapplication.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class IgnoredUpdateQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> selectAll(mapper: (
    animeId: String,
    episodeCount: Long,
  ) -> T): Query<T> = Query(-1498988111, arrayOf("ignoredUpdate"), driver, "IgnoredUpdate.sq",
      "selectAll", """
  |SELECT ignoredUpdate.animeId, ignoredUpdate.episodeCount FROM ignoredUpdate
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!
    )
  }

  public fun selectAll(): Query<IgnoredUpdate> = selectAll { animeId, episodeCount ->
    IgnoredUpdate(
      animeId,
      episodeCount
    )
  }

  public fun <T : Any> selectByAnimeId(animeId: String, mapper: (
    animeId: String,
    episodeCount: Long,
  ) -> T): Query<T> = SelectByAnimeIdQuery(animeId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * The row's own id is used here, and it equals the argument because the WHERE clause matches on
   * it.
   */
  public fun selectByAnimeId(animeId: String): Query<IgnoredUpdate> = selectByAnimeId(animeId) {
      animeId_, episodeCount ->
    IgnoredUpdate(
      animeId_,
      episodeCount
    )
  }

  /**
   * Under INSERT OR REPLACE, a row that clashes on a unique key is replaced, not rejected.
   */
  public fun insert(animeId: String, episodeCount: Long) {
    driver.execute(-427902067,
        """
    |INSERT OR REPLACE INTO ignoredUpdate (animeId, episodeCount)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(0, animeId)
      bindLong(1, episodeCount)
    }
    notifyQueries(-427902067) { emit ->
      emit("ignoredUpdate")
    }
  }

  public fun deleteByAnimeId(animeId: String) {
    driver.execute(-564131687, """DELETE FROM ignoredUpdate WHERE animeId = ?""", 1) {
      bindString(0, animeId)
    }
    notifyQueries(-564131687) { emit ->
      emit("ignoredUpdate")
    }
  }

  public fun deleteAll() {
    driver.execute(-141721950, """DELETE FROM ignoredUpdate""", 0)
    notifyQueries(-141721950) { emit ->
      emit("ignoredUpdate")
    }
  }

  /**
   * Listeners are attached to the whole table, so a write for any animeId re-runs this query, not
   * only writes for the bound id.
   */
  private inner class SelectByAnimeIdQuery<out T : Any>(
    public val animeId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ignoredUpdate", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ignoredUpdate", listener = listener)
    }

    /**
     * animeId is bound at index 0 on every execution, so a re-run after a notification asks for
     * the same id. If nothing matches, the result is empty.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1889991576,
        """
    |SELECT ignoredUpdate.animeId, ignoredUpdate.episodeCount FROM ignoredUpdate WHERE animeId = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, animeId)
    }

    override fun toString(): String = "IgnoredUpdate.sq:selectByAnimeId"
  }
}
