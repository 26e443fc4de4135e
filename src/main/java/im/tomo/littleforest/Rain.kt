/*
 * Every draw call advances a clamped clock, turns accumulated birth credit into new bits, moves
 * each bit and lets `paint` draw it in a canvas state translated, rotated and scaled to that bit.
 * With `stopAfter` set, births end after that many seconds, and the view removes itself once the
 * last bit is gone.
 */
package im.tomo.littleforest

import kotlin.random.Random

// Tiny particle system: bits are born along the top edge at `rate` per second, fall
// under their own gravity and spin, and are dropped once they pass the bottom edge.
// It redraws itself with postInvalidateOnAnimation while it is on.
class Rain(
    private val rate: Double,                     // particles born per second
    private val stopAfter: Double?,               // null = forever
    private val make: () -> Bit,                  // prefab; position is filled in at spawn
    private val paint: (Bit) -> Unit,
) : UIView() {

    /**
     * `a` is an angle in radians, turned into degrees for the canvas; `g` is added to `vy` each
     * second, and `size` scales the drawing evenly.
     */
    class Bit(
        var x: Double, var y: Double, var vx: Double, var vy: Double,
        val g: Double, val size: Double, var a: Double, val spin: Double,
        val kind: Int, val opacity: Double = 1.0,
    )

    var on = true
        set(v) {
            field = v
            isHidden = !v
            if (v) {
                // Zeroing the clock makes the first frame after switching on advance nothing,
                // instead of taking one step as long as the time spent off.
                last = 0
                invalidate()
            } else {
                bits.clear()
            }
        }

    private val bits = ArrayList<Bit>()
    private var last = 0L
    private var born = 0.0
    private var owed = 0.0

    init {
        isUserInteractionEnabled = false
        isAccessibilityElement = false
    }

    override fun draw(rect: Rect) {
        if (!on || rect.width <= 0.0) return

        val now = System.nanoTime()
        // dt is capped at 0.05 s, so a 2 s stall moves bits as if only 50 ms had passed.
        val dt = if (last == 0L) 0.0 else min((now - last) / 1.0e9, 0.05)
        last = now
        born += dt

        val live = stopAfter == null || born < stopAfter
        if (live) {
            // Fractional births carry over: at rate 30 and dt 0.05, owed gains 1.5, so one bit is
            // born and 0.5 waits for the next frame.
            owed += rate * dt
            while (owed >= 1.0) {
                owed -= 1.0
                bits.add(make().also { it.x = Random.nextDouble() * rect.width; it.y = -20.0 })
            }
        }

        // Nothing to draw into without a canvas.
        val ctx = G.c ?: return

        val it = bits.iterator()
        while (it.hasNext()) {
            val p = it.next()
            p.vy += p.g * dt
            p.x += p.vx * dt
            p.y += p.vy * dt
            p.a += p.spin * dt
            if (p.y > rect.height + 30.0) {
                it.remove()
                continue
            }
            ctx.save()
            ctx.translate(p.x.toFloat(), p.y.toFloat())
            ctx.rotate(Math.toDegrees(p.a).toFloat())
            ctx.scale(p.size.toFloat(), p.size.toFloat())
            paint(p)
            ctx.restore()
        }

        if (stopAfter != null && born > stopAfter && bits.isEmpty()) {
            post { removeFromSuperview() }
        } else {
            postInvalidateOnAnimation()
        }
    }

    // Reset the frame clock while off-screen.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        last = 0
    }
}
