/*
 * Checks that a fresh start shows the welcome screen and that choosing guest leads to an empty
 * home screen.
 */
package com.example.myapplication

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.myapplication.utils.getRussianStrings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    /**
     * Rule order matters. Koin reset is outermost, and the server sets its URL property before the
     * compose rule starts MainActivity.
     */
    @get:Rule(order = 0) val koin = KoinReset()
    @get:Rule(order = 1) val anilist = StubServer("anilist_server.py", "vetro.anilist.url")
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnWelcomeThenShowsAnEmptyHome() {
        compose.onNodeWithText(compose.activity.getString(R.string.btn_guest)).performClick()
        // The empty-folder text comes from the Russian strings, which matches RU as the default
        // language in SettingsUiState.
        compose.onNodeWithText(getRussianStrings().emptyFolder).assertIsDisplayed()
    }
}
