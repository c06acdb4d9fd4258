/*
 * Wraps the dialog body in a Material card: it holds the colours, texts, icon, image path and two
 * shared MutableState flags, and when invoked it draws a padded, rounded, elevated card. Its
 * content comes from SpringBottomDialogContent, which gets the same values and flag objects, so
 * changes made there reach whoever owns those flags.
 */
package com.example.myapplication.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Card 面板内容。
 */
internal class SpringBottomDialogCardContent(
    private val panelBg: Color,
    private val imagePath: String,
    private val accentColor: Color,
    private val title: String,
    private val subtitle: String,
    private val icon: ImageVector,
    private var isConfirmed: MutableState<Boolean>,
    private var isVisible: MutableState<Boolean>,
    private val confirmText: String,
    private val cancelText: String
) {

    /**
     * The invoke operator lets a caller run an instance like a composable function, for example
     * cardContent(scope).
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Modifier order matters here: the 16dp padding is applied outside the navigation bar
        // inset, and fillMaxWidth fills only the width left after that padding.
        Card(
            modifier = Modifier
                .padding(16.dp)
                .navigationBarsPadding()
                .fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = panelBg),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
            content = SpringBottomDialogContent(
                imagePath = imagePath,
                accentColor = accentColor,
                title = title,
                subtitle = subtitle,
                icon = icon,
                isConfirmed = isConfirmed,
                isVisible = isVisible,
                confirmText = confirmText,
                cancelText = cancelText
            )
        )
    }

}
