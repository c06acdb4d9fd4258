/*
 * Holds the root Query object type plus the search and type argument definitions that the compiled
 * Media field binds its values to.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Query {
  companion object {
    val __Media_search: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(
      name = "search"
    ).build()

    val __Media_type: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(
      name = "type"
    ).build()

    val type: ObjectType = ObjectType.Builder(
      name = "Query"
    ).build()
  }
}
