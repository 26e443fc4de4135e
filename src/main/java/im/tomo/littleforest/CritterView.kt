/*
 * Draws an avatar from two stacked bitmap layers inside a square container centred in the view.
 * The container bobs up and down and only the eye layer blinks. Both loops start when the view
 * joins a window. Locking paints the art as a tinted silhouette and hides the eyes. cheer and
 * shake add one-off jump and rotation animations to the whole view.
 */
package im.tomo.littleforest

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.animation.AccelerateDecelerateInterpolator

/** 小动物头像：插画加一层单独的眼睛（会眨眼），锁住时画成剪影 */
class CritterView(c: Critter) : UIView() {
    var critter = c
        set(v) { field = v; setNeedsDisplay(); setNeedsLayout() }
    var locked = false
        set(v) {
            field = v; setNeedsDisplay()
            // 锁住时只显示剪影，眼睛藏起来
            eyes.isHidden = v
            // On screen, the idle bob is dropped and started again so that it follows the lock.
            if (window != null) { art.layer.removeAllAnimations(); didMoveToWindow() }
        }

    private val art = UIView()           // 只承载上浮（idle），眨眼只动眼睛图层
    private val pic = DrawView()
    private val eyes = DrawView()
    // 锁住时用的剪影画笔
    private val shade = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        // SRC_IN keeps each pixel's alpha but replaces its colour with ink, so the art becomes a
        // flat shape.
        colorFilter = PorterDuffColorFilter(C.ink.argb, PorterDuff.Mode.SRC_IN); alpha = 71   // .opacity(0.28)
    }

    init {
        isUserInteractionEnabled = false
        addSubview(art)
        art.addSubview(pic)
        art.addSubview(eyes)
        pic.onDraw = { r -> if (locked) drawPicture(critter.art, r, shade) else drawPicture(critter.art, r) }
        eyes.onDraw = { r -> drawPicture(critter.eyes, r) }
        isAccessibilityElement = false
    }

    /**
     * Forwards redraws to both layers so a lock or critter change repaints them.
     */
    override fun setNeedsDisplay() { super.setNeedsDisplay(); pic.setNeedsDisplay(); eyes.setNeedsDisplay() }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val s = min(bounds.width, bounds.height)
        // The art is kept square at the smaller side and centred, so non-square bounds leave
        // margins.
        art.bounds = Rect(0.0, 0.0, s, s); art.center = Pt(bounds.midX, bounds.midY)
        pic.frame = Rect(0.0, 0.0, s, s)
        eyes.frame = Rect(0.0, 0.0, s, s)
        eyes.pivotX = (s * 0.5 * App.s).toFloat()
        // Pivot sits on the eye line, so the blink squashes toward the eyes instead of the top
        // edge; these values go through App.s, unlike the frames.
        eyes.pivotY = (s * critter.eyeY * App.s).toFloat()
    }

    override fun didMoveToWindow() {
        super.didMoveToWindow()
        if (window == null || UIAccessibility.isReduceMotionEnabled) return
        eyes.layer.add(
            Anim("transform.scale.y").apply {
                // The eyes stay open for 94% of the 3.4 s cycle, close to 8% height at 97%, and
                // reopen by the end.
                values = mutableListOf(1, 1, 0.08, 1); keyTimes = mutableListOf(0, 0.94, 0.97, 1)
                duration = 3.4; repeatCount = Double.POSITIVE_INFINITY
            },
            "blink",
        )
        // 锁住时不上浮
        if (!locked) {
            art.layer.add(
                Anim("transform.translation.y").apply {
                    fromValue = 0; toValue = -4; duration = 1.1; autoreverses = true
                    repeatCount = Double.POSITIVE_INFINITY; timing = AccelerateDecelerateInterpolator()
                },
                "idle",
            )
        }
    }

    /** 跳两下再扭一扭 */
    fun cheer() {
        if (UIAccessibility.isReduceMotionEnabled) return
        // Two hops, 36 then 20 upward, with a rotation wiggle of up to 0.12 radians, both over 0.8
        // s.
        layer.add(Anim("transform.translation.y").apply { values = mutableListOf(0, -36, 0, -20, 0); duration = 0.8 }, "jump")
        layer.add(Anim("transform.rotation").apply { values = mutableListOf(0, -0.12, 0.12, -0.08, 0); duration = 0.8 }, "wiggle")
    }
    /** 左右摇一下 */
    fun shake() {
        if (UIAccessibility.isReduceMotionEnabled) return
        layer.add(Anim("transform.rotation").apply { values = mutableListOf(0, -0.1, 0.1, 0); duration = 0.5 }, "wiggle")
    }
}
