/*
 * Schema handle for the MediaTitle object type holding the title fields.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.ObjectType

class MediaTitle {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "MediaTitle"
    ).build()
  }
}
