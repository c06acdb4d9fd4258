/*
 * Maps the GraphQL String scalar onto kotlin.String, used by title, description and genres.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLString {
  companion object {
    val type: CustomScalarType = CustomScalarType(
      name = "String",
      className = "kotlin.String"
    )
  }
}
