/*
 * Shows a number-line quiz: ticks run from lo toward hi in steps of st, and the player taps the
 * tick whose value equals ans. A wrong tap submits false at once. A right tap locks the answer and
 * sends the frog hopping there, either tick by tick from the start value or in one jump from above
 * the line, and submits true when the hop ends. layoutSubviews keeps the frog parked on its
 * current target, and paint draws the line, ticks, labels and, once solved, the arcs of the route.
 */
package im.tomo.littleforest

class LineQuiz(
    q: Question,
    private val lo: Int,
    private val hi: Int,
    private val st: Int,
    private val from: Int?,
    private val ans: Int,
) : QuizView(q) {
    /**
     * Number of intervals, so ticks are indexed 0..n; lo=0, hi=20, st=2 gives n=10 and 11 ticks,
     * and integer division drops any remainder.
     */
    private val n get() = (hi - lo) / st
    /**
     * A 55-unit margin on each side; a width of 665 with n=10 gives a gap of 55.5.
     */
    private val gap get() = (bounds.width - 110.0) / n.d
    val y: Double get() = bounds.midY + 40.0
    private val frogView = DrawView { rect -> frog(rect.mid) }

    init {
        addSubview(frogView)
    }

    fun x(i: Int): Double = 55.0 + i.d * gap
    private val origin get() = from?.let { (it - lo) / st }
    /**
     * A null index is the waiting spot, 160 above the line's centre; a tick index sits 46 above
     * that tick.
     */
    private fun point(i: Int?) = if (i == null) Pt(bounds.midX, y - 160.0) else Pt(x(i), y - 46.0)
    private var tap: Int? = null

    override fun layoutSubviews() {
        super.layoutSubviews()
        val pt = point(tap ?: origin)
        // Running hop animations are cancelled only when the frog's centre is more than 0.01 from
        // the target, and then the frog snaps there.
        if (frogView.center.let { hypot(it.x - pt.x, it.y - pt.y) } > 0.01) frogView.layer.removeAllAnimations()
        frogView.bounds = Rect(0.0, 0.0, 84.0, 84.0)
        frogView.center = pt
    }

    override fun began(p: Pt) {
        // Nearest tick by rounding: x=170 with a gap of 55.5 gives 115/55.5 ≈ 2.07, so index 2.
        val i = ((p.x - 55.0) / gap).rounded().toInt()
        if (i !in 0..n || abs(p.y - y) >= 200.0) return
        // Only a correct tap sets tap, so wrong taps can repeat but nothing counts after the
        // answer is locked.
        if (tap != null) return
        if (lo + st * i != ans) {
            submit(false); return
        }
        tap = i
        val o0 = origin
        // One hop per interval: origin 2 and tap 6 give 4 hops over 0.8 s, and max(1, …) avoids
        // dividing by zero when the tap is on the origin.
        val count = if (o0 == null) 1 else max(1, abs(i - o0))
        val duration = if (o0 == null) 0.32 else 0.2 * count
        val path = if (o0 == null) listOf(point(null), point(i))
        else (0..count).map { point(o0 + (i - o0) * it / count) }
        frogView.hop(path, duration)
        // The result waits for the hop to finish.
        redraw(); submitAfter(true, duration)
    }

    override fun paint(r: Rect) {
        panel(Rect(0.0, y - 220.0, r.width, 340.0).intersection(r))
        seg(Pt(30.0, y), Pt(r.width - 30.0, y), 8.0)
        for (i in 0..n) {
            val v = lo + st * i
            val major = i % 5 == 0 || n <= 10
            seg(Pt(x(i), y - if (major) 16.0 else 10.0), Pt(x(i), y + if (major) 16.0 else 10.0), 5.0)
            // && binds tighter than ||, so the answer value is hidden only among the regular
            // labels; the end ticks, and every tick once solved or with a start value, are always
            // labelled.
            if (solved || from != null || i == 0 || i == n || (if (n > 10) i % 5 == 0 else i % 2 == 0) && v != ans)
                drawText("$v", Pt(x(i), y + 44.0), max(13.0, min(26.0, gap * 0.52)),
                    if (v == ans && solved) Color(0x2E8B3D) else C.ink)
        }
        if (from != null && (solved || tap != null)) {
            var i = (from - lo) / st
            // While only tapped, end equals the start index, so no arc is drawn until solved.
            val end = if (solved) (ans - lo) / st else i
            val d = if (end >= i) 1 else -1
            while (i != end) {
                // Each arc spans one interval, with its control point 90 above the midpoint.
                val apex = (x(i) + x(i + d)) / 2.0
                Curve().apply {
                    move(Pt(x(i), y - 14.0))
                    addQuadCurve(Pt(x(i + d), y - 14.0), Pt(apex, y - 90.0))
                    line(5.0, Color(0x3FA64B))
                }
                i += d
            }
        }
    }

    private fun frog(c: Pt) {
        ell(c.x, c.y + 4.0, 34.0, 28.0).toon(C.green, 4.0)
        for (side in listOf(-1.0, 1.0)) {
            ell(c.x + side * 17.0, c.y - 24.0, 12.0, 12.0).toon(Color.white, 4.0)
            ell(c.x + side * 17.0, c.y - 23.0, 4.0, 5.0).toon(C.ink, 0.0)
        }
        Curve().apply { move(Pt(c.x - 14.0, c.y + 6.0)); addQuadCurve(Pt(c.x + 14.0, c.y + 6.0), Pt(c.x, c.y + 20.0)); line(4.0) }
    }
}
