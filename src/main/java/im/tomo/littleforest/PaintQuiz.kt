/*
 * Tap-to-toggle pie quiz: began maps a tap inside the circle to a sector and flips it in the
 * painted set, paint fills painted sectors red, and check compares the painted count to k.
 */
package im.tomo.littleforest

/** Quiz where the player taps sectors of a circle to paint exactly `k` of the `n` sectors. */
class PaintQuiz(q: Question, private val k: Int, private val n: Int) : HandQuiz(q) {
    /** Indices in [0, n) of the painted sectors. */
    private var on = mutableSetOf<Int>()

    /** The win condition. */
    override fun check() = on.count == k

    val r: Double get() = min(area.width, area.height) / 2.0 - 12.0

    override fun began(p: Pt) {
        if (dist(p, area.mid) >= r) return
        // The angle is measured from twelve o'clock: a tap straight above the centre gives -π/2 +
        // π/2 = 0, so it lands in sector 0.
        val d = atan2(p.y - area.midY, p.x - area.midX) + Math.PI / 2.0
        val x = min(n - 1, ((if (d < 0) d + 2.0 * Math.PI else d) / (2.0 * Math.PI) * n.d).toInt())
        if (!on.remove(x))on.insert(x); Sfx.play(Sfx.Sound.pop); redraw()
    }

    override fun paint(r: Rect) {
        for (i in 0 until n) {
            val curve = Curve()
            val d = i.d * 2.0 * Math.PI / n.d - Math.PI / 2
            curve.move(area.mid)
            curve.addArc(area.mid, this.r, d, d + 2.0 * Math.PI / n.d, true)
            curve.close()
            curve.toon(if (i in on) C.red else Color(0xFFF3D6), 5.0)
        }
    }
}
