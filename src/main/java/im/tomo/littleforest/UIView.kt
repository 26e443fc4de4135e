/*
 * Wraps an Android ViewGroup in a UIKit-like geometry and drawing model measured in points. Each
 * view stores its center and bounds size in points. Frame, bounds and center all go through put(),
 * which converts them to pixels with App.s and lays out the native view at once. Transform and
 * opacity are stored as targets and pushed to the native translation, scale, rotation and alpha by
 * pose(). This happens either immediately or at each animation step when the value is set inside a
 * UIView.animate block. On native layout, layoutSubviews() runs first, and then each UIView child
 * is re-placed from its stored geometry.
 */
package im.tomo.littleforest

import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import kotlin.math.roundToInt

// UIView: a UIKit-style positioned box built directly on a native ViewGroup. Subviews are real
// children; layout is a calculation done in layoutSubviews().
open class UIView : ViewGroup(App.act) {
    val layer = Layer(this)
    var isUserInteractionEnabled = true
    var backgroundColor: Color? = null
        set(value) { field = value; restyle() }
    var isAccessibilityElement = false
        set(value) {
            field = value
            importantForAccessibility =
                if (value) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

    init { setWillNotDraw(false); clipChildren = false; clipToPadding = false
        isMotionEventSplittingEnabled = false   // iOS-style: one touch sequence owned by one view
    }

    // UIKit rect/properties/flags.
    var frame: Rect
        get() = Rect(centerX - boundsWidth / 2, centerY - boundsHeight / 2, boundsWidth, boundsHeight)
        set(value) {
            // Negative sizes clamp to zero, and the stored center is the frame's midpoint: frame
            // (10, 20, 30, -4) stores center (25, 20) with size 30 x 0.
            val w = maxOf(0.0, value.width); val h = maxOf(0.0, value.height)
            put(value.x + w / 2, value.y + h / 2, w, h)
        }
    var bounds: Rect
        get() = Rect(0.0, 0.0, boundsWidth, boundsHeight)
        set(value) = put(centerX, centerY, value.width, value.height)
    var center: Pt
        get() = Pt(centerX, centerY)
        set(value) = put(value.x, value.y, boundsWidth, boundsHeight)

    /**
     * Every geometry change comes through here. Inside an animation block, a change of center is
     * reported to the running animation before the new values are stored. It is passed as the
     * offset from the new position back to the old one, including the anchor offset.
     */
    private fun put(x: Double, y: Double, w: Double, h: Double) {
        UIAnimation.now?.let { if (x != centerX || y != centerY) it.moved(this, centerX + ax - x, centerY + ay - y) }
        val resized = w != boundsWidth || h != boundsHeight
        centerX = x; centerY = y; boundsWidth = w; boundsHeight = h
        place()
        if (resized) invalidate()       // redraw only when the size changed
    }
    /**
     * Left and top are rounded once and width and height separately, so a view's pixel size does
     * not jitter with its position: center 10.3, width 20 at scale 2 gives left round(0.6) = 1 and
     * right 1 + 40 = 41.
     */
    private fun place() {
        val s = App.s
        val l = ((centerX - boundsWidth / 2) * s).roundToInt()
        val t = ((centerY - boundsHeight / 2) * s).roundToInt()
        settle(l, t, l + (boundsWidth * s).roundToInt(), t + (boundsHeight * s).roundToInt())
    }
    private fun settle(l: Int, t: Int, r: Int, b: Int) {
        // Re-measure only when a layout was requested; the measure specs are the exact size
        // that layout() then applies.
        if (isLayoutRequested) measure(
            MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY))
        // When the rect changed or a layout is pending, layout() calls onLayout, which runs
        // layoutSubviews() and places this view's own children.
        layout(l, t, r, b)
    }
    /**
     * Used for a view without a UIView parent: it sets the point geometry from the pixel size the
     * parent gave. It does not call place(), because the native layout is already in progress.
     */
    internal fun rootSize(w: Int, h: Int) {
        boundsWidth = w.toDouble() / App.s; boundsHeight = h.toDouble() / App.s
        centerX = boundsWidth / 2; centerY = boundsHeight / 2
    }

