/*
 * Draws falling snow over the screen and keeps animating by asking for another frame at the end of
 * each draw while it is on. Each frame moves the flakes by elapsed time, adds new flakes of each
 * kind at a steady average rate, and drops flakes that have passed the bottom or right edge.
 * Switching on or off clears all flakes and timing state, so the next draw starts fresh by filling
 * the whole view.
 */
package im.tomo.littleforest

import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.PI
import kotlin.random.Random

/** Falling snow flakes. */
internal class SnowView : UIView() {
    /**
     * rate is flakes added per second, speed is the base fall speed in view units per second, and
     * art indexes the bitmaps SnowArt returns.
     */
    private class Kind(val rate: Double, val speed: Double, val scale: Double, val alpha: Double, val art: Int)
    private class Flake(var x: Double, var y: Double, var vx: Double, val vy: Double, val art: Int,
                        val size: Double, val alpha: Int, var turn: Double, val spin: Double)

    var on = false
        set(v) {
            if (field == v) return
            field = v
            isHidden = !v
            flakes.clear()
            owed.fill(0.0)
            // Zeroing last makes the next draw fill the view again instead of stepping from an old
            // time.
            last = 0L
            if (v) invalidate()
        }

    private val kinds = listOf(
        Kind(8.0, 70.0, 0.20, 0.9, 0),
        Kind(1.6, 46.0, 0.20, 0.95, 2),
        Kind(0.7, 34.0, 0.28, 0.9, 3),
        Kind(0.4, 26.0, 0.90, 0.30, 1),
    )
    private val flakes = ArrayList<Flake>()
    private val owed = DoubleArray(kinds.size)
    private var last = 0L
    private val pen = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    init {
        isUserInteractionEnabled = false
        isAccessibilityElement = false
        isHidden = true
    }

    private fun make(k: Kind, width: Double, y: Double): Flake {
        val a = Random.Default.nextDouble(-0.35, 0.35)
        // The direction stays within 0.35 radians of straight down and the speed varies by up to
        // 40%, so kind 0 (speed 70) falls at 42 to 98 units per second.
        val v = k.speed * (1.0 + Random.Default.nextDouble(-0.4, 0.4))
        // The base size is 24 for art 0 and 1 and 56 otherwise, so kind 0 flakes are 4.8 ×
        // 0.5–1.5, i.e. 2.4 to 7.2; alpha is clamped to 0.1–1 before being scaled to 0–255.
        return Flake(Random.Default.nextDouble(-0.2 * width, width), y,
            v * sin(a), v * cos(a), k.art,
            (if (k.art < 2) 24.0 else 56.0) * k.scale * (1.0 + Random.Default.nextDouble(-0.5, 0.5)),
            ((k.alpha + Random.Default.nextDouble(-0.3, 0.3)).coerceIn(0.1, 1.0) * 255).toInt(),
            Random.Default.nextDouble(0.0, 2 * PI), Random.Default.nextDouble(-0.3, 0.9))
    }

    override fun draw(rect: Rect) {
        if (!on || rect.width <= 0) return
        val c = G.c ?: return
        val now = System.nanoTime()
        // Cap the step so a long frame gap doesn't jump the flakes.
        val dt = if (last == 0L) 0.0 else min((now - last) / 1e9, 0.05)
        // On the first frame, each kind gets rate × travel ÷ speed flakes, about as many as a
        // steady fall would show: 8 × 700 ÷ 70 = 80 for kind 0 in a view 680 high.
        if (last == 0L) for (k in kinds) repeat(
            (k.rate * (rect.height + 20) / k.speed).toInt()
        ) { flakes.add(make(k, rect.width, Random.Default.nextDouble(-20.0, rect.height))) }
        last = now

        for ((i, k) in kinds.withIndex()) {
            // owed carries the fractional remainder from frame to frame, so at 0.4 per second a
            // flake still appears about every 2.5 s, even though each step is at most 0.05 s.
            owed[i] += k.rate * dt
            while (owed[i] >= 1) { owed[i] -= 1; flakes.add(make(k, rect.width, -20.0)) }
        }
        val art = SnowArt.get(max(1, ceil(App.s.toDouble()).toInt()))
        val it = flakes.iterator()
        while (it.hasNext()) {
            val f = it.next()
            f.vx = min(f.vx + 4.0 * dt, 40.0) // drifts sideways a little faster each frame
            f.x += f.vx * dt
            f.y += f.vy * dt
            f.turn += f.spin * dt
            // Flakes are removed only past the bottom or the right edge; vy is always positive, so
            // flakes drifting left still fall out at the bottom.
            if (f.y > rect.height + 30 || f.x > rect.width + 60) { it.remove(); continue }
            val half = f.size / 2
            box.set(-half.toFloat(), -half.toFloat(), half.toFloat(), half.toFloat())
            pen.alpha = f.alpha
            c.save(); c.translate(f.x.toFloat(), f.y.toFloat())
            c.rotate(Math.toDegrees(f.turn).toFloat())
            c.drawBitmap(art[f.art], null, box, pen)
            c.restore()
        }
        postInvalidateOnAnimation()
    }
    private val box = RectF()
}
