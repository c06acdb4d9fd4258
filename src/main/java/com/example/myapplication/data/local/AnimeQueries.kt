/*
 * Runs fixed SQL statements against the anime, anime_tags, anime_update and ignored_update tables
 * through one SqlDriver. Each read returns a Query that maps cursor columns by position, either
 * into a caller-supplied mapper or into the Anime, Anime_update or Ignored_update row types, and
 * registers listeners on the table names it reads. Each write executes its statement and then
 * calls notifyQueries with the table names it touches, so live queries on those tables re-run.
 * Writes to anime also stamp sync_status: PENDING_CREATE on insert and PENDING_UPDATE on edits.
 * selectPendingSync reads rows that are not SYNCED, and markAnimeSynced or markAllAnimeSynced sets
 * them back to SYNCED.
 */
package com.example.myapplication.data.local

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * TransacterImpl provides notifyQueries and transaction support, so callers can group several of
 * these writes, such as a tag delete followed by inserts, in one transaction.
 */
public class AnimeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every row whose sync_status is anything other than 'SYNCED', ordered by orderIndex;
   * the mapper receives the columns in SELECT order. Every column except imagePath (index 2) is
   * read with !!, so a NULL stored in any other column throws when that row is mapped.
   */
  public fun <T : Any> selectPendingSync(mapper: (
    id: String,
    title: String,
    imagePath: String?,
    episodes: Long,
    rating: Long,
    status: String,
    isFavorite: Long,
    updatedAt: Long,
    orderIndex: Long,
    dateAdded: Long,
    categoryType: String,
    sync_status: String,
    comment: String,
  ) -> T): Query<T> = Query(523393260, arrayOf("anime"), driver, "Anime.sq", "selectPendingSync", """
  |SELECT anime.id, anime.title, anime.imagePath, anime.episodes, anime.rating, anime.status, anime.isFavorite, anime.updatedAt, anime.orderIndex, anime.dateAdded, anime.categoryType, anime.sync_status, anime.comment FROM anime WHERE sync_status != 'SYNCED' ORDER BY orderIndex ASC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Same query as above, with each row packed straight into an Anime in column order.
   */
  public fun selectPendingSync(): Query<Anime> = selectPendingSync { id, title, imagePath,
      episodes, rating, status, isFavorite, updatedAt, orderIndex, dateAdded, categoryType,
      sync_status, comment ->
    Anime(
      id,
      title,
      imagePath,
      episodes,
      rating,
      status,
      isFavorite,
      updatedAt,
      orderIndex,
      dateAdded,
      categoryType,
      sync_status,
      comment
    )
  }

  /**
   * Reads the whole table regardless of sync_status, in ascending orderIndex; rows that share an
   * orderIndex come back in no order the SQL pins down.
   */
  public fun <T : Any> getAllAnime(mapper: (
    id: String,
    title: String,
    imagePath: String?,
    episodes: Long,
    rating: Long,
    status: String,
    isFavorite: Long,
    updatedAt: Long,
    orderIndex: Long,
    dateAdded: Long,
    categoryType: String,
    sync_status: String,
    comment: String,
  ) -> T): Query<T> = Query(1345263615, arrayOf("anime"), driver, "Anime.sq", "getAllAnime", """
  |SELECT anime.id, anime.title, anime.imagePath, anime.episodes, anime.rating, anime.status, anime.isFavorite, anime.updatedAt, anime.orderIndex, anime.dateAdded, anime.categoryType, anime.sync_status, anime.comment FROM anime ORDER BY orderIndex ASC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  public fun getAllAnime(): Query<Anime> = getAllAnime { id, title, imagePath, episodes, rating,
      status, isFavorite, updatedAt, orderIndex, dateAdded, categoryType, sync_status, comment ->
    Anime(
      id,
      title,
      imagePath,
      episodes,
      rating,
      status,
      isFavorite,
      updatedAt,
      orderIndex,
      dateAdded,
      categoryType,
      sync_status,
      comment
    )
  }

  /**
   * COUNT(*) always yields exactly one row, so the !! cannot fail; an empty table gives 0.
   */
  public fun getAnimeCount(): Query<Long> = Query(-137448793, arrayOf("anime"), driver, "Anime.sq",
      "getAnimeCount", "SELECT COUNT(*) FROM anime") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * COALESCE turns the NULL that MAX returns on an empty table into 0, which keeps the !! from
   * throwing. For stored orderIndex values 1, 2 and 5 the result is 5; with no rows it is 0.
   */
  public fun getMaxOrderIndex(): Query<Long> = Query(1424690556, arrayOf("anime"), driver,
      "Anime.sq", "getMaxOrderIndex", "SELECT COALESCE(MAX(orderIndex), 0) FROM anime") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The first argument binds to LIMIT and the second to OFFSET (see the bindings in
   * GetAnimePagedQuery). For example, value = 20 and value_ = 40 return the 41st to 60th rows by
   * orderIndex, and an offset past the end returns no rows.
   */
  public fun <T : Any> getAnimePaged(
    `value`: Long,
    value_: Long,
    mapper: (
      id: String,
      title: String,
      imagePath: String?,
      episodes: Long,
      rating: Long,
      status: String,
      isFavorite: Long,
      updatedAt: Long,
      orderIndex: Long,
      dateAdded: Long,
      categoryType: String,
      sync_status: String,
      comment: String,
    ) -> T,
  ): Query<T> = GetAnimePagedQuery(value, value_) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Paged read mapped into Anime rows, with the same LIMIT and OFFSET order as the generic
   * overload.
   */
  public fun getAnimePaged(value: Long, value_: Long): Query<Anime> = getAnimePaged(value, value_) {
      id, title, imagePath, episodes, rating, status, isFavorite, updatedAt, orderIndex, dateAdded,
      categoryType, sync_status, comment ->
    Anime(
      id,
      title,
      imagePath,
      episodes,
      rating,
      status,
      isFavorite,
      updatedAt,
      orderIndex,
      dateAdded,
      categoryType,
      sync_status,
      comment
    )
  }

  /**
   * Selects rows whose id equals the argument; an id that matches nothing yields an empty result
   * rather than an error. The bound id is held in GetAnimeByIdQuery, so each re-run after an anime
   * change reads the same id again.
   */
  public fun <T : Any> getAnimeById(id: String, mapper: (
    id: String,
    title: String,
    imagePath: String?,
    episodes: Long,
    rating: Long,
    status: String,
    isFavorite: Long,
    updatedAt: Long,
    orderIndex: Long,
    dateAdded: Long,
    categoryType: String,
    sync_status: String,
    comment: String,
  ) -> T): Query<T> = GetAnimeByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * The lambda's first parameter is named id_ so that it does not shadow the outer id argument,
   * which GetAnimeByIdQuery still needs.
   */
  public fun getAnimeById(id: String): Query<Anime> = getAnimeById(id) { id_, title, imagePath,
      episodes, rating, status, isFavorite, updatedAt, orderIndex, dateAdded, categoryType,
      sync_status, comment ->
    Anime(
      id_,
      title,
      imagePath,
      episodes,
      rating,
      status,
      isFavorite,
      updatedAt,
      orderIndex,
      dateAdded,
      categoryType,
      sync_status,
      comment
    )
  }

  /**
   * Yields only the tag column for one anime_id. It listens on anime_tags alone, so edits to the
   * anime table do not re-run it, while deleteAnime does, because it also emits anime_tags.
   */
  public fun getAnimeTags(anime_id: String): Query<String> = GetAnimeTagsQuery(anime_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Reads every anime_update row with no WHERE or ORDER BY, so row order is whatever SQLite
   * returns; listeners attach to anime_update only.
   */
  public fun <T : Any> getAllUpdates(mapper: (
    anime_id: String,
    title: String,
    current_episodes: Long,
    new_episodes: Long,
    source: String,
  ) -> T): Query<T> = Query(635683221, arrayOf("anime_update"), driver, "Anime.sq", "getAllUpdates",
      """
      |SELECT anime_id, title, current_episodes, new_episodes, source FROM anime_update
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * Packs each update row into Anime_update in the column order of the SELECT.
   */
  public fun getAllUpdates(): Query<Anime_update> = getAllUpdates { anime_id, title,
      current_episodes, new_episodes, source ->
    Anime_update(
      anime_id,
      title,
      current_episodes,
      new_episodes,
      source
    )
  }

  /**
   * Returns each ignored_update row as an anime_id and new_episodes pair; any lookup structure has
   * to be built by the caller from the rows.
   */
  public fun <T : Any> getIgnoredMap(mapper: (anime_id: String, new_episodes: Long) -> T): Query<T>
      = Query(360059094, arrayOf("ignored_update"), driver, "Anime.sq", "getIgnoredMap", """
  |SELECT anime_id, new_episodes FROM ignored_update
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!
    )
  }

  public fun getIgnoredMap(): Query<Ignored_update> = getIgnoredMap { anime_id, new_episodes ->
    Ignored_update(
      anime_id,
      new_episodes
    )
  }

  /**
   * Callers pass twelve values for thirteen columns, because sync_status is fixed to the literal
   * 'PENDING_CREATE' in the VALUES list.
   */
  public fun insertAnime(
    id: String,
    title: String,
    imagePath: String?,
    episodes: Long,
    rating: Long,
    status: String,
    isFavorite: Long,
    updatedAt: Long,
    orderIndex: Long,
    dateAdded: Long,
    categoryType: String,
    comment: String,
  ) {
    // The placeholder count is 12, and binder indexes 0 to 11 follow the ? marks left to right.
    // comment therefore binds at index 11 even though it is the thirteenth column, because the
    // sync_status literal sits before it.
    driver.execute(1660911729, """
        |INSERT INTO anime(id, title, imagePath, episodes, rating, status, isFavorite, updatedAt, orderIndex, dateAdded, categoryType, sync_status, comment)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'PENDING_CREATE', ?)
        """.trimMargin(), 12) {
          bindString(0, id)
          bindString(1, title)
          bindString(2, imagePath)
          bindLong(3, episodes)
          bindLong(4, rating)
          bindString(5, status)
          bindLong(6, isFavorite)
          bindLong(7, updatedAt)
          bindLong(8, orderIndex)
          bindLong(9, dateAdded)
          bindString(10, categoryType)
          bindString(11, comment)
        }
    // Only anime listeners are told about the insert; tag, update and ignored queries stay as they
    // are.
    notifyQueries(1660911729) { emit ->
      emit("anime")
    }
  }

  /**
   * id comes last because it fills the WHERE placeholder after the ten SET values. dateAdded is
   * not in the SET list, so it keeps its inserted value. sync_status becomes 'PENDING_UPDATE'
   * whatever it held before, including a row still marked 'PENDING_CREATE'.
   */
  public fun updateAnime(
    title: String,
    imagePath: String?,
    episodes: Long,
    rating: Long,
    status: String,
    isFavorite: Long,
    updatedAt: Long,
    orderIndex: Long,
    categoryType: String,
    comment: String,
    id: String,
  ) {
    // An id that matches no row changes nothing and raises no error, yet the notify step below
    // still runs.
    driver.execute(1190614113, """
        |UPDATE anime
        |SET title = ?,
        |    imagePath = ?,
        |    episodes = ?,
        |    rating = ?,
        |    status = ?,
        |    isFavorite = ?,
        |    updatedAt = ?,
        |    orderIndex = ?,
        |    categoryType = ?,
        |    sync_status = 'PENDING_UPDATE',
        |    comment = ?
        |WHERE id = ?
        """.trimMargin(), 11) {
          bindString(0, title)
          bindString(1, imagePath)
          bindLong(2, episodes)
          bindLong(3, rating)
          bindString(4, status)
          bindLong(5, isFavorite)
          bindLong(6, updatedAt)
          bindLong(7, orderIndex)
          bindString(8, categoryType)
          bindString(9, comment)
          bindString(10, id)
        }
    notifyQueries(1190614113) { emit ->
      emit("anime")
    }
  }

  /**
   * Touches only comment, updatedAt and sync_status; every other column keeps its stored value,
   * and the row is queued as 'PENDING_UPDATE' like a full update.
   */
  public fun updateAnimeComment(
    comment: String,
    updatedAt: Long,
    id: String,
  ) {
    driver.execute(538096318,
        """UPDATE anime SET comment = ?, updatedAt = ?, sync_status = 'PENDING_UPDATE' WHERE id = ?""",
        3) {
          bindString(0, comment)
          bindLong(1, updatedAt)
          bindString(2, id)
        }
    notifyQueries(538096318) { emit ->
      emit("anime")
    }
  }

  /**
   * Clears the pending state for one id without changing updatedAt, so the local timestamp of the
   * last edit is kept.
   */
  public fun markAnimeSynced(id: String) {
    driver.execute(-1762599625, """UPDATE anime SET sync_status = 'SYNCED' WHERE id = ?""", 1) {
          bindString(0, id)
        }
    notifyQueries(-1762599625) { emit ->
      emit("anime")
    }
  }

  /**
   * With no WHERE clause, every row becomes 'SYNCED', including any that selectPendingSync has not
   * yet returned; the statement has no parameters, so no binder block is passed.
   */
  public fun markAllAnimeSynced() {
    driver.execute(1241635300, """UPDATE anime SET sync_status = 'SYNCED'""", 0)
    notifyQueries(1241635300) { emit ->
      emit("anime")
    }
  }

  /**
   * The statement deletes only from anime, but both anime and anime_tags listeners are notified,
   * so open tag queries re-run as well. deleteAnimeTags is the call here that removes tag rows
   * explicitly.
   */
  public fun deleteAnime(id: String) {
    driver.execute(642237631, """DELETE FROM anime WHERE id = ?""", 1) {
          bindString(0, id)
        }
    notifyQueries(642237631) { emit ->
      emit("anime")
      emit("anime_tags")
    }
  }

  /**
   * A plain INSERT with no OR REPLACE, so if the schema has a constraint that the pair violates,
   * the driver raises an error instead of overwriting.
   */
  public fun insertAnimeTag(anime_id: String, tag: String) {
    driver.execute(-2096814743, """
        |INSERT INTO anime_tags(anime_id, tag)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, anime_id)
          bindString(1, tag)
        }
    notifyQueries(-2096814743) { emit ->
      emit("anime_tags")
    }
  }

  /**
   * Removes every tag row for one anime_id. A caller can then add a new set with insertAnimeTag,
   * inside a transaction if readers must never see the gap.
   */
  public fun deleteAnimeTags(anime_id: String) {
    driver.execute(2138109304, """DELETE FROM anime_tags WHERE anime_id = ?""", 1) {
          bindString(0, anime_id)
        }
    notifyQueries(2138109304) { emit ->
      emit("anime_tags")
    }
  }

  /**
   * With INSERT OR REPLACE, a row that conflicts with a schema constraint is removed and this one
   * is written in its place, so all five columns come from the new call.
   */
  public fun insertUpdate(
    anime_id: String,
    title: String,
    current_episodes: Long,
    new_episodes: Long,
    source: String,
  ) {
    driver.execute(522926188, """
        |INSERT OR REPLACE INTO anime_update(anime_id, title, current_episodes, new_episodes, source)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, anime_id)
          bindString(1, title)
          bindLong(2, current_episodes)
          bindLong(3, new_episodes)
          bindString(4, source)
        }
    notifyQueries(522926188) { emit ->
      emit("anime_update")
    }
  }

  /**
   * Empties anime_update completely, and anime_update listeners re-run and see no rows.
   */
  public fun deleteAllUpdates() {
    driver.execute(-1680225666, """DELETE FROM anime_update""", 0)
    notifyQueries(-1680225666) { emit ->
      emit("anime_update")
    }
  }

  /**
   * Removes update rows for one anime only; anime_update listeners are notified even when no row
   * matched.
   */
  public fun deleteUpdateByAnimeId(anime_id: String) {
    driver.execute(-895949798, """DELETE FROM anime_update WHERE anime_id = ?""", 1) {
          bindString(0, anime_id)
        }
    notifyQueries(-895949798) { emit ->
      emit("anime_update")
    }
  }

  /**
   * INSERT OR REPLACE overwrites a conflicting row, so calling this again for an anime can record
   * a newer new_episodes value where the schema makes anime_id conflict.
   */
  public fun setIgnored(anime_id: String, new_episodes: Long) {
    driver.execute(1181655066, """
        |INSERT OR REPLACE INTO ignored_update(anime_id, new_episodes)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, anime_id)
          bindLong(1, new_episodes)
        }
    notifyQueries(1181655066) { emit ->
      emit("ignored_update")
    }
  }

  /**
   * Removes the ignore record for one anime, after which getIgnoredMap no longer returns it.
   */
  public fun deleteIgnored(anime_id: String) {
    driver.execute(1324423773, """DELETE FROM ignored_update WHERE anime_id = ?""", 1) {
          bindString(0, anime_id)
        }
    notifyQueries(1324423773) { emit ->
      emit("ignored_update")
    }
  }

  /**
   * An inner class, so it can reach the enclosing driver. It keeps the id and binds it on every
   * execute, so a re-run after an anime notification reads fresh data for the same id.
   */
  private inner class GetAnimeByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("anime", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("anime", listener = listener)
    }

    /**
     * The mapper passed here is the cursor-to-result function from the Query base, distinct from
     * the row mapper given to the constructor. The statement has one parameter, filled by
     * bindString(0, id).
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(826828602, """
    |SELECT anime.id, anime.title, anime.imagePath, anime.episodes, anime.rating, anime.status, anime.isFavorite, anime.updatedAt, anime.orderIndex, anime.dateAdded, anime.categoryType, anime.sync_status, anime.comment FROM anime WHERE id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    /**
     * This label is what the query prints as, which ties it to the getAnimeById statement when it
     * appears in logs.
     */
    override fun toString(): String = "Anime.sq:getAnimeById"
  }

  /**
   * Holds the LIMIT and OFFSET values and, like the by-id query, re-runs on any anime
   * notification, so a page can shift when rows are inserted or reordered ahead of it.
   */
  private inner class GetAnimePagedQuery<out T : Any>(
    public val value: Long,
    public val value_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("anime", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("anime", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-125873843, """
    |SELECT anime.id, anime.title, anime.imagePath, anime.episodes, anime.rating, anime.status, anime.isFavorite, anime.updatedAt, anime.orderIndex, anime.dateAdded, anime.categoryType, anime.sync_status, anime.comment FROM anime ORDER BY orderIndex ASC
    |LIMIT ? OFFSET ?
    """.trimMargin(), mapper, 2) {
      // LIMIT is bound first and OFFSET second, matching the order of the ? marks; swapping these
      // two lines would turn the page size into the skip count.
      bindLong(0, value)
      bindLong(1, value_)
    }

    override fun toString(): String = "Anime.sq:getAnimePaged"
  }

  /**
   * Listens only on anime_tags, so inserts or updates to the anime table itself never trigger a
   * re-run of a tag list.
   */
  private inner class GetAnimeTagsQuery<out T : Any>(
    public val anime_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("anime_tags", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("anime_tags", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(827342721,
        """SELECT tag FROM anime_tags WHERE anime_id = ?""", mapper, 1) {
      // The anime_id captured at construction fills the single placeholder on every execute.
      bindString(0, anime_id)
    }

    override fun toString(): String = "Anime.sq:getAnimeTags"
  }
}
