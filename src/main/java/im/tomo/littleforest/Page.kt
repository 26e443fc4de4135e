/*
 * Base screen class driven by Nav. Its root view swallows touches and reports each non-zero-width
 * layout pass to viewDidLayoutSubviews. viewDidLoad runs once through loadViewIfNeeded. full and
 * dismiss push onto and pop from Nav, and the page on top of Nav counts as shown.
 */
package im.tomo.littleforest

import android.view.MotionEvent

open class Page {

    /** Root view of the page; content is added to it as subviews. */
    val view: UIView = object : UIView() {
        // Swallow every touch so it doesn't reach views underneath.
        override fun onTouchEvent(e: MotionEvent): Boolean = true

        override fun layoutSubviews() {
            if (bounds.width > 0) viewDidLayoutSubviews()
        }
    }

    fun loadViewIfNeeded() {
        // The flag is set before viewDidLoad runs, so a nested call from inside viewDidLoad does
        // not load the page a second time.
        if (!loaded) { loaded = true; viewDidLoad() }
    }
    private var loaded = false

    open fun back(): Boolean = false

    fun full(page: Page) { Nav.push(page) }
    fun dismiss(animated: Boolean = true, completion: (() -> Unit)? = null) {
        Nav.pop(this, completion)
    }

    /** True when this page is the top of Nav. */
    val isShown: Boolean get() = Nav.top === this

    /** Hooks for the app being paused and resumed. */
    open fun appPaused() {}
    open fun appResumed() {}

    open fun viewDidLoad() {}
    /** Lifecycle hooks mirroring UIKit's viewWillAppear / viewDidAppear /
     *  viewWillDisappear. */
    open fun viewWillAppear(animated: Boolean) {}
    open fun viewDidAppear(animated: Boolean) {}
    open fun viewWillDisappear(animated: Boolean) {}
    /** Mirrors UIKit's viewDidLayoutSubviews — called on each layout pass of
     *  `view` that has a non-zero width. */
    open fun viewDidLayoutSubviews() {}

    var presentingViewController: Page? = null
}
