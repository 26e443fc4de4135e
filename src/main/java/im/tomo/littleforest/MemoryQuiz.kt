/*
 * Plays a memory quiz on an n-by-n grid. Once the view is in a window, show() lights the puzzle's
 * cells, one at a time if ordered or all together otherwise, and then starts accepting taps. Each
 * show bumps run, so timers left over from an older replay do nothing. began() checks each tap
 * against the cells and submits true once all are found, or false on the first wrong cell. paint()
 * draws lit cells with a face and, in ordered mode, the number of the tap that found each one.
 */
package im.tomo.littleforest

class MemoryQuiz(q: Question, private val m: MemoryPuzzle) : QuizView(q) {
    /**
     * Replay generation counter. The callbacks scheduled by step compare it to drop stale replays.
     */
    private var run = 0
    private var lit: MutableSet<Int> = mutableSetOf()
    private var got: MutableList<Int> = mutableListOf()
    private var bad: Int? = null
    /**
     * True while the pattern plays; began ignores taps during that time.
     */
    private var showing = true

    private val grid get() = Grid(bounds.insetBy(30.0, 48.0), m.n, m.n, 170.0)

    override fun didMoveToWindow() {
        super.didMoveToWindow()
        if (window != null) later(1.4) { show() }
    }

    private fun show() {
        if (solved) return
        val r = ++run
        showing = true
        got = mutableListOf(); bad = null; lit = mutableSetOf()
        redraw()
        var t = 0.3
        // Runs block after the accumulated delay, unless a newer run has started meanwhile.
        fun step(delay: Double, block: () -> Unit) { t += delay; later(t) { if (run == r) { block(); redraw() } } }
        if (m.ordered) for (c in m.cells) {
            step(0.25) { lit = mutableSetOf(c) }
            step(0.65) { lit = mutableSetOf() }
        } else {
            step(0.0) { lit = m.cells.toMutableSet() }
            // Unordered mode keeps the pattern lit for 0.25 per cell plus 1.4, so 4 cells stay lit
            // for 2.4.
            step(m.cells.count.d * 0.25 + 1.4) { lit = mutableSetOf() }
        }
        // Taps are accepted only after this last step clears showing.
        step(0.1) { showing = false }
    }

    override fun nudge() { if (!showing) show() }
    /**
     * Sets showing at once, so taps stay blocked until the replay starts 1.3 later.
     */
    override fun showHint() { showing = true; later(1.3) { show() } }

    override fun began(p: Pt) {
        if (showing) return
        val c = grid.hit(p) ?: return
        // A repeated tap on a found cell is ignored rather than counted as wrong.
        if (got.contains(c)) return
        // Ordered mode expects the cell at index got.count next. Unordered mode accepts any target
        // cell.
        val correct = if (m.ordered) m.cells[got.count] == c else m.cells.contains(c)
        if (correct) {
            got.append(c); lit.insert(c)
            if (got.count == m.cells.count) submit(true)
        } else { bad = c; submit(false) }
        redraw()
    }

    override fun paint(r: Rect) {
        val g = grid
        panel(g.frame.insetBy(-20.0, -20.0), Color(0x3C4A7A))
        for (i in 0 until m.n * m.n) {
            val rc = g.rect(i).insetBy(7.0, 7.0)
            val lit_ = lit.contains(i)
            Curve(roundedRect = rc, cornerRadius = 24.0).toon(
                when {
                    bad == i -> C.red
                    lit_ -> Color(0xFFF0A0)
                    else -> Color(0x5E6FA8)
                }, 3.0)
            if (lit_) {
                val d = rc.width / 100
                ell(rc.midX, rc.midY, 34 * d, 34 * d).toon(Color(0xFFDD55), 0.0)
                for (s in listOf(-1.0, 1.0)) ell(rc.midX + s * 20 * d, rc.midY - 12 * d, 15 * d, 10 * d).toon(Color(0xE7F6FF), 2.4)
                ell(rc.midX, rc.midY + 4 * d, 13 * d, 20 * d).toon(Color(0x8B5A3C), 2.6)
                ell(rc.midX, rc.midY + 14 * d, 10 * d, 10 * d).toon(C.yellow, 2.4)
                if (m.ordered) {
                    // The label is 1-based from the cell's position in got, so the first cell
                    // found shows 1.
                    val orderIdx = got.firstIndex(i)
                    if (orderIdx != null) drawText("${orderIdx + 1}", Pt(rc.maxX - 18 * d, rc.minY + 18 * d), 26 * d)
                }
            }
        }
        if (showing && !solved) drawText(tr("仔细看", "Watch"), Pt(r.midX, max(14.0, g.frame.minY - 36.0)), 24.0)
    }
}
