/*
 * A tappable view that highlights while pressed. A finger up to 60 scaled units outside the bounds
 * still counts as on it. A release while highlighted goes through performClick, which runs every
 * registered tap action if the control is enabled. Accessibility sees it as a button.
 */
package im.tomo.littleforest

import android.view.MotionEvent
import android.view.accessibility.AccessibilityNodeInfo

open class Control : UIView() {
    open var isHighlighted = false; set(value) { field = value }
    private val acts = ArrayList<() -> Unit>()

    init {
        isClickable = true
        isFocusable = false
    }

    fun onTap(f: () -> Unit) { acts.add(f) }
    /**
     * Iterating a copy lets actions register more actions mid-tap without disturbing the loop.
     */
    fun sendTap() { acts.toList().forEach { it() } }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // A disabled control still consumes touches but ignores them.
        if (!isEnabled) return true
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> isHighlighted = true
            MotionEvent.ACTION_MOVE -> isHighlighted = e.x > -60 * App.s
                && e.y > -60 * App.s && e.x < width + 60 * App.s && e.y < height + 60 * App.s
            // The highlight is read before clearing, so only a release inside the slop area
            // clicks.
            MotionEvent.ACTION_UP -> { val wasHighlighted = isHighlighted; isHighlighted = false; if (wasHighlighted) performClick() }
            MotionEvent.ACTION_CANCEL -> isHighlighted = false
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        if (isEnabled) sendTap()
        return true
    }

    var isSelectedTrait = false
    override fun onInitializeAccessibilityNodeInfo(i: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(i)
        i.className = "android.widget.Button"
        i.isSelected = isSelectedTrait
    }

    /**
     * Child views never receive touches; the control handles them all.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = true
}
