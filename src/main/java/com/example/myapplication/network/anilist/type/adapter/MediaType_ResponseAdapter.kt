package com.example.myapplication.network.anilist.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.example.myapplication.network.anilist.type.MediaType

/**
 * Reads and writes MediaType as its GraphQL enum string; an unknown value reads as UNKNOWN__.
 */
public object MediaType_ResponseAdapter : Adapter<MediaType> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MediaType =
      MediaType.safeValueOf(reader.nextString()!!)

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MediaType) {
    writer.value(value.rawValue)
  }
}
