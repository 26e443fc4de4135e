/*
 * Lets the player colour the open cells of a grid to match a target, then checks them with the
 * Reflect button. Tapping an open cell cycles its colour and clears its error mark. The button
 * gathers every open cell that differs from the target into bad and redraws, so those cells get a
 * purple outline. It then submits whether none differed. paint() draws the cells and one or two
 * mirror bars, chosen by the sideways and both flags.
 */
package im.tomo.littleforest

class MirrorQuiz(q: Question, private val m: MirrorPuzzle) : QuizView(q) {
    // Open cells start blank; the rest show the target colour.
    private var cells: MutableList<Int> = m.target.indices.mapTo(mutableListOf()) { if (it in m.open) 0 else m.target[it] }
    private var bad: MutableSet<Int> = mutableSetOf()
    private val go by lazy {
        JellyButton(tr("照一照", "Reflect"), color = C.green, size = 28.0, textColor = C.ink) {
            if (solved) return@JellyButton
            bad = m.open.filter { i -> cells[i] != m.target[i] }.toMutableSet()
            redraw()
            submit(bad.isEmpty)
        }
    }

    /**
     * The bottom 92 is kept free for the button that layoutSubviews places there.
     */
    private val grid get() = Grid(bounds.insetBy(24.0, 24.0).inset(Insets(0.0, 0.0, 92.0, 0.0)), m.cols, m.rows, 112.0)

    init { addSubview(go) }
    override fun layoutSubviews() { super.layoutSubviews(); go.frame = Rect(bounds.midX - 110, bounds.maxY - 88, 220.0, 86.0) }

    override fun began(p: Pt) {
        val c = grid.hit(p) ?: return
        if (c !in m.open) return
        // Cycles from 0 (blank) through m.colors and back; with colors 2 the order is 0, 1, 2, 0.
        cells[c] = (cells[c] + 1) % (m.colors + 1)
        bad.remove(c)
        Buzz().selectionChanged()
        redraw()
    }

    override fun showSolved() { go.isHidden = true }

    override fun paint(r: Rect) {
        val g = grid
        panel(g.frame.insetBy(-18.0, -18.0), C.wood)
        for (i in cells.indices) {
            val rc = g.rect(i)
            val fill = mutableListOf(if (i in m.open) Color(0xE2F4FF) else C.cream, C.red, C.yellow)[cells[i]]
            Curve(rc).toon(fill, 1.6)
            if (bad.contains(i)) Curve(rc.insetBy(4.0, 4.0)).line(6.0, C.purple)
        }
        fun paintBar(a: Pt, b: Pt) {
            val bar = Curve()
            bar.move(a); bar.addLine(b)
            bar.line(13.0); bar.line(7.0, Color(0x9FE3FF))
        }
        // A vertical bar appears unless sideways is set; a horizontal bar appears when sideways or
        // both is set.
        if (!m.sideways) paintBar(Pt(g.frame.midX, g.frame.minY - 14.0), Pt(g.frame.midX, g.frame.maxY + 14.0))
        if (m.sideways || m.both) paintBar(Pt(g.frame.minX - 14.0, g.frame.midY), Pt(g.frame.maxX + 14.0, g.frame.midY))
    }
}
