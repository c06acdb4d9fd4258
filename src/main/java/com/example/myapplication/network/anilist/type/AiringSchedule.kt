/*
 * Schema handle for the AiringSchedule object type, referenced by compiled selections.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.ObjectType

class AiringSchedule {
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "AiringSchedule"
    ).build()
  }
}
