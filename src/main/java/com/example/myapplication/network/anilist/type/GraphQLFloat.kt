/*
 * Maps the GraphQL Float scalar onto kotlin.Double, not Float, for compiled type descriptions.
 */
package com.example.myapplication.network.anilist.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLFloat {
  companion object {
    val type: CustomScalarType = CustomScalarType(
      name = "Float",
      className = "kotlin.Double"
    )
  }
}
