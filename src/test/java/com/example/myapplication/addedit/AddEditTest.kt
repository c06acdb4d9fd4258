/*
 * Drives the add, edit, details and image flows through MainActivity under Robolectric, then
 * checks the anime rows in the database that Koin provides. Each test enters as guest and works
 * the screens by visible text or content description. It polls with waitUntil wherever saving,
 * loading or copying finishes asynchronously. Status column contents are parsed back through
 * AddEditUiState.withStatusColumn to read the tracking mode and last-watched time packed into
 * them.
 */
package com.example.myapplication.addedit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.performScrollTo
import com.example.myapplication.KoinReset
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.StubServer
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.ui.addedit.AddEditUiState
import com.example.myapplication.utils.getStrings
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class AddEditTest {
    /**
     * Rules run in order. Koin is stopped after each test, the server sets vetro.anilist.url, and
     * only then does the compose rule start MainActivity.
     */
    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1) val anilist = StubServer("anilist_server.py", "vetro.anilist.url")
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each access fetches the database from the Koin context running at that moment,
     * not from when the test instance was built.
     */
    private val queries get() = GlobalContext.get().get<AnimeDatabase>().animeQueries
    private fun rows() = queries.getAllAnime().executeAsList()
    /**
     * Counts matches without asserting, so it can be polled inside waitUntil.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitShown(text: String) = rule.waitUntil(5_000) { shown(text) }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * hasSetTextAction restricts the match to editable nodes. A caption with the same text as the
     * label is therefore not picked up.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Parses a stored status column into form state to read the fields packed into it.
     */
    private fun form(status: String) = AddEditUiState().withStatusColumn(status)
    private fun home() = click(rule.activity.getString(R.string.btn_guest))
    private fun openAdd() {
        home()
        rule.onNodeWithContentDescription("Add").performClick()
        // Waiting for the add screen's heading makes sure the form is composed before any field is
        // typed into.
        waitShown("Add Title")
    }

    /** Taps the picture and answers the image picker with [uri]. */
    private fun pick(uri: Uri) {
        rule.onNodeWithContentDescription("Add Photo").performClick()
        val activity = shadowOf(rule.activity)
        // Takes the picker intent that the tap launched. The result is then delivered on the UI
        // thread as if the file at uri had been chosen.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        rule.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    @Test
    fun addStoresTitleAndShowsCard() {
        openAdd()
        field("Title").performTextInput("Frieren")
        field("Episodes").performTextReplacement("12")
        // The rating slider is set through its SetProgress semantics action, with 8 as the value.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
        click("Status"); click("Completed")
        click("Tracking"); click("AniList: new episodes")
        // The last-watched picker is found by its Russian label. Today is matched as a substring,
        // and OK closes the dialog.
        click("Последний просмотр")
        rule.onNodeWithText("Today", substring = true).performClick()
        click("OK")
        rule.onNodeWithText("Add a comment").performScrollTo().performClick()
        field("Comment").performTextInput("Great")
        rule.onNodeWithContentDescription("Save comment").performClick()
        click("Save")
        // The card's episode text appears only once the save has finished and home lists the new
        // title.
        waitShown("12 episodes")
        val row = rows().single()
        // The status is the part of the status column before the first '|'. An order index of 1
        // shows that the first title takes position 1.
        assertEquals(
            listOf("Frieren", 12L, 8L, "Completed", "ANILIST", "Great", 1L),
            listOf(row.title, row.episodes, row.rating, row.status.substringBefore('|'), form(row.status).trackingMode, row.comment, row.orderIndex)
        )
        // The test only requires a set time, because the exact value depends on when it runs.
        assertTrue(form(row.status).lastWatched!! > 0)
    }

    @Test
    fun editUpdatesTheLoadedRow() {
        // The row is inserted before home opens. The later check proves that editing keeps id a1,
        // episodes 3, favorite 1, order 7 and category TV while only the title changes.
        queries.insertAnime("a1", "Naruto", null, 3, 5, "Completed", 1, 1, 7, 1, "TV", "")
        home()
        // useUnmergedTree reaches the title text inside the card's merged semantics node.
        rule.onNodeWithText("Naruto", useUnmergedTree = true).performClick()
        waitShown("Edit")
        field("Title").assert(hasText("Naruto")).performTextReplacement("Boruto")
        click("Save")
        waitShown("Boruto")
        val row = rows().single()
        assertEquals(listOf("a1", "Boruto", 3L, 1L, 7L, "TV"), listOf(row.id, row.title, row.episodes, row.isFavorite, row.orderIndex, row.categoryType))
    }

    @Test
    fun typedTitleSurvivesRecreation() {
        openAdd()
        field("Title").performTextInput("Dororo")
        // recreate rebuilds the activity, so the typed title must be restored from saved state for
        // the next assertion to pass.
        rule.activityRule.scenario.recreate()
        field("Title").assert(hasText("Dororo"))
        click("Save")
        // The save finishes asynchronously, so the table is polled rather than read at once.
        rule.waitUntil(5_000) { rows().isNotEmpty() }
        assertEquals(listOf("Dororo"), rows().map { it.title })
    }

    @Test
    fun emptyTitleIsRefused() {
        openAdd()
        // Spaces alone count as an empty title. The save is refused with a toast, no row is
        // written and the add screen stays open.
        field("Title").performTextInput("   ")
        click("Save")
        rule.waitForIdle()
        assertEquals("Enter title", ShadowToast.getTextOfLatestToast())
        assertTrue(rows().isEmpty())
        assertTrue(shown("Add Title"))
    }

    @Test
    fun detailsShowsStoredFieldsAndOpensEdit() {
        // The status column packs status and tracking mode separated by '|', here Dropped and
        // MANUAL with an empty last part, and the details view must show both.
        queries.insertAnime("a1", "Naruto", null, 220, 8, "Dropped|MANUAL|", 0, 1, 1, 1, "TV", "Ninja")
        queries.insertAnimeTag("a1", "action")
        home()
        waitShown("Details")
        click("Details")
        waitShown("Ninja")
        // Each value doubles as the failure message. The stored tag action is expected to appear
        // as Экшен.
        listOf("Naruto", "220", "8/10", "Dropped", "MANUAL", "TV", "Экшен").forEach { assertTrue(it, shown(it)) }
        rule.onNodeWithContentDescription("Edit").performClick()
        waitShown("Save")
        field("Title").assert(hasText("Naruto"))
    }

    @Test
    fun pickedImageIsCopiedAndDeletedWithTheTitle() {
        // Three known bytes let the test compare the stored copy byte for byte.
        val picked = File(rule.activity.cacheDir, "poster.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        openAdd()
        field("Title").performTextInput("Poster")
        pick(Uri.fromFile(picked))
        // An image node described by the title appears only once the picked file has been copied.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Poster").fetchSemanticsNodes().isNotEmpty() }
        click("Save")
        rule.waitUntil(5_000) { rows().isNotEmpty() }
        val images = GlobalContext.get().get<ImageStorageRepository>()
        // imagePath is resolved through getImageFilePath to the copied file, whose bytes must
        // equal the source.
        val copy = File(images.getImageFilePath(rows().single().imagePath!!)!!)
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        val ru = getStrings(AppLanguage.RU)
        waitShown("Poster")
        // Swiping the card left reveals the delete action labelled from the Russian strings.
        rule.onNodeWithText("Poster", useUnmergedTree = true).performTouchInput { swipeLeft() }
        waitShown(ru.delete)
        click(ru.delete)
        // Deleting the title must remove both its row and the copied image file.
        rule.waitUntil(5_000) { rows().isEmpty() && !copy.exists() }
    }

    @Test
    fun unreadableImageIsReported() {
        openAdd()
        // This file is never written, so reading it fails.
        pick(Uri.fromFile(File(rule.activity.cacheDir, "missing.jpg")))
        // The copy runs off the main thread; its result comes back through the main looper.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "Image not saved" }
        // The photo placeholder is still shown, so no image was attached.
        rule.onNodeWithContentDescription("Add Photo").assertExists()
    }
}
