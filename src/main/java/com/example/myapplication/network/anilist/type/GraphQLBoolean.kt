/*
 * Maps the GraphQL Boolean scalar onto kotlin.Boolean for compiled type descriptions.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLBoolean {
  companion object {
    val type: CustomScalarType = CustomScalarType(
      name = "Boolean",
      className = "kotlin.Boolean"
    )
  }
}
