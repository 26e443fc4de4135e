/*
 * Runs a puzzle in which four shuffled square pieces are dragged from their home cells onto a 2×2
 * board. A touch picks a piece up in began, moved makes it follow the finger, and ended either
 * places it or submits a wrong answer. The done set, held piece and finger position drive paint,
 * which redraws the board, ghost slots, waiting pieces and the dragged piece on top. The board
 * sits on the left in wide layouts and at the top otherwise.
 */
package im.tomo.littleforest

class CutQuiz(q: Question, p: List<List<Pt>>) : QuizView(q) {
    /**
     * Maps order to piece: a piece's home cell is its position in this shuffled list.
     */
    private val homes = mutableListOf(0, 1, 2, 3).shuffled()
    private var done = mutableSetOf<Int>()
    private var held: Int? = null
    private var pos = Pt.zero
    private val path = cp(p)

    private val k: Double
        get() = if (wide) min(bounds.height - 20.0, bounds.width * 0.48) else min(bounds.width - 40.0, bounds.height * 0.54)
    private val board: Rect
        get() = if (wide) Rect(bounds.width * 0.04, bounds.midY - k / 2.0, k, k)
                else Rect(bounds.midX - k / 2.0, 10.0, k, k)

    fun slot(i: Int): Rect {
        // Piece i goes to column i % 2 and row i / 2, so slot 3 is the lower-right quarter.
        return Rect(board.minX + (i % 2).d * k / 2.0, board.minY + (i / 2).d * k / 2.0, k / 2.0, k / 2.0)
    }

    fun home(i: Int): Rect {
        val g = Grid(
            if (wide) Rect(board.maxX + 30, 0.0, bounds.width - board.maxX - 30.0, bounds.height)
            else Rect(0.0, board.maxY + 16.0, bounds.width, bounds.height - board.maxY - 16.0),
            if (wide) 2 else 4, if (wide) 2 else 1, k / 2.0 + 24.0
        )
        val r = g.rect(homes.firstIndex(of = i)!!)
        // The piece is shrunk by a 16-unit margin if its cell is narrower than k/2, then centred
        // in the cell.
        val s = min(k / 2.0, r.width - 16.0)
        return Rect(r.midX - s / 2.0, r.midY - s / 2.0, s, s)
    }

    override fun began(p: Pt) {
        // Picks the first unplaced piece under the touch; if there is none, nothing changes.
        held = (0 until 4).firstOrNull { it !in done && home(it).contains(p) } ?: return
        pos = p; Sfx.play(Sfx.Sound.tap); redraw()
    }

    override fun moved(p: Pt) {
        if (held == null) return
        pos = p; redraw()
    }

    override fun ended(p: Pt) {
        val i = held ?: return
        held = null
        try {
            // A return inside try still runs the finally block, so the view redraws on every
            // release.
            if (solved) return
            // Dropping outside every slot only sends the piece back home; a wrong slot submits a
            // failed answer.
            val slot = (0 until 4).firstOrNull { slot(it).contains(p) }
            if (slot != null) {
                if (slot == i) {
                    done.insert(i)
                    Sfx.play(Sfx.Sound.place)
                    if (done.count == 4) submit(true)
                } else submit(false)
            }
        } finally { redraw() }
    }

    private fun piece(i: Int, r: Rect, ghost: Boolean = false) {
        val ctx = UIGraphicsGetCurrentContext() ?: return
        ctx.saveGState()
        Curve(r).addClip()
        if (ghost) Color(0xF3E4C4).setFill() else Color.white.setFill()
        Curve(r).fill()
        val s = r.width * 2.0
        // Offsets a full 2×2 picture so that only quarter i shows through the clip on r.
        val o = Pt(r.minX - (i % 2).d * r.width, r.minY - (i / 2).d * r.width)
        if (!ghost) {
            for (curve in path) {
                val c = Curve()
                for ((idx, point) in curve.enumerated()) {
                    // Points are inset to the middle 68% of the picture, e.g. (0, 0) lands at 16%
                    // of s from the origin o.
                    val pp = Pt(o.x + s * (0.16 + point.x * 0.68), o.y + s * (0.16 + point.y * 0.68))
                    if (idx == 0) c.move(pp) else c.addLine(pp)
                }
                // Each stroke is drawn in ink 8 units wider, then in red on top, to give an
                // outline.
                c.line(s * 0.14 + 8, C.ink); c.line(s * 0.14, C.red)
            }
        }
        // Restoring the state first lets the border be drawn outside the clip.
        ctx.restoreGState()
        Curve(r).line(if (ghost) 2.0 else 3.0, if (ghost) Color(0xB79A72) else C.ink)
    }

    override fun paint(r: Rect) {
        panel(board.insetBy(-8.0, -8.0))
        for (i in 0 until 4) piece(i, slot(i), ghost = i !in done)
        // The held piece is skipped here and drawn last, centred on the finger.
        for (i in 0 until 4) if (i !in done && i != held) piece(i, home(i))
        held?.let {
            piece(it, Rect(pos.x - k / 4.0, pos.y - k / 4.0, k / 2.0, k / 2.0))
        }
    }
}
