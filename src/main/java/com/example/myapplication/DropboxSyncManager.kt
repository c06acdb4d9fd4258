package com.example.myapplication

import android.content.Context
import android.net.Uri
import com.dropbox.core.DbxHost
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.StandardHttpRequestor
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.DownloadErrorException
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.GetMetadataErrorException
import com.dropbox.core.v2.files.ListFolderErrorException
import com.dropbox.core.v2.files.WriteMode
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.stubs.DropboxSignInStandIn
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * State of the cloud sync as the settings pill shows it.
 */
enum class SyncState { IDLE, SYNCING, SUCCESS, ERROR }

/** One title of the uploaded collection.json, with its tags. */
@Serializable
private data class CloudTitle(
    val id: String,
    val title: String,
    val imagePath: String? = null,
    val episodes: Long,
    val rating: Long,
    val status: String,
    val isFavorite: Long,
    val updatedAt: Long,
    val orderIndex: Long,
    val dateAdded: Long,
    val categoryType: String,
    val comment: String,
    val tags: List<String> = emptyList(),
)

/**
 * The Dropbox session and the sync of the collection (collection.json plus the images) with the
 * app's Dropbox folder. Session, guest choice, last_sync_time and the last synced rev live in the
 * "dropbox_prefs" preferences. The system property vetro.dropbox.host ("127.0.0.1:PORT") sends
 * the SDK's requests as plain http to a stand-in server instead of Dropbox.
 */
