/*
 * Mirrors the MediaStatus schema enum plus an UNKNOWN__ fallback for raw values not listed here.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.EnumType

enum class MediaStatus(
  val rawValue: String,
) {
  FINISHED("FINISHED"),
  RELEASING("RELEASING"),
  NOT_YET_RELEASED("NOT_YET_RELEASED"),
  CANCELLED("CANCELLED"),
  HIATUS("HIATUS"),
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType(
      name = "MediaStatus",
      values = listOf(
        "FINISHED",
        "RELEASING",
        "NOT_YET_RELEASED",
        "CANCELLED",
        "HIATUS"
      )
    )

    /**
     * The getter builds a fresh list on every access and leaves out UNKNOWN__.
     */
    val knownEntries: List<MediaStatus>
      get() = listOf(
        FINISHED,
        RELEASING,
        NOT_YET_RELEASED,
        CANCELLED,
        HIATUS
      )

    @Deprecated("Use knownEntries instead", ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<MediaStatus> = knownEntries.toTypedArray()

    /**
     * Compares rawValue across all entries; an unlisted string such as "PAUSED" yields UNKNOWN__
     * rather than throwing as valueOf would.
     */
    fun safeValueOf(rawValue: String): MediaStatus = entries.firstOrNull { it.rawValue == rawValue} ?: UNKNOWN__
  }
}
