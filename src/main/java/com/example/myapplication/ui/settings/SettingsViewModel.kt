package com.example.myapplication.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cash.sqldelight.coroutines.asFlow
import com.example.myapplication.BuildConfig
import com.example.myapplication.data.Settings
import com.example.myapplication.data.local.AnimeDatabase
import com.example.myapplication.network.AppLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Theme choice; SYSTEM follows the device.
 */
enum class ThemeMode { LIGHT, DARK, SYSTEM }

/**
 * What the collection is about: anime or movies & TV.
 */
enum class ContentType { ANIME, MOVIES }

/**
 * Where the app-update check stands.
 */
sealed interface UpdateCheck {
    data object Idle : UpdateCheck
    data object Checking : UpdateCheck
    data object UpToDate : UpdateCheck
    data class Available(val version: String, val url: String) : UpdateCheck
    data class Failed(val reason: String) : UpdateCheck
}

/**
 * Settings the screens read; language, theme and content type come from the settings table.
 */
data class SettingsUiState(
    val language: AppLanguage = AppLanguage.RU,
    val theme: ThemeMode = ThemeMode.SYSTEM,
    val contentType: ContentType = ContentType.ANIME,
    val updateCheck: UpdateCheck = UpdateCheck.Idle,
) {
    /** True for dark, false for light, null to follow the system. */
    val darkTheme: Boolean?
        get() = when (theme) {
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
            ThemeMode.SYSTEM -> null
        }
}

/**
 * Keeps the settings in the settings table; every instance follows the stored rows at once.
 */
class SettingsViewModel(database: AnimeDatabase) : ViewModel() {
    private val queries = database.settingsQueries
    private val updateCheck = MutableStateFlow<UpdateCheck>(UpdateCheck.Idle)

    // The first value is read at once, so a restart shows the stored language and theme from the
    // first frame.
    val uiState: StateFlow<SettingsUiState> = combine(
        queries.selectAll().asFlow().map { it.executeAsList() }.flowOn(Dispatchers.IO),
        updateCheck
    ) { rows, check -> stateOf(rows, check) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, stateOf(queries.selectAll().executeAsList(), UpdateCheck.Idle))

    fun setLanguage(language: AppLanguage) = store(KEY_LANGUAGE, language.name)

    fun setTheme(theme: ThemeMode) = store(KEY_THEME, theme.name)

    fun setContentType(type: ContentType) = store(KEY_CONTENT_TYPE, type.name)

    /**
     * Asks the releases API for the latest release and compares its tag with VERSION_NAME.
     */
    fun checkForAppUpdate() {
        updateCheck.value = UpdateCheck.Checking
        viewModelScope.launch(Dispatchers.IO) {
            updateCheck.value = try {
                fetchLatestRelease()
            } catch (e: Exception) {
                UpdateCheck.Failed(e.javaClass.simpleName + (e.message?.let { ": $it" } ?: ""))
            }
        }
    }

    private fun store(key: String, value: String) {
        viewModelScope.launch(Dispatchers.IO) { queries.insert(key, value) }
    }

    private fun fetchLatestRelease(): UpdateCheck {
        val base = System.getProperty("vetro.github.api", "https://api.github.com")!!.trimEnd('/')
        val url = URL("$base/repos/${BuildConfig.GITHUB_OWNER}/${BuildConfig.GITHUB_REPO}/releases/latest")
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.setRequestProperty("Accept", "application/vnd.github+json")
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return UpdateCheck.Failed("HTTP ${connection.responseCode}")
            }
            val release = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val tag = release.getString("tag_name")
            return if (isNewerVersion(tag, BuildConfig.VERSION_NAME)) {
                UpdateCheck.Available(tag, release.getString("html_url"))
            } else {
                UpdateCheck.UpToDate
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun stateOf(rows: List<Settings>, check: UpdateCheck): SettingsUiState {
        val stored = rows.associate { it.setting_key to it.setting_value }
        return SettingsUiState(
            language = AppLanguage.entries.find { it.name == stored[KEY_LANGUAGE] } ?: AppLanguage.RU,
            theme = ThemeMode.entries.find { it.name == stored[KEY_THEME] } ?: ThemeMode.SYSTEM,
            contentType = ContentType.entries.find { it.name == stored[KEY_CONTENT_TYPE] } ?: ContentType.ANIME,
            updateCheck = check,
        )
    }

    private companion object {
        const val KEY_LANGUAGE = "language"
        const val KEY_THEME = "theme"
        const val KEY_CONTENT_TYPE = "content_type"
    }
}

/**
 * True when [latest] is a later version than [current], comparing their numbers part by part
 * ("v3.1.0" > "v3.0.7-Beta"; a missing part counts as 0).
 */
internal fun isNewerVersion(latest: String, current: String): Boolean {
    val parts = { v: String -> Regex("\\d+").findAll(v).map { it.value.toBigInteger() }.toList() }
    val a = parts(latest)
    val b = parts(current)
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0.toBigInteger() }
        val y = b.getOrElse(i) { 0.toBigInteger() }
        if (x != y) return x > y
    }
    return false
}
