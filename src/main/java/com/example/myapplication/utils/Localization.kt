/*
 * Holds two fixed sets of interface text, one Russian and one English, each built once as a
 * file-level UiStrings value and handed out by reference. Callers either ask for one set by name
 * through the two plain accessors or pass an AppLanguage to getStrings, which maps each language
 * constant to its set. No call builds a new UiStrings, so every caller that asks for the same
 * language shares one instance. Each set fills every constructor argument by name, so a UiStrings
 * field without a default must be given a value in both sets.
 */
package com.example.myapplication.utils

import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.network.AppLanguage

/**
 * Russian set, built once when the file's top-level properties are first initialized.
 * checkingUpdates has an embedded line break, so it shows as two lines wherever the text is drawn
 * as written. appUpdated ends in a space so that a value can be appended directly after it.
 * lastSync and lastSyncLabel hold the same text here, but they are separate fields and can be
 * changed independently.
 */
private val RussianStrings = UiStrings(
    appName = "Vetro",
    search = "Поиск в коллекции...",
    sortNewest = "Сначала новые",
    sortOldest = "Сначала старые",
    sortNameAz = "По названию (А-Я)",
    sortNameZa = "По названию (Я-А)",
    sortEpisodes = "Серий больше",
    sortEpisodesLess = "Серий меньше",
    sortRatingHigh = "Высокий рейтинг",
    sortRatingLow = "Низкий рейтинг",
    favorites = "Избранное",
    settings = "Настройки",
    emptyFolder = "В папке пусто",
    emptyFolderSubtitle = "Кажется, здесь еще ничего нет.",
    noResultsFound = "Ничего не найдено",
    noFavoritesYet = "Нет избранного",
    byGenres = "По жанрам",
    anime = "Аниме",
    movies = "Фильмы",
    tvSeries = "Сериалы",
    watchStats = "Ваша статистика",
    watchStatsSubtitle = "Все, что вы посмотрели",
    totalEpisodes = "Эпизодов просмотрено",
    totalTime = "Затраченное время",
    avgRating = "Средний рейтинг",
    yourRank = "Ваш ранг:",
    updates = "Обновления",
    checkingUpdates = "Проверка API (AniList, Shikimori, TMDB)...\nЭто может занять некоторое время.",
    upToDate = "У вас все актуально!",
    deleteTitle = "Удалить тайтл?",
    deleteTitleSubtitle = "Это действие нельзя будет отменить.",
    delete = "Удалить",
    addToFavorites = "Добавить в избранное?",
    addToFavoritesSubtitle = "Будущий вы скажет вам «спасибо» :)",
    setFavorite = "В избранное",
    cancel = "Отмена",
    addTitle = "Добавить тайтл",
    editTitle = "Изменить",
    animeNameHeader = "Название аниме",
    watchedEpisodesHeader = "Просмотрено серий",
    addPhoto = "Добавить фото",
    enterTitle = "Введите название",
    appUpdated = "Обновлено: ",
    lang = "RU",
    settingsTitle = "Настройки",
    language = "Язык",
    langRu = "Русский",
    langEn = "English",
    theme = "Тема оформления",
    themeLight = "Светлая",
    themeDark = "Тёмная",
    themeSystem = "Системная",
    appUpdate = "Обновление приложения",
    checkUpdate = "Проверить версию",
    contactMe = "Связь со мной",
    bugReport = "Нашли баг или есть идея?",
    notifications = "Уведомления & Синхронизация",
    lastSync = "Последняя синхр.",
    lastSyncTime = "Время обновления",
    statusLabel = "Статус",
    syncStatus = "Состояние синхронизации",
    myVetro = "Мой Vetro",
    signOutQuestion = "Выйти из аккаунта?",
    signOutDescription = "Локальные данные будут удалены. Вы будете перенаправлены на экран приветствия.",
    syncModeTitle = "Режим синхронизации",
    syncModeAuto = "Авто",
    syncModeManual = "Ручная",
    contentTypeLabel = "Тип контента",
    contentTypeAnime = "Аниме",
    contentTypeMovies = "Кино / ТВ",
    cloudSettingsTitle = "Облачные настройки",
    totalSize = "Общий размер",
    totalFiles = "Файлов",
    syncNow = "Синхронизировать",
    wifiOnly = "Только Wi-Fi",
    anyNetwork = "Любая сеть",
    lastSyncLabel = "Последняя синхр.",
    lastSyncNever = "Никогда"
)

