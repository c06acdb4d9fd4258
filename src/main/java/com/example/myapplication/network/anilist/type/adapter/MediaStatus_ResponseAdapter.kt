package com.example.myapplication.network.anilist.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.example.myapplication.network.anilist.type.MediaStatus

/**
 * Reads and writes MediaStatus as its GraphQL enum string; an unknown value reads as UNKNOWN__.
 */
public object MediaStatus_ResponseAdapter : Adapter<MediaStatus> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MediaStatus =
      MediaStatus.safeValueOf(reader.nextString()!!)

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MediaStatus) {
    writer.value(value.rawValue)
  }
}
