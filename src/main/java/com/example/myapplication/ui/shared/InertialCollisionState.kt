package com.example.myapplication.ui.shared

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring

/**
 * Manages shared collision tremble force and spring motion.
 */
class InertialCollisionState {
    /**
     * Rests at 0 except while a collision springs back.
     */
    val force = Animatable(0f)

    /**
     * Suspends until the spring settles; a new call cancels any running rebound and restarts from
     * impactForce.
     */
    suspend fun triggerCollision(
        impactForce: Float = 30f,
        stiffness: Float = 350f,
        dampingRatio: Float = 0.55f
    ) {
        // Abruptly stop (snap to impact force)
        force.snapTo(impactForce)
        // Rebound from collision (spring motion back to 0)
        force.animateTo(
            targetValue = 0f,
            animationSpec = spring(
                dampingRatio = dampingRatio,
                stiffness = stiffness
            )
        )
    }
}
