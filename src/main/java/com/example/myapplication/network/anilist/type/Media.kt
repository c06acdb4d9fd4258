/*
 * Schema handle for the Media object type returned by the search.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.ObjectType

class Media {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "Media"
    ).build()
  }
}
