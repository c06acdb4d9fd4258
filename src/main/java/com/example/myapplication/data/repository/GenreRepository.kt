package com.example.myapplication.data.repository

import com.example.myapplication.network.AppLanguage

/**
 * The genre tags a title can carry, shipped in code: each id belongs to one category ("genre" or
 * "theme") and has a Russian and an English label. Tags are stored by id.
 */
class GenreRepository {
    private val table = listOf(
        // category, id, RU, EN
        listOf("genre", "action", "Экшен", "Action"),
        listOf("genre", "adventure", "Приключения", "Adventure"),
        listOf("genre", "comedy", "Комедия", "Comedy"),
        listOf("genre", "drama", "Драма", "Drama"),
        listOf("genre", "fantasy", "Фэнтези", "Fantasy"),
        listOf("genre", "horror", "Ужасы", "Horror"),
        listOf("genre", "mystery", "Детектив", "Mystery"),
        listOf("genre", "romance", "Романтика", "Romance"),
        listOf("genre", "sci_fi", "Фантастика", "Sci-Fi"),
        listOf("genre", "slice_of_life", "Повседневность", "Slice of Life"),
        listOf("genre", "sports", "Спорт", "Sports"),
        listOf("genre", "thriller", "Триллер", "Thriller"),
        listOf("theme", "isekai", "Исекай", "Isekai"),
        listOf("theme", "mecha", "Меха", "Mecha"),
        listOf("theme", "music", "Музыка", "Music"),
        listOf("theme", "psychological", "Психология", "Psychological"),
        listOf("theme", "school", "Школа", "School"),
        listOf("theme", "supernatural", "Сверхъестественное", "Supernatural"),
    )

    /**
     * Genre ids by category, both in display order: "genre" -> [action, adventure, ...],
     * "theme" -> [isekai, ...]. Label an id with [getLabel].
     */
    val categories: Map<String, List<String>> = table.groupBy({ it[0] }, { it[1] })

    /**
     * The label of a genre id in [language]; an unknown id comes back unchanged.
     */
    fun getLabel(id: String, language: AppLanguage): String {
        val row = table.find { it[1] == id } ?: return id
        return if (language == AppLanguage.RU) row[2] else row[3]
    }
}
