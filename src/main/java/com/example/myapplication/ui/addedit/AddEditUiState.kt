package com.example.myapplication.ui.addedit

/**
 * What the add / edit form shows. [imagePath] is the stored file name of the picture,
 * [imageFilePath] its absolute path for display; [trackingMode] null means the title is not
 * tracked; [lastWatched] is a date in epoch millis.
 */
data class AddEditUiState(
    val title: String = "",
    val imagePath: String? = null,
    val imageFilePath: String? = null,
    val status: String = "Watching",
    val trackingMode: String? = null,
    val lastWatched: Long? = null,
    val rating: Int = 0,
    val episodes: Int = 0,
    val comment: String = "",
    val isLoading: Boolean = false,
) {
    /** A title is needed to save. */
    val isValid: Boolean get() = title.isNotBlank()

    /**
     * The anime table's status column: the status alone, or "status|trackingMode|lastWatched"
     * when either of the two is set (e.g. "Watching|ANILIST|1765843200000").
     */
    fun statusColumn(): String =
        if (trackingMode == null && lastWatched == null) status
        else "$status|${trackingMode.orEmpty()}|${lastWatched ?: ""}"

    /** This state with status, tracking mode and last watched read back from a status column. */
    fun withStatusColumn(column: String): AddEditUiState {
        val parts = column.split('|')
        return copy(
            status = parts[0],
            trackingMode = parts.getOrNull(1)?.ifEmpty { null },
            lastWatched = parts.getOrNull(2)?.toLongOrNull()
        )
    }
}
