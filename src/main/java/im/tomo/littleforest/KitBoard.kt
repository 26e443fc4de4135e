/*
 * Numbers 100 cells from 1 to 100 on a 10-by-10 grid that is placed in `layoutSubviews`. A touch
 * maps to a cell index and counts as right when `a` equals index + 1. The wrong cell is tinted,
 * and after solving, the answer cell turns yellow.
 */
package im.tomo.littleforest

/** Tap the numbered cell that answers the question on a 10-by-10 board. */
class KitBoard(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private var wrongCell: Int? = null

    override fun layoutSubviews() {
        super.layoutSubviews()
        val r = bounds.insetBy(14.0, 14.0)
        grid = Grid(r, 10, 10, 80.0)
    }

    override fun began(p: Pt) {
        val hit = grid.hit(p) ?: return
        // A null answer makes every tap wrong; tapping the cell labelled 37 (index 36) is right
        // only when a == 37.
        val right = k.a?.let { it == hit + 1 } ?: false
        wrongCell = if (right) null else hit
        submit(right)
        redraw()
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        panel(grid.frame.insetBy(-10.0, -10.0), C.wood)
        for (i in 0 until 100) {
            val c = grid.rect(i)
            Curve(c.insetBy(1.0, 1.0)).toon(
                when {
                    wrongCell == i -> Color(0xFFB3A6)
                    solved && k.a?.let { it == i + 1 } == true -> C.yellow
                    else -> Color.white
                },
                1.4,
            )
            drawText("${i + 1}", c.mid, grid.cell * 0.4)
        }
    }

    private var grid = Grid(Rect.zero, 1, 1)
}