    // Layer-level offset, scale, rotation and opacity, composed with the transform in pose().
    internal var lx = 0.0; internal var ly = 0.0; internal var lsx = 1.0; internal var lsy = 1.0
    internal var lr = 0.0; internal var lop = 1.0
    /**
     * The transform currently displayed; it differs from transform while an animation is
     * interpolating toward the target.
     */
    private var shown = Xf.identity

    var transform: Xf = Xf.identity
        set(value) {
            val anim = UIAnimation.now
            val from = field
            field = value
            // The backing field already holds the target, so reading transform mid-animation
            // returns the end value. The animation callback receives a progress t and shows the
            // mix between the old and new transform.
            if (anim != null && from != value) anim.value { t -> shown = mixXf(from, value, t); pose() }
            else { shown = value; pose() }
        }

    private var shownAlpha = 1.0
    var opacity = 1.0
        set(value) {
            val anim = UIAnimation.now
            val from = field
            field = value
            // Only interpolated values are clamped to 0..1; a direct assignment passes through
            // unchanged and pose() multiplies it by the layer opacity.
            if (anim != null && from != value) anim.value { t -> shownAlpha = (from + (value - from) * t).coerceIn(0.0, 1.0); pose() }
            else { shownAlpha = value; pose() }
        }

    /**
     * Composes the shown transform with the anchor offset and the layer values. Translations add
     * and are converted to pixels, scales multiply, radian rotations add before conversion to
     * degrees, and alpha multiplies.
     */
    internal fun pose() {
        val s = App.s
        translationX = ((shown.tx + ax + lx) * s).toFloat()
        translationY = ((shown.ty + ay + ly) * s).toFloat()
        scaleX = (shown.sx * lsx).toFloat()
        scaleY = (shown.sy * lsy).toFloat()
        rotation = Math.toDegrees(shown.rot + lr).toFloat()
        alpha = (shownAlpha * lop).toFloat()
    }

    /**
     * Hidden uses INVISIBLE, so the view keeps its place in layout; any visibility other than
     * VISIBLE reads as hidden, and the setter skips redundant writes.
     */
    var isHidden: Boolean
        get() = visibility != View.VISIBLE
        set(value) { val v = if (value) View.INVISIBLE else View.VISIBLE; if (visibility != v) visibility = v }
    var clipsToBounds: Boolean
        get() = layer.masksToBounds
        set(value) { layer.masksToBounds = value }

    // Anchor offset, added to the translation and to animated moves.
    internal var ax = 0.0
    internal var ay = 0.0

