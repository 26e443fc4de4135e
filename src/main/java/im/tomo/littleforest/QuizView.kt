/*
 * Base screen for a quiz that routes canvas drawing to paint and filters touches through the
 * solved and hold flags before began, moved and ended. It also turns window and app visibility
 * changes into paired pause and resume calls. Answers reach submit or onSubmit through
 * submitAfter. Delayed work queued with later is dropped once the view leaves its window.
 */
package im.tomo.littleforest

import android.view.MotionEvent

// A quiz screen: the logic every quiz shares.
open class QuizView(val q: Question) : UIView() {
    val canvas = DrawView()
    var solved = false
    private var away = false
    private val pending = ArrayList<Runnable>()
    // When set, answers go here together with their delay instead of to submit.
    var onSubmit: ((Boolean, Double) -> Unit)? = null
    private var hold = false
    val canAnimateMotion: Boolean get() = isAttachedToWindow && !App.calm
    /**
     * The delay drops to zero when motion can't animate. With onSubmit set, that handler gets the
     * answer and the effective delay. Otherwise a positive delay sets hold, which blocks further
     * submits and new touches until the queued block runs; it submits only if the view is still
     * attached.
     */
    fun submitAfter(ok: Boolean, delay: Double) {
        val d = if (canAnimateMotion) delay else 0.0
        val h = onSubmit
        if (h != null) { h(ok, d); return }
        if (d <= 0) { submit(ok); return }
        if (hold) return
        hold = true
        after(d) { hold = false; if (isAttachedToWindow) submit(ok) }
    }
    var submit: (Boolean) -> Unit = { }

    open val wide: Boolean get() = bounds.width > bounds.height
    /**
     * When wide, the main area sits on the left and a panel of width side sits on the right, with
     * a 24 gap. For example, 1000×600 with side 300 gives a main width of 676 and a panel at x
     * 700. Otherwise a strip of height below sits at the bottom, with a 20 gap.
     */
    open fun split(side: Double, below: Double): Pair<Rect, Rect> = if (wide)
        Rect(0.0, 0.0, bounds.width - side - 24.0, bounds.height) to Rect(bounds.width - side, 0.0, side, bounds.height)
    else Rect(0.0, 0.0, bounds.width, bounds.height - below - 20.0) to Rect(0.0, bounds.height - below, bounds.width, below)

    open fun paint(r: Rect) {}
    open val busy: Boolean get() = false
    open fun cancelled() { }
    open fun showHint() {}
    open fun showSolved() {}
    open fun nudge() {}
    open fun helpMore() {}
    open fun pause() {}           // the view went out of sight
    open fun resume() {}          // the view is in sight again
    open fun detached() {}        // the view was removed from its window
    open val band: Pair<Boolean, Double>? get() = null
    init { addSubview(canvas); canvas.onDraw = { r -> paint(r) } }
    open fun redraw() { canvas.setNeedsDisplay() }
    override val wantsTouch get() = true

    override fun layoutSubviews() { super.layoutSubviews(); canvas.frame = bounds; redraw() }
    override fun touchBegan(p: Pt) { if (!solved && !hold) began(p) }
    open fun began(p: Pt) {}
    override fun touchMoved(p: Pt) { if (!solved && !hold) moved(p) }
    open fun moved(p: Pt) {}
    /**
     * Unlike began and moved, the end of a touch still arrives after solved is set, so a drag
     * begun before solving can finish.
     */
    override fun touchEnded(p: Pt) { if (!hold) ended(p) }
    open fun ended(p: Pt) {}
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // A cancelled gesture is reported through cancelled() and consumed rather than passed on.
        if (e.actionMasked == MotionEvent.ACTION_CANCEL) { if (!solved && !hold) cancelled(); return true }
        return super.onTouchEvent(e)
    }

    /**
     * The away flag makes pause and resume run once per change, even when window visibility and
     * appPaused or appResumed both report it.
     */
    private fun goAway() { if (!away) { away = true; pause() } }
    private fun comeBack() { if (away) { away = false; resume() } }
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) comeBack() else goAway()
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Queued later blocks are removed before subclasses clean up in detached.
        cancelPending(); detached()
    }
    open fun appPaused() = goAway()
    open fun appResumed() = comeBack()
    fun cancelPending() { for (r in pending.toList()) App.main.removeCallbacks(r); pending.clear() }
    // Runs block after s seconds, unless the view has left its window by then.
    open fun later(s: Double, block: () -> Unit) {
        // Each runnable drops itself from pending when it runs, so cancelPending removes only
        // those still waiting. Seconds become whole milliseconds, so 0.35 gives 350.
        val r = object : Runnable { override fun run() { pending.remove(this); if (isAttachedToWindow) block() } }
        pending.add(r); App.main.postDelayed(r, (s * 1000).toLong())
    }
}
