package com.example.myapplication.ui.addedit

import android.net.Uri
import android.view.View

/**
 * What the add / edit form tells its view model.
 */
sealed interface AddEditEvent {
    /** A picked image; null when the picker was cancelled. */
    data class OnImageUriChanged(val uri: Uri?) : AddEditEvent
    data class OnTitleChanged(val title: String) : AddEditEvent
    data class OnStatusChanged(val status: String) : AddEditEvent
    data class OnTrackingModeChanged(val trackingMode: String?) : AddEditEvent
    data class OnLastWatchedChanged(val lastWatched: Long?) : AddEditEvent
    data class OnRatingChanged(val rating: Int) : AddEditEvent
    data class OnEpisodesChanged(val episodes: Int) : AddEditEvent
    data class OnCommentChanged(val comment: String) : AddEditEvent

    /** Save tapped: [view] plays the haptic, [imageFilePath] is the picture the form shows. */
    data class OnSave(val view: View, val imageFilePath: String?) : AddEditEvent
}

/**
 * One-off results of the form's events.
 */
sealed interface AddEditEffect {
    data object NavigateBack : AddEditEffect
    data class ShowToast(val message: String) : AddEditEffect
}
