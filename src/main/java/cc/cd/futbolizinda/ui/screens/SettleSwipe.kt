/*
 * Springs the swipe offset back to zero; a damping ratio of 0.7 lets it overshoot slightly before
 * it settles.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun settleSwipe(swipeX: Animatable<Float, AnimationVector1D>) {
    swipeX.animateTo(0f, spring(dampingRatio = 0.7f))
}
