/*
 * Describes the media search query as Apollo compiled selections, which the runtime uses to read
 * and normalize responses. The lists are built bottom-up: the title and airing-schedule field
 * lists feed the media field list, and that list feeds the single root field. Kotlin initializes
 * object properties in declaration order, so each list must be declared before the list that nests
 * it, or the reference would still be null when the builder runs.
 */
package com.example.myapplication.network.anilist.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.example.myapplication.network.anilist.type.AiringSchedule
import com.example.myapplication.network.anilist.type.GraphQLInt
import com.example.myapplication.network.anilist.type.GraphQLString
import com.example.myapplication.network.anilist.type.Media
import com.example.myapplication.network.anilist.type.MediaStatus
import com.example.myapplication.network.anilist.type.MediaTitle
import com.example.myapplication.network.anilist.type.MediaType
import com.example.myapplication.network.anilist.type.Query

object SearchMediaQuerySelections {
    /**
     * Sub-selection attached to the media title field; it asks for two string variants of the
     * title.
     */
    private val __title: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "romaji",
            type = GraphQLString.type
        )
            .build(),
        CompiledField.Builder(
            name = "english",
            type = GraphQLString.type
        )
            .build()
    )

    /**
     * Sub-selection for nextAiringEpisode; airingAt is typed as a plain Int, so the time value
     * arrives as an integer rather than a date type.
     */
    private val __nextAiringEpisode: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "episode",
            type = GraphQLInt.type
        )
            .build(),
        CompiledField.Builder(
            name = "airingAt",
            type = GraphQLInt.type
        )
            .build()
    )

    /**
     * Fields read from the matched media; genres is the only list-typed field, built by wrapping
     * the string type with list().
     */
    private val __Media: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "title",
            type = MediaTitle.type
        )
            .selections(__title)
            .build(),
        CompiledField.Builder(
            name = "description",
            type = GraphQLString.type
        )
            .build(),
        CompiledField.Builder(
            name = "type",
            type = MediaType.type
        )
            .build(),
        CompiledField.Builder(
            name = "status",
            type = MediaStatus.type
        )
            .build(),
        CompiledField.Builder(
            name = "episodes",
            type = GraphQLInt.type
        )
            .build(),
        CompiledField.Builder(
            name = "nextAiringEpisode",
            type = AiringSchedule.type
        )
            .selections(__nextAiringEpisode)
            .build(),
        CompiledField.Builder(
            name = "averageScore",
            type = GraphQLInt.type
        )
            .build(),
        CompiledField.Builder(
            name = "genres",
            type = GraphQLString.type.list()
        )
            .build()
    )

    /**
     * Single root field: the search argument takes its value from the operation variable q at
     * execution time, while the type argument is always the literal ANIME, independent of any
     * variable.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "Media",
            type = Media.type
        )
            .arguments(
                listOf(
                    CompiledArgument.Builder(
                        Query.__Media_search
                    )
                        .value(
                            CompiledVariable("q")
                        )
                        .build(),
                    CompiledArgument.Builder(
                        Query.__Media_type
                    )
                        .value("ANIME")
                        .build()
                )
            )
            .selections(__Media)
            .build()
    )
}
