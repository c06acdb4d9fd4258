/*
 * Mirrors the MediaType schema enum, with UNKNOWN__ as the fallback for unrecognized raw values.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.EnumType

enum class MediaType(
  val rawValue: String,
) {
  ANIME("ANIME"),
  MANGA("MANGA"),
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType(
      name = "MediaType",
      values = listOf(
        "ANIME",
        "MANGA"
      )
    )

    val knownEntries: List<MediaType>
      get() = listOf(
        ANIME,
        MANGA
      )

    @Deprecated("Use knownEntries instead", ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<MediaType> = knownEntries.toTypedArray()

    /**
     * Falls back to UNKNOWN__ for any string other than the listed raw values, e.g. "NOVEL" gives
     * UNKNOWN__ instead of an exception.
     */
    fun safeValueOf(rawValue: String): MediaType = entries.firstOrNull { it.rawValue == rawValue} ?: UNKNOWN__
  }
}
