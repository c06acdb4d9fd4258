/*
 * Supplies AddEditScreen's fixed content as shared composable lambdas: seven vertical spacers of
 * 12, 16, 24 or 32 dp and one "Category & Genres" section label. Each is built once, when the
 * object is first accessed, through composableLambdaInstance with its own fixed key and tracked
 * set to false. Every use then reuses that same instance. None of the blocks reads outside state,
 * so one shared instance can serve every call.
 */
package com.example.myapplication.ui.addedit

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Holds the non-capturing composable lambdas of AddEditScreen.
 */
object ComposableSingletonsAddEditScreenKt {

    // Vertical spacers of fixed height
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(
        key = 1782072919,
        tracked = false) @Composable {
        Spacer(modifier = Modifier.height(16.dp))
        // The explicit Unit makes the block's result Unit, matching the declared @Composable () ->
        // Unit type; every lambda below ends the same way.
        Unit
    } as @Composable () -> Unit

    /**
     * lambda-2, lambda-5 and lambda-7 draw identical 32 dp spacers, yet each stays a distinct
     * instance with its own key.
     */
    internal val `lambda-2`: @Composable () -> Unit = composableLambdaInstance(
        key = -494589601,
        tracked = false) @Composable {
        Spacer(modifier = Modifier.height(32.dp))
        Unit
    } as @Composable () -> Unit

    internal val `lambda-3`: @Composable () -> Unit = composableLambdaInstance(
        key = -63536867,
        tracked = false) @Composable {
        Spacer(modifier = Modifier.height(24.dp))
        Unit
    } as @Composable () -> Unit

    internal val `lambda-4`: @Composable () -> Unit = composableLambdaInstance(
        key = 367515867,
        tracked = false) @Composable {
        Spacer(modifier = Modifier.height(12.dp))
        Unit
    } as @Composable () -> Unit

    internal val `lambda-5`: @Composable () -> Unit = composableLambdaInstance(
        key = 798568601,
        tracked = false) @Composable {
        Spacer(modifier = Modifier.height(32.dp))
        Unit
    } as @Composable () -> Unit

    /**
     * The label takes its colour and typography from the theme, so it follows the active
     * MaterialTheme. fillMaxWidth with TextAlign.Start places it at the start edge, and the 12 dp
     * bottom padding separates it from what follows.
     */
    internal val `lambda-6`: @Composable () -> Unit = composableLambdaInstance(
        key = -1133388680,
        tracked = false) @Composable {
        // Section label
        Text(
            text = "Category & Genres",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Start
        )
        Unit
    } as @Composable () -> Unit

    internal val `lambda-7`: @Composable () -> Unit = composableLambdaInstance(
        key = 1621457799,
        tracked = false) @Composable {
        Spacer(modifier = Modifier.height(32.dp))
        Unit
    } as @Composable () -> Unit

    internal val `lambda-8`: @Composable () -> Unit = composableLambdaInstance(
        key = 2052510533,
        tracked = false) @Composable {
        // Like lambda-3, this is a 24 dp spacer kept as a separate instance under its own key.
        Spacer(modifier = Modifier.height(24.dp))
        Unit
    } as @Composable () -> Unit
}
