/*
 * A tracing quiz. Each stroke is resampled through Strokes::sample into points on a unit square,
 * and at maps those points into a centred square of side k. Touches feed step, where s is the
 * current stroke and i the next point to reach. Finishing the last stroke submits a correct
 * answer. paint reads the same s and i to draw progress and the guide marker.
 */
package im.tomo.littleforest

class TraceQuiz(q: Question, strokes: List<List<Pt>>) : QuizView(q) {
    private val pts = strokes.map(Strokes::sample)
    private var s = 0
    private var i = 0
    private var last: Pt = Pt.zero
    /**
     * This is the square's side: the smallest of a width limit, a height limit and 520. For
     * example, with bounds of 800x600 it is min(514.3, 510, 520) = 510.
     */
    private val k: Double get() = min((bounds.width - 80) / 1.4, bounds.height - 90, 520.0)
    /**
     * The unit point 0.5 lands on the view centre, so x=0 maps to midX - k/2.
     */
    private fun at(p: Pt) = Pt(bounds.midX + (p.x - 0.5) * k, bounds.midY + (p.y - 0.5) * k)

    override fun began(p: Pt) { last = p; step(p) }

    override fun moved(p: Pt) {
        val a = last
        // Splits the move into pieces of about 8 units, with at least one piece, so fast swipes
        // cannot jump past points. A move of 20 gives n=2, which steps the midpoint and then p.
        val n = max(1, (dist(a, p) / 8).toInt())
        last = p
        for (j in 1..n) {
            val d = j.toDouble() / n
            step(Pt(a.x + (p.x - a.x) * d, a.y + (p.y - a.y) * d))
        }
    }

    private fun step(p: Pt) {
        if (solved || s >= pts.size) return
        // The hit radius is 8.5% of the square's side.
        val th = k * 0.085
        var advanced = false
        while (i < pts[s].size) {
            // Checks up to three points ahead, farthest first, so the finger may skip one or two
            // points. The loop keeps advancing while hits continue.
            val hit = ((i until min(i + 3, pts[s].size)).reversed())
                .firstOrNull { dist(p, at(pts[s][it])) < th }
            if (hit == null) break
            i = hit + 1
            advanced = true
        }
        // Nothing is redrawn unless the finger reached a new point.
        if (!advanced) return
        if (i >= pts[s].size) {
            s++
            i = 0
            Sfx.play(Sfx.Sound.place)
        }
        redraw()
        if (s == pts.size) submit(true)
    }

    override fun paint(r: Rect) {
        panel(Rect(r.midX - k * 0.5 - 130, r.midY - k / 2 - 45, k + 260, k + 90).intersection(r))
        val wd = k * 0.13
        for (st in pts) paintPath(st).line(wd + 6, Color(0xD9C9AE))
        for (st in pts) {
            paintPath(st).line(wd, Color(0xFFFFFF))
            val c = paintPath(st)
            c.setLineDash(mutableListOf(3.0, 14.0), 2, 0.0)
            c.line(4.0, Color(0xC9B798))
        }
        for ((idx, st) in pts.withIndex()) {
            if (idx > s) continue
            // Strokes before s are drawn whole, and the current stroke only up to point i.
            val done = if (idx < s) st else st.take(i)
            if (done.size > 1) paintPath(done).line(wd * 0.8, C.red)
        }
        if (s >= pts.size) return
        val cur = at(pts[s][min(i, pts[s].size - 1)])
        ell(cur.x, cur.y, wd * 0.55, wd * 0.55).toon(C.green, 4.0)
        val ahead = at(pts[s][min(i + 4, pts[s].size - 1)])
        // The arrow is drawn only while a later point exists, so it is not drawn at the stroke's
        // last point.
        if (min(i + 4, pts[s].size - 1) > i) {
            val a = atan2(ahead.y - cur.y, ahead.x - cur.x)
            val len = wd * 0.3
            val tip = (cur.x + cos(a) * len) to (cur.y + sin(a) * len)
            // The two base corners sit 2.3 radians to each side of the heading.
            val b1 = (cur.x + cos(a + 2.3) * len) to (cur.y + sin(a + 2.3) * len)
            val b2 = (cur.x + cos(a - 2.3) * len) to (cur.y + sin(a - 2.3) * len)
            poly(mutableListOf(tip, b1, b2)).toon(Color.white, 2.0)
        }
    }

    private fun paintPath(st: List<Pt>): Curve {
        val c = Curve()
        for ((idx, p) in st.withIndex()) {
            val a = at(p)
            if (idx == 0) c.move(a) else c.addLine(a)
        }
        return c
    }
}
