/*
 * Sets the swipe offset to value at once, without animation, and cancels any animation already
 * running.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapSwipe(swipeX: Animatable<Float, AnimationVector1D>, value: Float) {
    swipeX.snapTo(value)
}