    /**
     * Rebuilds the background drawable with the layer corner radius converted to pixels; with no
     * background color the existing background is left as it is. A rounded clipping outline is
     * installed only while masksToBounds is set.
     */
    internal fun restyle() {
        val r = layer.cornerRadius
        backgroundColor?.let {
            background = GradientDrawable().apply { setColor(it.argb); cornerRadius = (r * App.s).toFloat() }
        }
        if (layer.masksToBounds) {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The outline reads the corner radius when the system requests it, not when
                    // restyle() ran.
                    outline.setRoundRect(0, 0, view.width, view.height, (layer.cornerRadius * App.s).toFloat())
                }
            }
            clipToOutline = true
        } else clipToOutline = false
    }

    // UIKit-style accessibility properties.
    var accessibilityLabel: String?
        get() = contentDescription?.toString()
        set(value) { contentDescription = value; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES }
    var accessibilityValue: String? = null // stateDescription is 30+
        set(value) { field = value; if (Build.VERSION.SDK_INT >= 30) stateDescription = value }

    // UIKit hierarchy surface.
    fun addSubview(v: View) { (v.parent as? ViewGroup)?.removeView(v); addView(v) }
    /**
     * Detaching from a previous parent first keeps addView from rejecting a child that still has
     * one. The new view goes one index past aboveSubview, so it is drawn just above it.
     */
    fun insertSubview(v: View, aboveSubview: View) { (v.parent as? ViewGroup)?.removeView(v); addView(v, indexOfChild(aboveSubview) + 1) }
    fun bringSubviewToFront(v: View) { bringChildToFront(v); invalidate() }
    fun removeFromSuperview() { (parent as? ViewGroup)?.removeView(this) }
    /**
     * A fresh list holding only the UIView children; other native children are skipped.
     */
    val subviews: List<UIView>
        get() = (0 until childCount).mapNotNull { getChildAt(it) as? UIView }.toMutableList()
    val superview get() = parent as? UIView
    val window: UIView? get() = if (isAttachedToWindow) this else null
    // Full-screen views inset their content by the display cutout (UIKit safeAreaInsets).
    val safeAreaInsets get() = Nav.safe
    fun convert(p: Pt, to: UIView): Pt {   // UIKit convertPoint: via a shared window frame
        // Both window locations are in pixels, and their difference divided by App.s shifts the
        // point: origins 200 and 100 pixels apart at scale 2 add 50 points to x.
        val a = IntArray(2); val b = IntArray(2)
        getLocationInWindow(a); to.getLocationInWindow(b)
        return Pt(p.x + (a[0] - b[0]) / App.s, p.y + (a[1] - b[1]) / App.s)
    }

    // Custom drawing + layout (virtual hooks the subclasses override)
    open fun draw(rect: Rect) {}
    open fun setNeedsDisplay() { invalidate() }
    fun setNeedsLayout() { requestLayout() }
    open fun layoutSubviews() {}
    // UIKit contract: lay out self and subtree, synchronously
    fun layoutIfNeeded() {
        // With a pending layout, the view is re-settled at its current pixel rect, which lays out
        // its subtree through onLayout. Otherwise the call is passed down to each UIView child.
        if (isLayoutRequested) place2() else (subviews).forEach { it.layoutIfNeeded() }
    }
    private fun place2() {
        settle(left, top, right, bottom)   // settle() already measures when layout was requested
    }
    private var boundsWidth = 0.0
    private var boundsHeight = 0.0
    private var centerX = 0.0
    private var centerY = 0.0

    override fun onDraw(canvas: Canvas) {
        canvas.save(); canvas.scale(App.s, App.s)   // point space, exactly like UIKit
        // The previous drawing canvas is restored in finally, so nested or throwing draw() calls
        // leave G.c as it was.
        val was = G.c; G.c = canvas
        try { draw(bounds) } finally { G.c = was }
        canvas.restore()
    }
    /**
     * Returning false lets the system apply alpha per drawing call instead of through an offscreen
     * layer.
     */
    override fun hasOverlappingRendering() = false
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (parent !is UIView) rootSize(r - l, b - t)   // the root takes its size from its parent
        layoutSubviews()
        // Every UIView child is re-placed from its stored point geometry after layoutSubviews();
        // non-UIView children are not positioned here.
        for (i in 0 until childCount) (getChildAt(i) as? UIView)?.place()
    }
    override fun onAttachedToWindow() { super.onAttachedToWindow(); didMoveToWindow() }
    /**
     * Running layer animations are dropped once the view leaves the window.
     */
    override fun onDetachedFromWindow() { super.onDetachedFromWindow(); layer.removeAllAnimations() }
    open fun didMoveToWindow() {}

    // Touch hooks for subclasses, in view-local points
    open fun touchBegan(p: Pt) {}
    open fun touchMoved(p: Pt) {}
    open fun touchEnded(p: Pt) {}
    open val wantsTouch: Boolean get() = false
    /**
     * A disabled or hidden view rejects the whole event stream, so neither it nor its children
     * receive touches.
     */
    override fun dispatchTouchEvent(e: MotionEvent): Boolean = isUserInteractionEnabled && !isHidden && super.dispatchTouchEvent(e)
    @android.annotation.SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Returning true for ACTION_DOWN claims the gesture, so the following moves and the up
        // arrive here. Other actions, such as extra pointers, are consumed without a hook.
        if (!wantsTouch) return false
        val p = Pt(e.x.toDouble() / App.s, e.y.toDouble() / App.s)   // view-local points, UIKit coords
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchBegan(p)
            MotionEvent.ACTION_MOVE -> touchMoved(p)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchEnded(p)
        }
        return true
    }

    companion object {
        // UIKit-style UIView.animate(...); initialSpringVelocity is not used.
        fun animate(
            withDuration: Double, delay: Double = 0.0,
            usingSpringWithDamping: Double? = null, initialSpringVelocity: Double = 0.0,
            completion: ((Boolean) -> Unit)? = null, animations: () -> Unit,
        ) {
            UIAnimation(withDuration, delay, usingSpringWithDamping, completion).start(animations)
        }
    }
}
