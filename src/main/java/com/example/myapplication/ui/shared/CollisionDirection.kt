/*
 * Two vertical collision directions: from the bottom upward, or from the top downward.
 */
package com.example.myapplication.ui.shared

enum class CollisionDirection {
    BottomUp,
    TopDown
}
