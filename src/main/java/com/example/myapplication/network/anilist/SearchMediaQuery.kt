/*
 * Defines a GraphQL query that searches media by an optional text variable q and returns one
 * anime's title, description, type, status, episode count, next airing episode, average score and
 * genres. Apollo reads id, document and name to build the request, writes q through
 * serializeVariables, and parses the response into Data with the adapter from adapter(). rootField
 * ties the generated selections to the schema's Query type.
 */
package com.example.myapplication.network.anilist

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.example.myapplication.network.anilist.adapter.SearchMediaQuery_ResponseAdapter
import com.example.myapplication.network.anilist.adapter.SearchMediaQuery_VariablesAdapter
import com.example.myapplication.network.anilist.selections.SearchMediaQuerySelections
import com.example.myapplication.network.anilist.type.MediaStatus
import com.example.myapplication.network.anilist.type.MediaType

/**
 * Optional.Absent, the default, differs from Optional.Present(null), which carries an explicit
 * null for q.
 */
data class SearchMediaQuery(
    val q: Optional<String?> = Optional.Absent
) : Query<SearchMediaQuery.Data> {
    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            withDefaultValues: Boolean) {
        // The withDefaultValues flag is passed through unchanged to the variables adapter.
        SearchMediaQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
      withDefaultValues)
    }

    override fun adapter(): Adapter<Data> = SearchMediaQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
          name = "data",
          type = com.example.myapplication.network.anilist.type.Query.type
      )
      .selections(SearchMediaQuerySelections.__root)
      .build()

    data class Data(
        val Media: Media?
    ) : Query.Data

    data class Media(
        val title: Title?,
        val description: String?,
        val type: MediaType?,
        val status: MediaStatus?,
        val episodes: Int?,
        val nextAiringEpisode: NextAiringEpisode?,
        val averageScore: Int?,
        val genres: List<String?>?
    )

    data class Title(
        val romaji: String?,
        val english: String?
    )

    data class NextAiringEpisode(
        val episode: Int?,
        val airingAt: Int?
    )

    companion object {
        const val OPERATION_ID: String =
            "c2fdf62a7592d809b4a33757dacfc65b5524f7ed01c0624036b107d975d92593"

        const val OPERATION_NAME: String = "SearchMedia"

        /**
         * ${'$'} puts a literal dollar sign into the Kotlin string, giving the $q variable, and
         * type: ANIME limits every search to anime.
         */
        val OPERATION_DOCUMENT: String =
            "query SearchMedia(${'$'}q: String) { Media(search: ${'$'}q, type: ANIME) { title { romaji english } description type status episodes nextAiringEpisode { episode airingAt } averageScore genres } }"
    }
}
