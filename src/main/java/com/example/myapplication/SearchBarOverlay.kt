package com.example.myapplication

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.myapplication.data.repository.GenreRepository
import com.example.myapplication.ui.settings.SettingsViewModel
import com.example.myapplication.utils.getStrings
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.materials.CupertinoMaterials
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The floating search bar: a row of GenreRepository's tags as chips ([activeTags] selected,
 * [onTagClick] with the tag and its category) above a text field that takes focus when shown.
 */
@Composable
fun SearchBarOverlay(
    query: String,
    onQueryChange: (String) -> Unit,
    hazeState: HazeState,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    modifier: Modifier = Modifier,
    onTagClick: (String, String) -> Unit,
    activeTags: List<String>
) {
    val repository: GenreRepository = koinInject()
    val settingsViewModel: SettingsViewModel = koinViewModel()
    val language = settingsViewModel.uiState.collectAsStateWithLifecycle().value.language
    val tags = repository.categories.flatMap { (category, ids) -> ids.map { it to category } }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(28.dp))
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f))
            .safeHaze(hazeState, CupertinoMaterials.thin())
            .padding(8.dp)
    ) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(horizontal = 8.dp)) {
            items(tags) { (tag, category) ->
                FilterChip(
                    selected = tag in activeTags,
                    onClick = { onTagClick(tag, category) },
                    label = { Text(repository.getLabel(tag, language)) }
                )
            }
        }
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
            placeholder = { Text(getStrings(language).search) },
            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { keyboardController?.hide() }),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}
