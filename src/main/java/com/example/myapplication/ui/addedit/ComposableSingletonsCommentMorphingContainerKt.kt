/*
 * Supplies CommentMorphingContainer's save icon as one shared composable lambda, built once
 * through composableLambdaInstance and reused by every call.
 */
package com.example.myapplication.ui.addedit

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

/**
 * Holds the non-capturing composable lambdas of CommentMorphingContainer.
 */
object ComposableSingletonsCommentMorphingContainerKt {

    // Black check icon described as "Save"
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(
        key = -891276448,
        tracked = false) @Composable {
        // The "Save" description gives accessibility services a label, and the tint stays black
        // whatever the theme.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "Save",
            tint = Color.Black
        )
        Unit
    } as @Composable () -> Unit
}
