package com.example.myapplication.data.repository

/**
 * Keeps the titles' pictures: copies a picked image into the app's folder and finds or deletes it
 * by the file name stored in the anime row.
 */
interface ImageStorageRepository {
    /** Copies the image at [uri] into the folder; the result holds the new file's bare name. */
    suspend fun saveImage(uri: String, animeId: String): Result<String>

    /** The absolute path of [fileName], or null when no such file exists. */
    fun getImageFilePath(fileName: String): String?

    /** Deletes [fileName]; false when there was nothing to delete. */
    fun deleteImage(fileName: String): Boolean
}
