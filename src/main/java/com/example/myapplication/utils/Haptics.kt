package com.example.myapplication.utils

import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Plays the haptic that [type] names: "success" confirms, anything else is a light tap.
 */
fun performHaptic(view: View, type: String) {
    view.performHapticFeedback(
        if (type == "success") HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY
    )
}