class DropboxSyncManager(
    private val context: Context,
    private val database: AnimeDatabase,
    private val imageStorage: ImageStorageRepository,
) {
    private val prefs = context.getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private val json = Json { ignoreUnknownKeys = true }
    @Volatile
    private var conflictAnswer = CompletableDeferred<Boolean>()

    private val _syncState = MutableStateFlow(SyncState.IDLE)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    private val _isRestoring = MutableStateFlow(false)
    val isRestoring: StateFlow<Boolean> = _isRestoring.asStateFlow()

    private val _lastSyncTime = MutableStateFlow(prefs.getLong(KEY_LAST_SYNC, 0L))
    /** The stored last_sync_time, updated when a sync succeeds (0 = never). */
    val lastSyncTime: StateFlow<Long> = _lastSyncTime.asStateFlow()

    private val _conflict = MutableStateFlow(false)
    /** True while a sync waits for [resolveConflict]: both sides changed since the last sync. */
    val conflict: StateFlow<Boolean> = _conflict.asStateFlow()

    /** No session and no guest choice: the app starts on the welcome screen. */
    fun needsWelcome(): Boolean =
        prefs.getString(KEY_TOKEN, null) == null && !prefs.getBoolean(KEY_GUEST, false)

    /** Remembers that the user goes on without an account. */
    fun continueAsGuest() {
        prefs.edit().putBoolean(KEY_GUEST, true).apply()
    }

    /**
     * Signs in through the sign-in service and keeps the token; with an empty local collection
     * the cloud copy is restored in the background while [isRestoring] is true.
     */
    fun signIn() {
        val credential = DropboxSignInStandIn.signIn()
        prefs.edit().putString(KEY_TOKEN, credential.accessToken).remove(KEY_GUEST).apply()
        if (database.animeQueries.getAnimeCount().executeAsOne() == 0L) {
            _isRestoring.value = true
            scope.launch {
                try {
                    sync()
                } finally {
                    _isRestoring.value = false
                }
            }
        }
    }

    /**
     * One sync: the remote copy is taken when only it changed since the last sync, asked about
     * when both changed, and otherwise the local collection is uploaded. The work runs in this
     * manager's scope, so it finishes even when the caller goes away.
     */
    suspend fun sync() {
        scope.async { mutex.withLock { runSync() } }.await()
    }

    /** The answer to the conflict question: true takes the cloud copy, false keeps this device's. */
    fun resolveConflict(useCloud: Boolean) {
        conflictAnswer.complete(useCloud)
    }

    /** Ends the session and clears the local collection (titles, tags, updates, images). */
    fun logout() {
        replaceCollection(emptyList())
        database.animeUpdateQueries.deleteAll()
        database.ignoredUpdateQueries.deleteAll()
        prefs.edit().clear().apply()
        _lastSyncTime.value = 0L
        _syncState.value = SyncState.IDLE
    }

    private suspend fun runSync() {
        _syncState.value = SyncState.SYNCING
        _syncState.value = try {
            val client = client(prefs.getString(KEY_TOKEN, null) ?: error("No Dropbox session"))
            val remote = try {
                client.files().getMetadata(COLLECTION) as FileMetadata
            } catch (e: GetMetadataErrorException) {
                null
            }
            val remoteChanged = remote != null && remote.rev != prefs.getString(KEY_REV, null)
            val localChanged = database.animeQueries.selectPendingSync().executeAsList().isNotEmpty()
            val rev = if (remoteChanged && (!localChanged || askConflict())) {
                download(client)
            } else {
                upload(client)
            }
            val now = System.currentTimeMillis()
            prefs.edit().putLong(KEY_LAST_SYNC, now).putString(KEY_REV, rev).apply()
            _lastSyncTime.value = now
            SyncState.SUCCESS
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SyncState.ERROR
        }
    }

    private suspend fun askConflict(): Boolean {
        conflictAnswer = CompletableDeferred()
        _conflict.value = true
        return try {
            conflictAnswer.await()
        } finally {
            _conflict.value = false
        }
    }

    /** Uploads the images the folder lacks, then collection.json; returns the new rev. */
    private fun upload(client: DbxClientV2): String {
        val rows = database.animeQueries.getAllAnime().executeAsList()
        val stored = try {
            client.files().listFolder(IMAGES).entries.map { it.name }.toSet()
        } catch (e: ListFolderErrorException) {
            emptySet()
        }
        for (name in rows.mapNotNull { it.imagePath }.filter { it !in stored }) {
            val path = imageStorage.getImageFilePath(name) ?: continue
            File(path).inputStream().use {
                client.files().uploadBuilder("$IMAGES/$name").withMode(WriteMode.OVERWRITE).uploadAndFinish(it)
            }
        }
        val titles = rows.map {
            CloudTitle(
                it.id, it.title, it.imagePath, it.episodes, it.rating, it.status, it.isFavorite,
                it.updatedAt, it.orderIndex, it.dateAdded, it.categoryType, it.comment,
                database.animeQueries.getAnimeTags(it.id).executeAsList(),
            )
        }
        val meta = client.files().uploadBuilder(COLLECTION).withMode(WriteMode.OVERWRITE)
            .uploadAndFinish(json.encodeToString(titles).byteInputStream())
        rows.forEach { database.animeQueries.markAnimeSynced(it.id) }
        return meta.rev
    }

    /**
     * Fetches collection.json and the missing images first; only then the local collection is
     * replaced, so a failed transfer leaves it as it was. Returns the remote rev.
     */
    private suspend fun download(client: DbxClientV2): String {
        val out = ByteArrayOutputStream()
        val meta = client.files().download(COLLECTION).download(out)
        val titles = json.decodeFromString<List<CloudTitle>>(out.toString("UTF-8"))
        val missing = titles.filter { it.imagePath != null && imageStorage.getImageFilePath(it.imagePath) == null }
        val files = missing.mapNotNull { title ->
            val file = File.createTempFile("dropbox", ".img", context.cacheDir)
            try {
                file.outputStream().use { client.files().download("$IMAGES/${title.imagePath}").download(it) }
                title to file
            } catch (e: DownloadErrorException) {
                file.delete()
                null // Missing on the server: the title comes without its image.
            }
        }
        for ((title, file) in files) {
            // Kept under the remote name, so the next upload finds it already in the folder.
            val name = imageStorage.saveImage(Uri.fromFile(file).toString(), title.id).getOrThrow()
            imageStorage.getImageFilePath(name)?.let { File(it).renameTo(File(File(it).parentFile, title.imagePath!!)) }
            file.delete()
        }
        replaceCollection(titles)
        return meta.rev
    }

    /** Puts [titles] in place of the local collection (as synced) and drops unused images. */
    private fun replaceCollection(titles: List<CloudTitle>) {
        val queries = database.animeQueries
        val old = queries.getAllAnime().executeAsList()
        database.transaction {
            old.forEach {
                queries.deleteAnimeTags(it.id)
                queries.deleteAnime(it.id)
            }
            titles.forEach { t ->
                queries.insertAnime(
                    t.id, t.title, t.imagePath, t.episodes, t.rating, t.status, t.isFavorite,
                    t.updatedAt, t.orderIndex, t.dateAdded, t.categoryType, t.comment,
                )
                t.tags.forEach { queries.insertAnimeTag(t.id, it) }
            }
            queries.markAllAnimeSynced()
        }
        val kept = titles.mapNotNull { it.imagePath }.toSet()
        old.mapNotNull { it.imagePath }.filter { it !in kept }.forEach { imageStorage.deleteImage(it) }
    }

    /** A client for the real Dropbox hosts, or plain http to vetro.dropbox.host when it is set. */
    private fun client(token: String): DbxClientV2 {
        val host = System.getProperty("vetro.dropbox.host")
            ?: return DbxClientV2(DbxRequestConfig(BuildConfig.APPLICATION_ID), token)
        // The SDK builds https://NAME/... URLs and takes no port, so the requestor puts both back.
        val name = host.substringBefore(':')
        val requestor = object : StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
            override fun prepRequest(
                url: String,
                headers: Iterable<HttpRequestor.Header>,
                streaming: Boolean,
            ): HttpURLConnection = super.prepRequest(url.replaceFirst("https://$name", "http://$host"), headers, streaming)
        }
        val config = DbxRequestConfig.newBuilder(BuildConfig.APPLICATION_ID).withHttpRequestor(requestor).build()
        return DbxClientV2(config, token, DbxHost(name, name, name, name))
    }

    private companion object {
        const val KEY_TOKEN = "access_token"
        const val KEY_GUEST = "guest_mode"
        const val KEY_LAST_SYNC = "last_sync_time"
        const val KEY_REV = "last_sync_rev"
        const val COLLECTION = "/collection.json"
        const val IMAGES = "/images"
    }
}
