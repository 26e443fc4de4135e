/*
 * All three calls play the same virtual-key haptic on the activity window's decor view.
 */
package im.tomo.littleforest

import android.view.HapticFeedbackConstants

// 触感
internal class Buzz {
    private fun go() { App.act.window.decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY) }
    fun impactOccurred() = go()
    fun selectionChanged() = go()
    fun notificationOccurred() = go()
}