/**
 * English set, passing the same named arguments in the same order as the Russian set, which makes
 * it easy to compare the two side by side. Its lang value of "EN" and the Russian "RU" are the
 * short codes each set reports for itself. As in the Russian set, appUpdated keeps its trailing
 * space and checkingUpdates keeps its line break.
 */
private val EnglishStrings = UiStrings(
    appName = "Vetro",
    search = "Search collection...",
    sortNewest = "Newest First",
    sortOldest = "Oldest First",
    sortNameAz = "Name (A-Z)",
    sortNameZa = "Name (Z-A)",
    sortEpisodes = "Episodes (high)",
    sortEpisodesLess = "Episodes (low)",
    sortRatingHigh = "Highest Rated",
    sortRatingLow = "Lowest Rated",
    favorites = "Favorites",
    settings = "Settings",
    emptyFolder = "Nothing in folder",
    emptyFolderSubtitle = "Looks empty over here.",
    noResultsFound = "No results found",
    noFavoritesYet = "No favorites yet",
    byGenres = "By genres",
    anime = "Anime",
    movies = "Movies",
    tvSeries = "TV Series",
    watchStats = "Your Watch Stats",
    watchStatsSubtitle = "Everything you've watched so far",
    totalEpisodes = "Episodes watched",
    totalTime = "Time spent watching",
    avgRating = "Average rating",
    yourRank = "Your rank:",
    updates = "Updates",
    checkingUpdates = "Checking APIs (AniList, Shikimori, TMDB)...\nThis will take a moment.",
    upToDate = "You are up to date!",
    deleteTitle = "Delete title?",
    deleteTitleSubtitle = "There is no undo.",
    delete = "Delete",
    addToFavorites = "Add to favorites?",
    addToFavoritesSubtitle = "Future you will thank you.",
    setFavorite = "Set Favorite",
    cancel = "Cancel",
    addTitle = "Add title",
    editTitle = "Edit title",
    animeNameHeader = "Anime Title",
    watchedEpisodesHeader = "Episodes Watched",
    addPhoto = "Add Photo",
    enterTitle = "Enter title",
    appUpdated = "Updated: ",
    lang = "EN",
    settingsTitle = "Settings",
    language = "Language",
    langRu = "Russian",
    langEn = "English",
    theme = "Themes",
    themeLight = "Light",
    themeDark = "Dark",
    themeSystem = "System",
    appUpdate = "App Update",
    checkUpdate = "Check Version",
    contactMe = "Contact me",
    bugReport = "Found a bug or have an idea?",
    notifications = "Notifications & Sync",
    lastSync = "Last Sync",
    lastSyncTime = "Last updated time",
    statusLabel = "Status",
    syncStatus = "Sync condition",
    myVetro = "My Vetro",
    signOutQuestion = "Log out?",
    signOutDescription = "Local data will be cleared. You will be redirected to the welcome screen.",
    syncModeTitle = "Sync Mode",
    syncModeAuto = "Auto",
    syncModeManual = "Manual",
    contentTypeLabel = "Content Type",
    contentTypeAnime = "Anime",
    contentTypeMovies = "Movies & TV",
    cloudSettingsTitle = "Cloud Settings",
    totalSize = "Total Size",
    totalFiles = "Files",
    syncNow = "Sync Now",
    wifiOnly = "Wi-Fi Only",
    anyNetwork = "Any Network",
    lastSyncLabel = "Last Sync",
    lastSyncNever = "Never"
)

/**
 * Returns the shared Russian set without consulting any AppLanguage value, and returns that same
 * instance on every call.
 */
fun getRussianStrings() = RussianStrings

/**
 * Returns the shared English set, with the same lack of any language check as the Russian
 * accessor.
 */
fun getEnglishStrings() = EnglishStrings

/**
 * The when expression has no else branch, so it compiles only while every AppLanguage value is
 * handled. Adding a language constant therefore stops the build until that constant is mapped to a
 * set here. For example, getStrings(AppLanguage.EN).lang yields "EN", and
 * getStrings(AppLanguage.RU).cancel yields the Russian cancel text.
 */
fun getStrings(lang: AppLanguage): UiStrings = when (lang) {
    AppLanguage.RU -> RussianStrings
    AppLanguage.EN -> EnglishStrings
}
