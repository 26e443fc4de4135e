/*
 * Holds a stack of Pages and shows only the top one inside `host`. push, pop and reset first
 * change the stack and then call swap. swap drives the lifecycle calls: will-disappear on the old
 * page, will/did-appear on the new one. It then either cross-fades for 220 ms or swaps instantly
 * when App.calm is set or there was no previous page. `safe` and `keyboard` are written elsewhere
 * and read by pages during layout.
 */
package im.tomo.littleforest

import android.view.ViewGroup

/** Keeps the stack of pages shown inside one host view. */
object Nav {
    /**
     * Must be set before the first push or reset; reading an unset lateinit throws.
     */
    lateinit var host: ViewGroup
    val stack = ArrayList<Page>()
    val top get() = stack.lastOrNull()

    // Insets that page content should stay within.
    var safe = Insets(0.0, 0.0, 0.0, 0.0)

    /** Height of the on-screen keyboard. */
    var keyboard = 0.0

    private val fill: ViewGroup.LayoutParams
        get() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    /**
     * Shows [page] in the host. With [remove] it goes below [under], which
     * fades out; otherwise it fades in on top. Afterwards [under]'s view
     * leaves the host unless it is on top again.
     */
    private fun swap(under: Page?, page: Page, remove: Boolean) {
        page.loadViewIfNeeded()
        under?.viewWillDisappear(true)
        page.viewWillAppear(true)
        // Detach the view from any parent it still has.
        (page.view.parent as? ViewGroup)?.removeView(page.view)
        // Call off any fade still running on it and make it visible and touchable again.
        page.view.animate().cancel()
        page.view.alpha = 1.0f
        page.view.isUserInteractionEnabled = true
        // Index 0 places a revealed page beneath the leaving one, so the fading view covers it; -1
        // places a new page on top.
        host.addView(page.view, if (remove) 0 else -1, fill)
        if (under != null && !App.calm) {
            under.view.isUserInteractionEnabled = false
            val fading = if (remove) under.view else page.view
            if (!remove) page.view.alpha = 0.0f
            // On pop, the old view fades out over the revealed page; on push, the new view fades
            // in from 0 over the old one.
            fading.animate().alpha(if (remove) 0.0f else 1.0f).setDuration(220).withEndAction {
                // The old view goes unless its page is on top again.
                if (top !== under) host.removeView(under.view)
                under.view.isUserInteractionEnabled = true
                under.view.alpha = 1.0f
            }.start()
            // viewDidAppear fires as the fade starts, not when it ends.
            page.viewDidAppear(true)
        } else {
            if (under != null) host.removeView(under.view)
            page.viewDidAppear(true)
        }
    }

    fun push(p: Page) {
        val under = top
        p.presentingViewController = under
        stack.add(p)
        swap(under, p, false)
    }

    fun pop(p: Page, done: (() -> Unit)? = null) {
        val i = stack.indexOf(p)
        // A page not on the stack (-1) or the root page (0) is never popped.
        if (i < 1) return
        // This is the old top, taken before the stack is cut.
        val under = top!!
        // p and everything above it leave the stack.
        stack.subList(i, stack.size).clear()
        swap(under, stack[i - 1], true)
        // `done` runs right after swap starts, before any fade finishes.
        done?.invoke()
    }

    /**
     * The whole stack becomes just `p`; only the old top's view is removed through swap.
     */
    fun reset(p: Page) {
        val under = top
        stack.clear()
        stack.add(p)
        swap(under, p, false)
    }
}
