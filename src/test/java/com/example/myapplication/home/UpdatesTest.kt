/*
 * Checks the AniList episode-update flow against a stub server. Titles are inserted with a status
 * string, the guest path opens home, and the Notifications button opens the updates overlay. The
 * check that overlay runs on entry fills the update table. Tests then accept or dismiss an offer
 * and check the anime, update and ignored-update tables. One test points the AniList URL at a
 * closed port and expects no offer.
 */
package com.example.myapplication.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.myapplication.KoinReset
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.StubServer
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.utils.getRussianStrings
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext

/** AniList episode updates, against stubs/anilist_server.py. */
@RunWith(AndroidJUnit4::class)
class UpdatesTest {
    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1) val anilist = StubServer("anilist_server.py", "vetro.anilist.url")
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val db get() = GlobalContext.get().get<AnimeDatabase>()
    private val ru = getRussianStrings()

    /**
     * The default status is the followed form the airing checks below depend on.
     */
    private fun add(title: String, episodes: Long, status: String = "Watching|ANILIST|") =
        db.animeQueries.insertAnime(title, title, null, episodes, 0, status, 0, 1, 1, 1, "", "")

    private fun updates() = db.animeUpdateQueries.selectAll().executeAsList()
    private fun episodes(id: String) = db.animeQueries.getAnimeById(id).executeAsOne().episodes
    private fun tap(description: String) = compose.onNodeWithContentDescription(description).performClick()
    private fun waitShown(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Opens Home, then its updates overlay, and waits for [text]: the check on entry has run. */
    private fun openUpdates(text: String = ru.upToDate) {
        compose.onNodeWithText(compose.activity.getString(R.string.btn_guest)).performClick()
        tap("Notifications")
        waitShown(text)
    }

    @Test
    fun checkOffersNewEpisodesAndAcceptStoresThem() {
        add("Sky Lantern Diaries", 5) // airing, next is 8: 7 are out
        add("Iron Orchard", 12) // finished at 12: nothing new
        add("Tetsu no Kajuen", 3, "Completed|ANILIST|") // not followed
        add("Nobody Knows This", 1) // not on AniList
        // The overlay shows an offer as current -> new episodes, here 5 -> 7.
        openUpdates("5 -> 7")
        compose.onNodeWithText("AniList").assertExists()
        assertEquals(listOf("Sky Lantern Diaries" to 7L), updates().map { it.title to it.newEpisodes })
        // Accepting writes the new count onto the title and empties the offer table.
        tap("Accept")
        waitShown(ru.upToDate)
        assertEquals(7L, episodes("Sky Lantern Diaries"))
        assertEquals(emptyList<Any>(), updates())
    }

    @Test
    fun dismissedCountIsNotOfferedAgain() {
        add("Sky Lantern Diaries", 5)
        openUpdates("5 -> 7")
        tap("Dismiss")
        waitShown(ru.upToDate)
        // Dismissing stores the offered count 7 as ignored, so the same count is not offered
        // again.
        assertEquals(7L, db.ignoredUpdateQueries.selectByAnimeId("Sky Lantern Diaries").executeAsOne().episodeCount)
        add("Iron Orchard", 10)
        tap("Refresh") // re-checks both: only the new one is offered
        waitShown("10 -> 12")
        assertEquals(listOf("Iron Orchard"), updates().map { it.title })
        // The dismissed title keeps its episode count of 5.
        assertEquals(5L, episodes("Sky Lantern Diaries"))
    }

    @Test
    fun unreachableServerGivesNoUpdate() {
        // Port 0 lets the OS pick a free port, and use closes the socket at once, leaving an
        // address with no listener.
        System.setProperty("vetro.anilist.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        add("Sky Lantern Diaries", 5)
        openUpdates()
        assertEquals(emptyList<Any>(), updates())
    }
}
