/*
 * Runs a quiz in which the player drags out a rectangle from the top-left of an 8 by 6 grid. The
 * answer is right when the rectangle is exactly cols wide and rows tall. began clears the
 * selection and handles the touch as a move. moved snaps the touch to a cell and ticks and redraws
 * only when that cell changes. ended submits the last cell. paint fills the selected cells with
 * fruit and labels them.
 */
package im.tomo.littleforest

class ArrayQuiz(q: Question, rows: Int, cols: Int) : QuizView(q) {
    private val rows: Int
    private val cols: Int
    private var x: Int? = null
    private var y: Int? = null

    init {
        this.rows = rows
        this.cols = cols
    }

    val g: Grid get() = Grid(bounds.insetBy(24.0, 24.0), 8, 6, 110.0)

    override fun began(p: Pt) {
        x = null
        y = null
        moved(p)
    }

    override fun moved(p: Pt) {
        val f = g.frame
        // Touches up to 60 points outside the frame still count and are clamped to the edge cell.
        if (!f.insetBy(-60.0, -60.0).contains(p)) return
        val c = max(0, min(7, ((p.x - f.minX) / g.cell).toInt()))
        val r = max(0, min(5, ((p.y - f.minY) / g.cell).toInt()))
        if (x == c && y == r) return
        x = c
        y = r
        Sfx.play(Sfx.Sound.tick)
        redraw()
    }

    override fun ended(p: Pt) {
        if (solved) return
        if (x != null && y != null) {
            // x and y are zero-based indexes of the far corner, so 1 is added before comparing
            // with cols and rows.
            submit(x as Int + 1 == cols && y as Int + 1 == rows)
        }
    }

    override fun paint(r: Rect) {
        val f = g.frame
        panel(f.insetBy(-16.0, -16.0))
        x?.let { col -> y?.let { row ->
            val tile = Rect(g.frame.minX, g.frame.minY, (col + 1).d * g.cell, (row + 1).d * g.cell).insetBy(2.0, 2.0)
            card(tile, Color(0xFFE08A), 22.0)
            val t = phrase("{0} 行，每行 {1} 个", "{0} rows of {1}", row + 1, col + 1)
            // The label sits below the tile. It is clamped to stay at least 120 from either side
            // and 20 above the bottom.
            drawText(t, Pt(min(r.maxX - 120.0, max(120.0, tile.midX)), min(r.maxY - 20.0, tile.maxY + 22.0)), 24.0, Color(0xB5651D))
        }}
        for (i in 0 until 48) {
            // Cell i is at column i % 8 and row i / 8, so i = 19 is column 3, row 2.
            val on = x != null && (i % 8) <= x!! && y != null && (i / 8) <= y!!
            val rr = g.rect(i)
            if (on) Fruit.draw(0, rr.mid, g.cell * 0.7)
            else ell(rr.midX, rr.midY, 9.0, 9.0).toon(Color(0xE4D6BC), 0.0)
        }
    }
}
