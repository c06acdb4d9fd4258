/*
 * Drives the home screen of MainActivity through Compose semantics. Titles are inserted straight
 * into the database, sometimes after the guest button has already opened home. The tests check
 * that the list, search field, sort sheet, genre chips, swipe actions, stats sheet and
 * scroll-hidden dock react. Most checks poll with waitUntil because database changes reach the UI
 * asynchronously. Screen order is read from node bounds, and texts drawn inside a card are looked
 * up in the unmerged tree.
 */
package com.example.myapplication.home

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.test.espresso.Espresso
import com.example.myapplication.KoinReset
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.utils.getStrings
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeUiTest {
    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val ru = getStrings(AppLanguage.RU)
    /**
     * Looked up on each use, so it reads the graph KoinReset has just built.
     */
    private val queries get() = GlobalContext.get().get<AnimeDatabase>().animeQueries

    /** A finished title (so no AniList check) with [tags], added at [date]. */
    private fun add(title: String, episodes: Long = 12, rating: Long = 0, date: Long = 1, vararg tags: String) {
        queries.insertAnime(title, title, null, episodes, rating, "completed", 0, date, date, date, "anime", "")
        tags.forEach { queries.insertAnimeTag(title, it) }
    }

    private fun home() = click(rule.activity.getString(R.string.btn_guest))
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitShown(text: String, yes: Boolean = true) = rule.waitUntil(10_000) { shown(text) == yes }
    private fun chip(label: String) {
        // A genre label can also appear as a tag on a card, so matching the Checkbox role picks
        // only the filter chip; onNode would fail on several matches.
        val matcher = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox)
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(matcher).performClick()
    }
    /**
     * A smaller top means higher on screen; this is how list order is compared.
     */
    private fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test
    fun listShowsStoredTitles() {
        home()
        // Home is open with nothing stored; the row added next must appear without reopening the
        // screen.
        waitShown(ru.emptyFolder)
        add("Naruto", 220, 8, 1, "comedy", "drama")
        waitShown("Naruto")
        // Card texts are merged into one node, so their pieces are found only in the unmerged
        // tree; the tag shows as a display label, not the stored key comedy.
        rule.onNodeWithText("Комедия", useUnmergedTree = true).assertExists()
        // 220 is the episode count and anime the category type passed to insertAnime.
        rule.onNodeWithText("220 episodes · anime", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("8", useUnmergedTree = true).assertExists()
        waitShown(ru.emptyFolder, false)
    }

    @Test
    fun searchFiltersByTitleAndTag() {
        add("Naruto", tags = arrayOf("action"))
        add("Bleach")
        home()
        tap("Search")
        // The search field is found as the only node that accepts text input.
        rule.onNode(hasSetTextAction()).performTextInput("nar")
        waitShown("Bleach", false)
        rule.onNode(hasSetTextAction()).performTextClearance()
        waitShown("Bleach")
        // With the query cleared, the chip alone filters: Naruto carries the action tag and Bleach
        // has no tags at all.
        chip("Экшен")
        waitShown("Bleach", false)
        assertTrue(shown("Naruto"))
    }

    @Test
    fun backClearsQueryLeftAfterOpeningATitle() {
        add("Naruto")
        add("Bleach")
        home()
        tap("Search")
        rule.onNode(hasSetTextAction()).performTextInput("nar")
        waitShown("Bleach", false)
        // The card is opened while a query is set; the first back below closes the edit screen and
        // the second clears the leftover query.
        rule.onNodeWithText("Naruto", useUnmergedTree = true).performClick()
        waitShown("Save")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitShown("Save", false)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitShown("Bleach")
    }

    @Test
    fun sortOptionReorders() {
        add("Alpha", date = 1)
        add("Zeta", date = 2)
        home()
        waitShown("Alpha")
        // The default order puts the later date 2 (Zeta) above date 1 (Alpha); A to Z then
        // reverses them.
        assertTrue(top("Zeta") < top("Alpha"))
        tap("Sort")
        click(ru.sortNameAz)
        rule.waitUntil(10_000) { top("Alpha") < top("Zeta") }
    }

    @Test
    fun genreFilterKeepsTaggedTitles() {
        add("Naruto", tags = arrayOf("action"))
        add("Bleach", tags = arrayOf("comedy"))
        home()
        tap("Sort")
        // The genre entry may sit below the visible part of the sheet, so it is scrolled into view
        // first.
        rule.onNodeWithText(ru.byGenres).performScrollTo().performClick()
        chip("Экшен")
        waitShown("Bleach", false)
        assertTrue(shown("Naruto"))
    }

    @Test
    fun swipeAndConfirmSetsFavorite() {
        add("Naruto")
        home()
        // A right swipe asks to mark the title as favorite and a left swipe asks to delete it;
        // each then waits for a confirm button.
        rule.onNodeWithText("Naruto").performTouchInput { swipeRight() }
        waitShown(ru.setFavorite)
        click(ru.setFavorite)
        rule.waitUntil(10_000) { queries.getAnimeById("Naruto").executeAsOne().isFavorite == 1L }
    }

    @Test
    fun swipeAndConfirmDeletes() {
        add("Naruto", tags = arrayOf("comedy"))
        home()
        rule.onNodeWithText("Naruto").performTouchInput { swipeLeft() }
        waitShown(ru.delete)
        // Cancelling first proves the row survives a dismissed dialog.
        click(ru.cancel)
        waitShown(ru.delete, false)
        assertTrue(queries.getAnimeById("Naruto").executeAsOneOrNull() != null)
        rule.onNodeWithText("Naruto").performTouchInput { swipeLeft() }
        waitShown(ru.delete)
        click(ru.delete)
        rule.waitUntil(10_000) { queries.getAllAnime().executeAsList().isEmpty() }
        // Deleting a title also removes its tag rows.
        assertTrue(queries.getAnimeTags("Naruto").executeAsList().isEmpty())
        waitShown("Naruto", false)
    }

    @Test
    fun statsSheetShowsTotals() {
        home()
        tap("Stats")
        waitShown(ru.watchStats)
        // An empty collection shows zeros; the assert message names any text that is missing.
        listOf("0", "0 ч 0 мин", "0.0", "Новичок").forEach { assertTrue(it, shown(it)) }
        Espresso.pressBack()
        waitShown(ru.watchStats, false)
        add("Naruto", 12, 8)
        add("Bleach", 24, 0)
        tap("Stats")
        // 36 is 12 + 24 episodes.
        rule.waitUntil(10_000) { shown("36") }
        // The time 14 ч 24 мин is 864 minutes, or 24 per episode over 36 episodes. The mean is 8.0
        // and not 4.0, so Bleach's rating of 0 is left out.
        listOf("14 ч 24 мин", "8.0").forEach { assertTrue(it, shown(it)) }
    }

    @Test
    fun scrollHidesAndShowsDock() {
        (1..12).forEach { add("T$it", date = it.toLong()) }
        home()
        val list = rule.onNode(hasScrollToIndexAction())
        list.performTouchInput { swipeUp() }
        // Scrolling further down the list hides the dock, seen as its Search button leaving the
        // tree; scrolling back restores it.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Search").fetchSemanticsNodes().isEmpty() }
        list.performTouchInput { swipeDown() }
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Search").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun cardOpensEditAndDetailsOpensDetails() {
        add("Naruto")
        home()
        rule.onNodeWithText("Naruto", useUnmergedTree = true).performClick()
        // A card tap opens the edit screen, marked by its Save button.
        waitShown("Save")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitShown("Details")
        click("Details")
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Edit").fetchSemanticsNodes().isNotEmpty() }
    }
}
