/*
 * Runs a line-copying puzzle on two 5×5 dot boards: the first shows the target in red, and drags
 * between dots on the second add blue segments. A drag counts only if it starts and ends on a dot,
 * as snapped by near. check passes when the drawn segments, normalized by Hands.segments, equal
 * the target's.
 */
package im.tomo.littleforest

/** Copy the red shape of the first 5×5 dot board onto the second by drawing lines between dots. */
class DotsQuiz(q: Question, p: List<Pt>) : HandQuiz(q) {
    private val p = p.cp()
    private val goal = Hands.segments(Hands.closed(p))
    private var lines = mutableListOf<Pair<Pt,Pt>>()
    private var from: Pt? = null
    private var tip = Pt.zero

    init { hasRedo = true }
    override fun check() = Hands.segments(lines) == goal
    override fun reset() { lines = mutableListOf() }
    /**
     * Board side: the boards sit side by side when wide and stacked otherwise, each fitting half
     * the long axis minus the gap.
     */
    private val s get() = if (wide) min(area.height, area.width / 2.0 - 20) else min(area.width, area.height / 2.0 - 10)
    private fun board(i: Int) = if (wide) Rect(area.midX + if (i == 0) -s - 14.0 else 14.0, area.midY - s / 2, s, s)
        else Rect(area.midX - s / 2, area.midY + if (i == 0) -s - 8.0 else 8.0, s, s)
    /**
     * Grid coordinates 0–4 map to 0.14s through 0.86s of the board, spaced 0.18s apart.
     */
    fun at(q: Pt, i: Int): Pt { val b = board(i); return Pt(b.minX + s * (0.14 + q.x * 0.18), b.minY + s * (0.14 + q.y * 0.18)) }
    private fun near(q: Pt): Pt? {
        for (i in 0 until 5) for (j in 0 until 5) { val p = Pt(i.d, j.d)
            // The hit radius of 0.085s is under half the 0.18s spacing, so at most one dot can
            // match.
            if (dist(at(p, 1), q) < s * 0.085) return p }; return null
    }
    override fun began(p: Pt) { from = near(p); tip = p; if (from != null) { Sfx.play(Sfx.Sound.tap); redraw() } }
    override fun moved(p: Pt) { if (from != null) { tip = p; redraw() } }
    /**
     * The finally clears the drag and redraws even on the early returns.
     */
    override fun ended(p: Pt) { try {
        if (solved) return; val f = from ?: return; val t = near(p)
        // A drag that ends on its own start dot adds nothing.
        if (t != null && f != t) { lines.append(f to t); Sfx.play(Sfx.Sound.place) }
    } finally { from = null; redraw() } }
    override fun paint(r: Rect) {
        for (i in 0 until 2) panel(board(i), if (i == 0) Color(0xFFF3B8) else C.cream)
        // Each segment is drawn twice, a wide default stroke and then a narrower colored one,
        // which gives it an outline.
        fun d(q: DotsQuiz, a: List<Pair<Pt,Pt>>, i: Int, col: Color) { a.forEach { (u,v) -> seg(q.at(u, i), q.at(v, i), 13.0); seg(q.at(u, i), q.at(v, i), 8.0, col) } }
        d(this, Hands.closed(p), 0, C.red); d(this, lines, 1, C.blue)
        from?.let { seg(at(it, 1), tip, 8.0, C.blue) }
        for (i in 0 until 2) for (x in 0 until 5) for (y in 0 until 5) {
            val q = at(Pt(x.d, y.d), i); ell(q.x, q.y, 8.0, 8.0).toon(Color.white, 3.0) }
    }
}
