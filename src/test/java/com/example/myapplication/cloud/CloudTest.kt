/*
 * Tests the cloud sync end to end under Robolectric. A stub server rule serves a temp folder whose
 * collection.json and images/ hold the remote copy, and MainActivity runs on top of it. Each test
 * logs in or enters as a guest through the UI, then seeds the local database through animeQueries
 * or the remote folder through plain files. It then acts on the cloud settings screen and checks
 * the database, the folder, shared preferences and the manager's state flows. Lower rule orders
 * wrap outer, so Koin is reset and the stub is up before the activity is launched.
 */
package com.example.myapplication.cloud

import android.os.Environment
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.myapplication.DropboxSyncManager
import com.example.myapplication.KoinReset
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.StubServer
import com.example.myapplication.SyncState
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.utils.getStrings
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class CloudTest {
    /**
     * Created once per test instance; the same path is handed to the stub server and read back
     * through remote, so both sides see one folder.
     */
    private val folder = Files.createTempDirectory("dropbox").toFile()

    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1) val server = StubServer("dropbox_server.py", "vetro.dropbox.host", { it }, folder.path)
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    private val ru = getStrings(AppLanguage.RU)
    /**
     * Getters rather than stored values: each access looks the object up when the test body runs,
     * after the rules have run, so nothing is held from an earlier Koin graph.
     */
    private val manager get() = GlobalContext.get().get<DropboxSyncManager>()
    private val queries get() = GlobalContext.get().get<AnimeDatabase>().animeQueries
    private val remote get() = File(folder, "collection.json")

    /**
     * True when at least one node carries exactly this text; unlike onNodeWithText it does not
     * fail on zero or several matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun titles() = queries.getAllAnime().executeAsList().map { it.title }

    private fun login() {
        click(rule.activity.getString(R.string.btn_login))
        // Login can start a restore of the cloud copy; waiting for isRestoring to drop keeps later
        // steps from racing it.
        rule.waitUntil(10_000) { !manager.isRestoring.value }
        rule.onNodeWithContentDescription("Settings").assertExists()
    }

    /**
     * A null path becomes the file "-", which is not expected to exist, so a missing image fails
     * at readText with a file error rather than a null dereference.
     */
    private fun image(name: String) = File(GlobalContext.get().get<ImageStorageRepository>().getImageFilePath(name) ?: "-")

    private fun add(id: String, tag: String = "action", imageName: String? = null) {
        queries.insertAnime(id, id, imageName, 12, 8, "watching", 0, 1, 1, 1, "anime", "")
        queries.insertAnimeTag(id, tag)
    }

    /**
     * A one-item remote collection whose imagePath is <id>.jpg and whose only tag is drama, which
     * the restore test checks afterwards.
     */
    private fun cloud(id: String) = """[{"id":"$id","title":"$id","imagePath":"$id.jpg","episodes":3,"rating":9,"status":"done",
        "isFavorite":0,"updatedAt":2,"orderIndex":1,"dateAdded":2,"categoryType":"anime","comment":"","tags":["drama"]}]"""

    private fun openCloudPill() {
        rule.onNodeWithContentDescription("Settings").performClick()
        click("Облачные настройки")
        waitFor(ru.syncNow)
    }

    /** Taps sync now and waits until it stored a new time (success) or failed. */
    private fun syncNow(): SyncState {
        val before = manager.lastSyncTime.value
        click(ru.syncNow)
        // && binds before ||, so this waits for ERROR, or for SUCCESS with a changed lastSyncTime;
        // without the time check, a SUCCESS left by an earlier sync would end the wait at once.
        rule.waitUntil(10_000) {
            val state = manager.syncState.value
            state == SyncState.ERROR || state == SyncState.SUCCESS && manager.lastSyncTime.value != before
        }
        return manager.syncState.value
    }

    @Test
    fun guestGoesHomeAndIsRemembered() {
        click(rule.activity.getString(R.string.btn_guest))
        rule.onNodeWithContentDescription("Settings").assertExists()
        assertFalse(manager.needsWelcome())
        // Recreating the activity checks that the guest choice is stored, not only held by the
        // running screen.
        rule.activityRule.scenario.recreate()
        assertFalse(shown(rule.activity.getString(R.string.welcome_title)))
    }

    @Test
    fun loginSyncUploadsThenLogoutClears() {
        login()
        // The image is written where logout later deletes it, and before the row naming it is
        // added, so the upload can copy f.jpg into images/.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Vetro/collection")
        File(dir.apply { mkdirs() }, "f.jpg").writeText("jpeg")
        add("Frieren", imageName = "f.jpg")
        openCloudPill()
        assertEquals(SyncState.SUCCESS, syncNow())
        assertTrue(remote.readText().contains("Frieren"))
        assertEquals("jpeg", File(folder, "images/f.jpg").readText())
        val prefs = rule.activity.getSharedPreferences("dropbox_prefs", 0)
        assertTrue(prefs.getLong("last_sync_time", 0) > 0)
        assertFalse(shown("${ru.lastSyncLabel}: ${ru.lastSyncNever}"))
        click("Выйти")
        waitFor(rule.activity.getString(R.string.welcome_title))
        assertEquals(emptyList<String>(), titles())
        assertFalse(File(dir, "f.jpg").exists())
        assertTrue(manager.needsWelcome())
    }

    @Test
    fun loginOnFreshInstallRestoresCollection() {
        remote.writeText(cloud("Mushishi"))
        File(folder, "images").mkdirs()
        File(folder, "images/Mushishi.jpg").writeText("png")
        login()
        waitFor("Mushishi")
        assertEquals(listOf("drama"), queries.getAnimeTags("Mushishi").executeAsList())
        assertEquals("png", image("Mushishi.jpg").readText())
    }

    @Test
    fun failedTransferKeepsLocalData() {
        login()
        // Set only after login, so login still reaches the stub; port 1 on loopback normally has
        // no listener, so the sync transfer fails to connect.
        System.setProperty("vetro.dropbox.host", "127.0.0.1:1")
        add("Monster")
        openCloudPill()
        assertEquals(SyncState.ERROR, syncNow())
        assertEquals(listOf("Monster"), titles())
        waitFor("Ошибка синхронизации")
    }

    @Test
    fun bothSidesChangedAsksWhichWins() {
        login()
        add("Local")
        remote.writeText(cloud("Cloud"))
        openCloudPill()
        // A plain click rather than syncNow(): the sync stops at the conflict dialog, which
        // syncNow() would not wait past.
        click(ru.syncNow)
        waitFor(rule.activity.getString(R.string.sync_conflict_title))
        // This choice lets the cloud copy win: afterwards only Cloud is stored locally.
        click("Из облака")
        rule.waitUntil(10_000) { manager.syncState.value == SyncState.SUCCESS }
        assertEquals(listOf("Cloud"), titles())

        add("Mine")
        remote.writeText(cloud("Theirs"))
        // syncState is still SUCCESS from the first round, so this round is followed through the
        // remote file instead.
        click(ru.syncNow)
        waitFor(rule.activity.getString(R.string.sync_conflict_title))
        // This choice lets the device copy win, so Mine replaces Theirs in collection.json.
        click("С устройства")
        rule.waitUntil(10_000) { remote.readText().contains("Mine") }
        assertFalse(remote.readText().contains("Theirs"))
    }
}
