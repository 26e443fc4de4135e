/*
 * Pans child views by touch. A GestureDetector turns drags into scrollTo calls and flings into
 * OverScroller runs, which computeScroll plays frame by frame. Offsets are kept as view scroll
 * pixels and exposed divided by App.s. maxX and maxY come from contentSize minus bounds, and clamp
 * re-applies them whenever the size or layout changes. onInterceptTouchEvent decides when a touch
 * becomes a scroll, after which onTouchEvent feeds every event to the detector.
 */
package im.tomo.littleforest

import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.roundToInt

/** A scroll container that pans its content by drag and fling, clamped to [contentSize]. */
class DragScroll : UIView() {
    var contentSize = Size(0.0, 0.0); set(v) { field = v; clamp() }

    private val scroller = OverScroller(context)
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var sx = 0f
    private var sy = 0f
    private var dragging = false

    private val fling = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onScroll(a: MotionEvent?, b: MotionEvent, dx: Float, dy: Float): Boolean {
            // dx runs opposite to the finger's motion, so adding it makes the content follow the
            // finger; each axis is clamped to 0..max.
            scrollTo((scrollX + dx).toInt().coerceIn(0, maxX), (scrollY + dy).toInt().coerceIn(0, maxY)); return true
        }
        override fun onFling(a: MotionEvent?, b: MotionEvent, vx: Float, vy: Float): Boolean {
            // The velocity is negated because a leftward fling must move the offset rightward.
            scroller.fling(scrollX, scrollY, -vx.toInt(), -vy.toInt(), 0, maxX, 0, maxY)
            postInvalidateOnAnimation(); return true
        }
    })

    var contentOffset: Pt
        get() = Pt(scrollX / App.s, scrollY / App.s)
        set(p) { scroller.forceFinished(true); scrollTo((p.x * App.s).roundToInt(), (p.y * App.s).roundToInt()); clamp() }
    /**
     * Zero when the content fits, so that axis neither scrolls nor intercepts touches.
     */
    private val maxX get() = ((contentSize.width - bounds.width) * App.s).coerceAtLeast(0.0).toInt()
    private val maxY get() = ((contentSize.height - bounds.height) * App.s).coerceAtLeast(0.0).toInt()
    private fun clamp() { scrollTo(scrollX.coerceIn(0, maxX), scrollY.coerceIn(0, maxY)) }
    override fun layoutSubviews() = clamp()

    fun scrollRectToVisible(r: Rect, animated: Boolean) {
        // Scrolls only as far as needed: with offset 0, width 300 and a rect spanning 350–400, x
        // becomes 100; a rect already in view keeps the offset.
        val x = if (r.minX < contentOffset.x) r.minX else if (r.maxX > contentOffset.x + bounds.width) r.maxX - bounds.width else contentOffset.x
        val y = if (r.minY < contentOffset.y) r.minY else if (r.maxY > contentOffset.y + bounds.height) r.maxY - bounds.height else contentOffset.y
        setContentOffset(Pt(x, y), animated)
    }
    fun setContentOffset(p: Pt, animated: Boolean) {
        val tx = (p.x * App.s).toInt().coerceIn(0, maxX); val ty = (p.y * App.s).toInt().coerceIn(0, maxY)
        // Starts a 300 ms scroll that computeScroll advances on each animation frame.
        if (animated) { scroller.startScroll(scrollX, scrollY, tx - scrollX, ty - scrollY, 300); postInvalidateOnAnimation() }
        else scrollTo(tx, ty)
    }
    override fun computeScroll() { if (scroller.computeScrollOffset()) { scrollTo(scroller.currX, scroller.currY); postInvalidateOnAnimation() } }
    /**
     * Clips to the visible window, which begins at the scroll offset in canvas coordinates.
     */
    override fun dispatchDraw(c: Canvas) { c.save(); c.clipRect(scrollX, scrollY, scrollX + width, scrollY + height); super.dispatchDraw(c); c.restore() }

    override fun canScrollHorizontally(direction: Int) = maxX > 0
    override fun canScrollVertically(direction: Int) = maxY > 0

    /** Take over the touch once it moves past the slop along a scrollable axis, and stop the parent from intercepting. */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            // A touch that lands during a fling stops it and is taken as a drag, so that tap never
            // reaches the children.
            MotionEvent.ACTION_DOWN -> { sx = e.x; sy = e.y; dragging = !scroller.isFinished; scroller.forceFinished(true); fling.onTouchEvent(e) }
            MotionEvent.ACTION_MOVE -> if ((maxY > 0 && abs(e.y - sy) > slop) || (maxX > 0 && abs(e.x - sx) > slop)) {
                dragging = true; parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }
    override fun onTouchEvent(e: MotionEvent): Boolean { fling.onTouchEvent(e); return true }
}
