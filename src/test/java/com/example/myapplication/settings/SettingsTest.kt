/*
 * Tests the settings sheet of MainActivity under Robolectric, with native graphics so pixels can
 * be read and a fixed screen size. Language, theme and content type must apply and survive a
 * restart. The update check is served by a GitHub stub that reads a temp releases file, and link
 * buttons must start view intents. restart() replaces the activity, and helpers then use the new
 * one through activity instead of rule.activity. The last test calls isNewerVersion directly.
 */
package com.example.myapplication.settings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.myapplication.BuildConfig
import com.example.myapplication.KoinReset
import com.example.myapplication.MainActivity
import com.example.myapplication.R
import com.example.myapplication.StubServer
import com.example.myapplication.network.AppLanguage
import com.example.myapplication.ui.settings.isNewerVersion
import com.example.myapplication.utils.getStrings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class SettingsTest {
    /**
     * Rewritten by release() in each test; the update check reads what the stub serves from it.
     */
    private val releases = File.createTempFile("releases", ".json").apply { deleteOnExit() }

    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1)
    val github = StubServer("github_server.py", "vetro.github.api", { "http://$it" }, releases.path)
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    private val ru = getStrings(AppLanguage.RU)
    private val en = getStrings(AppLanguage.EN)
    /**
     * Null until restart(); afterwards it holds the relaunched activity, because rule.activity
     * still points at the closed one.
     */
    private var activity: Activity? = null

    /**
     * With substring = true, a message that embeds a value such as a version tag matches on its
     * fixed part.
     */
    private fun shown(text: String) =
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Goes past the welcome screen as a guest, opens the settings sheet and unfolds one pill. */
    private fun openPill(title: String) {
        val guest = (activity ?: rule.activity).getString(R.string.btn_guest)
        // The welcome screen may be skipped after a restart, so the guest button is tapped only
        // when shown.
        if (shown(guest)) click(guest)
        rule.onNodeWithContentDescription("Settings").performClick()
        click(title)
    }

    /** Closes the app's activity and starts a new one on the same database. */
    private fun restart() {
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        rule.waitForIdle()
    }

    /** Mean luminance of what the activity shows. */
    private fun brightness(): Float {
        val view = (activity ?: rule.activity).window.decorView
        // Draws the whole decor view into an ARGB bitmap, which needs the native graphics mode set
        // on the class.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Each luminance lies between 0 and 1, so the mean does too.
        return pixels.map { Color(it).luminance() }.average().toFloat()
    }

    /**
     * Keyed by owner/repo from BuildConfig, so the entry matches the repository this build checks.
     */
    private fun release(tag: String) = releases.writeText(
        """{"${BuildConfig.GITHUB_OWNER}/${BuildConfig.GITHUB_REPO}": {"tag_name": "$tag", "html_url": "https://example.com/$tag", "name": "$tag"}}"""
    )

    private fun nextViewIntent(): Intent =
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

    @Test
    fun languageSwitchesHomeTextAndIsKept() {
        openPill(ru.language)
        waitFor(ru.emptyFolder)
        click(en.langEn)
        waitFor(en.emptyFolder)
        restart()
        waitFor(en.emptyFolder)
        assertFalse(shown(ru.emptyFolder))
    }

    @Test
    fun darkThemeIsAppliedAndKept() {
        openPill(ru.theme)
        rule.waitForIdle()
        val light = brightness()
        click(ru.themeDark)
        // A drop of more than 0.3 in mean luminance counts as dark; the same check runs again
        // after the restart.
        rule.waitUntil(10_000) { brightness() < light - 0.3f }
        restart()
        rule.waitUntil(10_000) { brightness() < light - 0.3f }
    }

    @Test
    fun contentTypeIsKept() {
        openPill(ru.contentTypeLabel)
        click(ru.contentTypeMovies)
        val movies = rule.onNodeWithText(ru.contentTypeMovies)
        // assertIsSelected throws until the chip is selected, so runCatching turns it into a poll.
        rule.waitUntil(10_000) { runCatching { movies.assertIsSelected() }.isSuccess }
        restart()
        openPill(ru.contentTypeLabel)
        rule.onNodeWithText(ru.contentTypeMovies).assertIsSelected()
    }

    @Test
    fun updateCheckSaysNewerThenUpToDate() {
        release("v3.1.0")
        openPill(ru.appUpdate)
        click(ru.checkUpdate)
        waitFor("Доступна новая версия: v3.1.0")
        click("Открыть")
        val intent = nextViewIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.com/v3.1.0"), intent.data)
        // With the latest tag equal to the running version, the check must report up to date.
        release(BuildConfig.VERSION_NAME)
        click(ru.checkUpdate)
        waitFor(ru.upToDate)
    }

    @Test
    fun failedUpdateCheckSaysSo() {
        releases.writeText("{}")
        openPill(ru.appUpdate)
        click(ru.checkUpdate)
        // {} holds no entry for the repository, and this shows up as HTTP 404 in the message.
        waitFor("Не удалось проверить: HTTP 404")
        System.setProperty("vetro.github.api", "http://127.0.0.1:1")
        click(ru.checkUpdate)
        // With the host on loopback port 1, the failure must come from the connection, not from a
        // repeated 404.
        rule.waitUntil(10_000) { shown("Не удалось проверить") && !shown("HTTP 404") }
    }

    @Test
    fun contactButtonOpensLink() {
        openPill(ru.contactMe)
        click("GitHub")
        val intent = nextViewIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.endsWith("/${BuildConfig.GITHUB_OWNER}/${BuildConfig.GITHUB_REPO}/issues"))
    }

    @Test
    fun versionCompareUsesNumericParts() {
        assertTrue(isNewerVersion("v3.1.0", "v3.0.7-Beta"))
        assertTrue(isNewerVersion("v3.0.10", "v3.0.9"))
        assertTrue(isNewerVersion("3.0.7.1", "v3.0.7-Beta"))
        // Equal numbers are not newer, even against a -Beta suffix.
        assertFalse(isNewerVersion("v3.0.7", "v3.0.7-Beta"))
        assertFalse(isNewerVersion("v2.9.9", "v3.0.7-Beta"))
    }
}
