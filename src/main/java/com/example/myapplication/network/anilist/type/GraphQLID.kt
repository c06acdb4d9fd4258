/*
 * Maps the GraphQL ID scalar onto kotlin.String, so identifiers are handled as text.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLID {
  companion object {
    val type: CustomScalarType = CustomScalarType(
      name = "ID",
      className = "kotlin.String"
    )
  }
}
