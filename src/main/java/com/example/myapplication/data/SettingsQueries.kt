/*
 * Stores string key/value settings in the settings table through a SqlDriver. Every write notifies
 * listeners of the "settings" table, and both reads listen to it, so an observed value updates
 * after an insert or delete. selectByKey returns only the value column through the inner
 * SelectByKeyQuery, which keeps the key and binds it each time it runs.
 */
package com.example.myapplication.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SettingsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> selectAll(mapper: (setting_key: String, setting_value: String) -> T):
      Query<T> = Query(-2055431745, arrayOf("settings"), driver, "Settings.sq", "selectAll", """
  |SELECT settings.setting_key, settings.setting_value FROM settings
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun selectAll(): Query<Settings> = selectAll { setting_key, setting_value ->
    Settings(
      setting_key,
      setting_value
    )
  }

  /**
   * Yields the value string alone. A missing key gives zero rows, and a NULL value makes the !!
   * throw.
   */
  public fun selectByKey(setting_key: String): Query<String> = SelectByKeyQuery(setting_key) {
      cursor ->
    cursor.getString(0)!!
  }

  /**
   * INSERT OR REPLACE makes this an upsert when setting_key carries a unique constraint.
   */
  public fun insert(setting_key: String, setting_value: String) {
    driver.execute(-436138433,
        """
    |INSERT OR REPLACE INTO settings (setting_key, setting_value)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(0, setting_key)
      bindString(1, setting_value)
    }
    notifyQueries(-436138433) { emit ->
      emit("settings")
    }
  }

  public fun deleteByKey(setting_key: String) {
    driver.execute(-920945705, """DELETE FROM settings WHERE setting_key = ?""", 1) {
      bindString(0, setting_key)
    }
    notifyQueries(-920945705) { emit ->
      emit("settings")
    }
  }

  public fun deleteAll() {
    driver.execute(-698165584, """DELETE FROM settings""", 0)
    notifyQueries(-698165584) { emit ->
      emit("settings")
    }
  }

  private inner class SelectByKeyQuery<out T : Any>(
    public val setting_key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("settings", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("settings", listener = listener)
    }

    /**
     * setting_key is rebound at index 0 on each run to fill the single ? placeholder, and the
     * count 1 tells the driver how many parameters follow.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(416331558, """SELECT setting_value FROM settings WHERE setting_key = ?""",
        mapper, 1) {
      bindString(0, setting_key)
    }

    override fun toString(): String = "Settings.sq:selectByKey"
  }
}
