/*
 * Returns the swipe offset to zero with Animatable's default animation and suspends until it
 * finishes.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun settleSwipeDefault(swipeX: Animatable<Float, AnimationVector1D>) {
    swipeX.animateTo(0f)
}
