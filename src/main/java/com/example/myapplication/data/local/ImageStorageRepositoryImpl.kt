/*
 * Copies images from content URIs into a fixed folder under the public Documents directory, then
 * finds or deletes them there by file name. Each method gets the folder through getImgDir, which
 * creates it when it is absent, so callers keep only the returned name. saveImage runs on the IO
 * dispatcher and reports failures inside its Result.
 */
package com.example.myapplication.data.local

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.example.myapplication.data.repository.ImageStorageRepository
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The folder names getImgDir uses.
 */
private const val ROOT = "Vetro"
private const val IMG_DIR = "collection"

class ImageStorageRepositoryImpl(
    private val context: Context
) : ImageStorageRepository {

    // Documents/Vetro/collection, created on demand
    private fun getImgDir(): File {
        val root = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), ROOT)
        if (!root.exists()) {
            root.mkdirs()
        }
        val dir = File(root, IMG_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    override suspend fun saveImage(uri: String, animeId: String): Result<String> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // The timestamp keeps repeated saves for one id apart, as in img_42_<millis>.jpg.
                val fileName = "img_${animeId}_${System.currentTimeMillis()}.jpg"
                // A null stream becomes an exception, which runCatching turns into a failed
                // Result.
                val inputStream = context.contentResolver.openInputStream(Uri.parse(uri))
                    ?: error("Failed to open URI: $uri")
                inputStream.use { input ->
                    FileOutputStream(File(getImgDir(), fileName)).use { output ->
                        input.copyTo(output)
                    }
                }
                fileName
            }
        }
    }

    override fun getImageFilePath(fileName: String): String? {
        // Null when the file is absent.
        return File(getImgDir(), fileName).takeIf { it.exists() }?.absolutePath
    }

    override fun deleteImage(fileName: String): Boolean {
        val file = File(getImgDir(), fileName)
        // False both when the file is absent and when the delete fails.
        return file.exists() && file.delete()
    }
}
