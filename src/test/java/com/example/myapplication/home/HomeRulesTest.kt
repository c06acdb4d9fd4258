/*
 * Drives HomeViewModel directly, beside a running MainActivity, by writing rows through the
 * database queries and reading animeListFlow. List updates arrive on the Robolectric main looper,
 * so every check goes through await. await idles that looper until the expected value shows or
 * five seconds pass. One test instead drives the stats screen through the UI as a guest.
 */
package com.example.myapplication.home

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.myapplication.KoinReset
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.SortOption.*
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.data.repository.ImageStorageRepository
import com.example.myapplication.ui.home.HomeViewModel
import com.example.myapplication.utils.getRussianStrings
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/** Rules the home list (search, sort, genre filter), delete and stats rest on. */
@RunWith(AndroidJUnit4::class)
class HomeRulesTest {
    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val k get() = GlobalContext.get()
    private val db get() = k.get<AnimeDatabase>()
    /**
     * Lazy, so the ViewModel is built inside the test, after KoinReset has set up the graph its
     * four dependencies come from.
     */
    private val vm by lazy { HomeViewModel(k.get(), k.get(), k.get(), k.get()) }

    private fun add(title: String, episodes: Long, rating: Long, date: Long, vararg tags: String, image: String? = null) {
        db.animeQueries.insertAnime(title, title, image, episodes, rating, "Completed", 0, date, date, date, "", "")
        tags.forEach { db.animeQueries.insertAnimeTag(title, it) }
    }

    /** Runs the main looper until [read] gives [expected]. */
    private fun <T> await(expected: T, read: () -> T) {
        val deadline = System.currentTimeMillis() + 5_000
        while (read() != expected) {
            // Once the deadline passes this throws IllegalStateException naming the last value
            // read, so a wrong result fails instead of looping forever.
            check(System.currentTimeMillis() < deadline) { "expected $expected, got ${read()}" }
            // Runs pending main-looper work; the short sleep gives background work time to post
            // more before the next read.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun titles() = vm.animeListFlow.value.map { it.title }

    @Test
    fun eachSortOptionOrdersTheList() {
        add("beta", 24, 9, 1)
        add("Alpha", 12, 3, 3)
        add("gamma", 1, 6, 2)
        // Worked data: beta/Alpha/gamma have episodes 24/12/1, ratings 9/3/6 and dates 1/3/2. So
        // NEWEST follows dates 3, 2, 1 (Alpha gamma beta), EPISODES_MORE follows 24, 12, 1 (beta
        // Alpha gamma) and RATING_HIGH follows 9, 6, 3 (beta gamma Alpha).
        mapOf(
            NEWEST to "Alpha gamma beta", OLDEST to "beta gamma Alpha", NAME_AZ to "Alpha beta gamma",
            NAME_ZA to "gamma beta Alpha", EPISODES_MORE to "beta Alpha gamma", EPISODES_LESS to "gamma Alpha beta",
            RATING_HIGH to "beta gamma Alpha", RATING_LOW to "Alpha gamma beta",
        ).forEach { (option, order) ->
            vm.updateSortOption(option)
            await(order.split(" "), ::titles)
        }
    }

    @Test
    fun searchIgnoresCaseAndTagsMustAllMatch() {
        add("Naruto", 1, 0, 3, "comedy", "action")
        add("Boruto Naruto", 1, 0, 2, "action")
        add("Bleach", 1, 0, 1)
        // The padded, upper-case query still matches both Naruto titles, listed by date 3 then 2,
        // while Bleach drops out.
        vm.updateSearchQuery(" NARUTO ")
        await(listOf("Naruto", "Boruto Naruto"), ::titles)
        // Boruto Naruto has action but not comedy and is dropped, so every selected tag must be
        // present.
        vm.updateFilterTags(listOf("action", "comedy"), "genre")
        await(listOf("Naruto"), ::titles)
    }

    @Test
    fun deleteRemovesPendingUpdateAndImageFile() {
        val images = k.get<ImageStorageRepository>()
        val picked = File.createTempFile("pick", ".jpg").apply { writeText("jpg") }
        // saveImage returns a stored name that getImageFilePath resolves, and the row then
        // references that name.
        val image = runBlocking { images.saveImage("file://$picked", "x") }.getOrThrow()
        add("x", 1, 0, 1, image = image)
        db.animeUpdateQueries.insert("x", "x", 1, 2, "AniList")
        assertTrue(images.getImageFilePath(image) != null)
        vm.deleteAnime("x")
        // Deletion finishes asynchronously, so the image path is polled until it no longer
        // resolves.
        await(null) { images.getImageFilePath(image) }
        assertTrue(db.animeUpdateQueries.selectAll().executeAsList().isEmpty())
    }

    @Test
    fun statsOfAnEmptyCollectionAreZeros() {
        compose.onNodeWithText(compose.activity.getString(R.string.btn_guest)).performClick()
        compose.onNodeWithContentDescription("Stats").performClick()
        listOf(getRussianStrings().watchStats, "0", "0 ч 0 мин", "0.0", "Новичок").forEach {
            compose.waitUntil(5_000) { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
