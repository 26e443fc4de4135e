/*
 * A 10-by-10 multiplication table. Row 0 and column 0 are headers, and the cells in holes stay
 * blank until answered. A tap on a hole checks whether its row times column equals ask, records a
 * good or bad cell, plays a tap sound, redraws and submits the result. paint colours each cell by
 * header, good, bad or hole state.
 */
package im.tomo.littleforest

class TimesQuiz(q: Question, h: Set<Int>, private val ask: Int) : QuizView(q) {
    private val holes = h.cp()
    private var good: Int? = null
    private var bad: Int? = null
    /**
     * The grid is rebuilt from the current bounds on every access, so hit-testing and painting
     * follow resizes.
     */
    val g: Grid get() = Grid(bounds.insetBy(16.0, 16.0), 10, 10, 76.0)

    override fun began(p: Pt) {
        val i = g.hit(p) ?: return
        if (!holes.contains(i)) return
        // Index i is row i/10 and column i%10. For example, i = 37 is correct when ask is 21.
        val ok = (i / 10) * (i % 10) == ask
        // A right answer clears any earlier wrong mark, while a wrong one leaves an earlier good
        // cell in place.
        if (ok) { good = i; bad = null } else bad = i
        Sfx.play(Sfx.Sound.tap); redraw(); submit(ok)
    }

    override fun paint(r: Rect) {
        panel(g.frame.insetBy(-14.0, -14.0))
        for (i in 0 until 100) {
            val row = i / 10
            val col = i % 10
            val rc = g.rect(i).insetBy(2.0, 2.0)
            val header = row == 0 || col == 0
            val hole = holes.contains(i)
            val c = Curve(null, null, rc, 8.0)
            c.toon(if (header) {
                Color(0xCFE6FF)
            } else if (good == i) {
                Color(0xD3F2BC)
            } else if (bad == i) {
                Color(0xFFC9BF)
            } else if (hole) {
                Color(0xFFE08A)
            } else {
                Color.white
            }, if (hole) {
                3.0
            } else {
                1.2
            })
            val text = if (header) {
                // Because row or column is 0 in a header, row+col is the other index. The corner
                // cell shows "×" instead.
                if (i != 0) {
                    (row + col).toString()
                } else {
                    "×"
                }
            } else if (hole && good != i) {
                // The fill is already drawn, so skipping only leaves out the number on holes not
                // yet answered correctly.
                continue
            } else {
                (row * col).toString()
            }
            drawText(text, rc.mid, if (header) {
                g.cell * 0.4
            } else {
                g.cell * 0.34
            })
        }
    }
}
