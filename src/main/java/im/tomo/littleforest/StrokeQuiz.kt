/*
 * Runs a one-stroke quiz in which touches are snapped to puzzle dots and each step to an adjacent
 * dot adds that edge to the used set. The quiz submits true once every edge is used, and false
 * when it dead-ends. A failure locks input through stuck until a delayed reset. paint reads the
 * same state (used, cur, finger, stuck, blink) to draw edges, the drag line and the dots. The hint
 * from helpMore marks the first dot of puzzle.path.
 */
package im.tomo.littleforest

/**
 * 一笔画 — dot-to-dot fill.
 * Every edge of the puzzle must be traced once in a single stroke; reaching a dot
 * with no unused edge left ends the attempt and resets it shortly after.
 */
class StrokeQuiz(q: Question, private val puzzle: StrokePuzzle) : QuizView(q) {

    /**
     * Rebuilt on every access from the current bounds, so hit tests and painting always match the
     * view's size: a 20-point inset all round plus an extra 90-point Insets adjustment.
     */
    private val grid: Grid get() {
        val rect = bounds.insetBy(20.0, 20.0).inset(Insets(0.0, 0.0, 90.0, 0.0))
        return Grid(rect, puzzle.cols, puzzle.rows, 200.0)
    }

    /**
     * Edges traced in the current attempt; reset swaps in a new set rather than clearing this one.
     */
    private var used = mutableSetOf<Edge>()
    /**
     * Dot where the stroke currently ends, or null before the first dot is touched.
     */
    private var cur: Int? = null
    private var finger: Pt? = null
    /**
     * Set on a dead end; makes moved() ignore input until reset clears it.
     */
    private var stuck = false
    /**
     * Never cleared by reset, so the start hint stays once shown.
     */
    private var blink = false

    private val redo by lazy {
        JellyButton(tr("重来", "Restart"), "arrow.counterclockwise",
            Color.white, 24.0, C.ink) { reset() }
    }

    init { addSubview(redo) }

    /**
     * After a solve the finished drawing is kept, so the delayed reset does nothing.
     */
    private fun reset() {
        if (solved) return
        cur = null; used = mutableSetOf(); stuck = false; finger = null
        redraw()
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        // Centred button, 180 wide, whose bottom edge sits 4 points above the view's bottom (maxY
        // - 80 + 76).
        redo.frame = Rect(bounds.midX - 90.0, bounds.maxY - 80.0, 180.0, 76.0)
    }

    override fun helpMore() { blink = true; redraw() }

    override fun showSolved() { redo.isHidden = true; finger = null }

    /**
     * Gathers every dot id that appears in any edge and returns the first whose cell centre is
     * within 0.3 cell of the touch, e.g. within 30 points when the cell is 100; otherwise null.
     */
    private fun dot(at: Pt): Int? = puzzle.edges.map { listOf(it.a, it.b) }.flatten().toMutableSet()
        .firstOrNull {
            val mid = grid.rect(it).mid
            hypot(mid.x - at.x, mid.y - at.y) < grid.cell * 0.3
        }

    /**
     * A touch-down goes through the same path as a drag, so touching a dot starts or extends the
     * stroke at once.
     */
    override fun began(p: Pt) { moved(p) }

    override fun moved(p: Pt) {
        if (stuck) return
        finger = p
        val dot = dot(p)
        // Resting on the current dot changes nothing; only a different dot can add an edge.
        if (dot != null && (cur == null || dot != cur)) {
            cur?.let { c ->
                val e = Edge.of(c, dot)
                // A move to a dot not joined to cur by an unused puzzle edge is ignored, and cur
                // stays put.
                if (e in puzzle.edges && e !in used) {
                    used.insert(e); cur = dot
                    Buzz().selectionChanged()
                    // used holds only distinct puzzle edges, so equal counts mean every edge has
                    // been traced.
                    if (used.count == puzzle.edges.count) { finger = null; submit(true) }
                    else if (puzzle.edges.none { (it.a == dot || it.b == dot) && it !in used }) {
                        stuck = true; finger = null; submit(false)
                        later(1.2) { reset() }
                    }
                }
            } ?: run {
                // The first dot touched just becomes the start; no edge is added.
                cur = dot
            }
        }
        redraw()
    }

    /**
     * Keeps cur and used, so a later touch can continue only along an edge from cur.
     */
    override fun ended(p: Pt) { finger = null; redraw() }

    override fun paint(r: Rect) {
        val g = grid
        panel(g.frame.insetBy(-6.0, -6.0))
        // Used edges get a 20-wide underlay and a 13-wide line that is red when stuck, green when
        // solved, otherwise blue; unused edges are 12 wide.
        for (e in puzzle.edges) {
            val c = Curve(); c.move(g.rect(e.a).mid); c.addLine(g.rect(e.b).mid)
            if (e in used) {
                c.line(20.0)
                c.line(13.0, if (stuck) C.red
                    else if (solved) C.green else C.blue)
            } else c.line(12.0, Color(0xE0CDB5))
        }
        val c0 = cur
        val f = finger
        // Drag line from the current dot to the finger, hidden after a solve.
        if (c0 != null && f != null && !solved) {
            val c = Curve(); c.move(g.rect(c0).mid); c.addLine(f)
            c.line(8.0, Color(0x4DB5F2, 0.5))
        }
        for (id in puzzle.edges.map { listOf(it.a, it.b) }.flatten().toMutableSet()) {
            val mid = g.rect(id).mid
            // Dot radius is 0.16 cell, capped at 24; the current dot is drawn 1.3 times larger.
            val r = min(24.0, g.cell * 0.16)
            val rr = if (id == cur) r * 1.3 else r
            ell(mid.x, mid.y, rr, rr).toon(
                when {
                    // Yellow for the current dot wins over the pink hint, because when checks it
                    // first.
                    id == cur -> C.yellow
                    blink && id == puzzle.path[0] -> C.pink
                    else -> Color.white
                }, 4.0)
            if (blink && id == puzzle.path[0])
                drawSymbol("star.fill", mid, r * 0.8, C.red)
        }
    }
}
