/*
 * Checks the one-time import of legacy JSON files from Documents/Vetro into the database. Each
 * start() calls MigrationManager.migrateIfNeeded directly and then launches a fresh MainActivity.
 * This lets a test choose whether the all-files permission is held when the import runs. That
 * permission is set through the Robolectric AppOpsManager shadow and denied before each test. The
 * tests cover a full import followed by a start that must import nothing, a denied start followed
 * by a granted one, and malformed files or files with missing fields.
 */
package com.example.myapplication.migration

import android.app.AppOpsManager
import android.app.Application
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.myapplication.KoinReset
import com.example.myapplication.MainActivity
import com.example.myapplication.StubServer
import com.example.myapplication.data.AnimeUpdate
import com.example.myapplication.data.IgnoredUpdate
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.local.MigrationManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The legacy JSON files of Documents/Vetro are imported once, with all-files access. */
@RunWith(AndroidJUnit4::class)
class MigrationTest {
    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1) val anilist = StubServer("anilist_server.py", "vetro.anilist.url")
    /**
     * An empty compose rule, since start() launches the activity only after the migration call.
     */
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db get() = GlobalContext.get().get<AnimeDatabase>()
    private val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Vetro")
    /**
     * Holds the running activity, so each start closes the previous one and tearDown closes the
     * last.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * a1 has every field plus an unknown key extra, and a2 has only id and title; both must
     * import.
     */
    private val list = """[{"id":"a1","title":"Legacy One","episodes":12,"rating":8,"isFavorite":true,
        "tags":["Action","Drama"],"extra":1},{"id":"a2","title":"Legacy Two"}]"""

    @After
    fun tearDown() {
        scenario?.close()
    }

    /** Robolectric has no external storage dir (which the permission check reads) until one is added. */
    @Before
    fun denyAtFirst() {
        allFilesAccess(AppOpsManager.MODE_IGNORED)
        ShadowEnvironment.addExternalDir("sdcard")
    }

    private fun write(name: String, text: String) = dir.apply { mkdirs() }.resolve(name).writeText(text)

    /** All-files access is an app op (Robolectric allows every op unless told otherwise). */
    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    private fun grant() = allFilesAccess(AppOpsManager.MODE_ALLOWED)

    /** A start of the app: the migration call of the app's start, then MainActivity as a guest. */
    private fun start() {
        runBlocking { GlobalContext.get().get<MigrationManager>().migrateIfNeeded() }
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The welcome screen may not appear on a later start, so the guest button is tapped only
        // when shown.
        if (compose.onAllNodesWithText("Continue as guest").fetchSemanticsNodes().isNotEmpty()) {
            compose.onNodeWithText("Continue as guest").performClick()
        }
        compose.waitForIdle()
    }

    private fun titles() = db.animeQueries.getAllAnime().executeAsList().map { it.title }

    private fun waitShown(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun importsOnceWithPermission() {
        write("list.json", list)
        write("updates.json", """[{"animeId":"a1","title":"Legacy One","currentEpisodes":12,"newEpisodes":13,"source":"AniList"}]""")
        write("ignored.json", """[{"animeId":"a2","episodeCount":5}]""")
        grant()
        start()
        waitShown("Legacy One")
        waitShown("Legacy Two")
        assertEquals(listOf("Legacy One", "Legacy Two"), titles().sorted())
        val one = db.animeQueries.getAnimeById("a1").executeAsOne()
        // The JSON true given for isFavorite is stored as 1.
        assertEquals(listOf(12L, 8L, 1L), listOf(one.episodes, one.rating, one.isFavorite))
        assertEquals(listOf("Action", "Drama"), db.animeQueries.getAnimeTags("a1").executeAsList().sorted())
        assertEquals(listOf(AnimeUpdate("a1", "Legacy One", 12, 13, "AniList")),
            db.animeUpdateQueries.selectAll().executeAsList())
        assertEquals(listOf(IgnoredUpdate("a2", 5)), db.ignoredUpdateQueries.selectAll().executeAsList())

        // The flag is set: a later start imports nothing, even from a changed file.
        write("list.json", """[{"id":"a3","title":"Legacy Three"}]""")
        start()
        assertEquals(2, titles().size)
        assertEquals(0, compose.onAllNodesWithText("Legacy Three").fetchSemanticsNodes().size)
    }

    @Test
    fun waitsForThePermission() {
        write("list.json", list)
        // The permission is still denied by denyAtFirst, so this start imports nothing.
        start()
        assertEquals(emptyList<String>(), titles())
        // Nothing was marked done, so the start after the grant imports.
        grant()
        start()
        waitShown("Legacy Two")
        assertEquals(2, titles().size)
    }

    @Test
    fun skipsMalformedFiles() {
        write("list.json", "{not json")
        write("updates.json", """[{"animeId":"a1","currentEpisodes":1,"newEpisodes":2}]""")
        write("ignored.json", """[{"episodeCount":"x"}]""")
        grant()
        start()
        // The list file is not JSON, so no title is imported, yet the other two files are still
        // read.
        assertEquals(emptyList<String>(), titles())
        // The update entry lacks title and source, and it is stored with both as empty strings.
        assertEquals(listOf(AnimeUpdate("a1", "", 1, 2, "")), db.animeUpdateQueries.selectAll().executeAsList())
        // The ignored entry has a string episodeCount and no animeId, so it is dropped.
        assertEquals(emptyList<IgnoredUpdate>(), db.ignoredUpdateQueries.selectAll().executeAsList())
    }
}
