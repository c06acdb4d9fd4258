/*
 * Maps the GraphQL Int scalar onto kotlin.Int, used by the search's numeric fields.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLInt {
  companion object {
    val type: CustomScalarType = CustomScalarType(
      name = "Int",
      className = "kotlin.Int"
    )
  }
}
