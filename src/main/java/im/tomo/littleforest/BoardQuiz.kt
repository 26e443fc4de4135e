/*
 * Draws a 10x10 board numbered 1 to 100 whose holes hide their numbers, and the player taps the
 * missing one. Taps outside holes are ignored. A wrong hole is remembered and coloured apart, and
 * once solved the asked hole shows its number in its own colour.
 */
package im.tomo.littleforest

// --- 百格表：点中要找的那个空格 ---------------------------------------------

class BoardQuiz(q: Question, h: Set<Int>, a: Int) : QuizView(q) {
    private val holes = cp(h)
    private val ask = a
    private var bad: Int? = null

    val g: Grid get() = Grid(bounds.insetBy(16.0, 16.0), 10, 10, 76.0)

    override fun began(p: Pt) { g.hit(p)?.let {
        // Grid indices start at 0 while hole numbers start at 1.
        val b = it + 1; if (b !in holes) return
        bad = if (b == ask) null else b; Sfx.play(Sfx.Sound.tap); redraw(); submit(b == ask)
    } }

    override fun paint(r: Rect) {
        panel(g.frame.insetBy(-14.0, -14.0))
        for (i in 0..99) {
            val hole = i + 1; val t = g.rect(i).insetBy(2.0, 2.0)
            val king = solved && hole == ask
            // Colour priority: solved answer, then wrong pick, then hole, then plain; holes get a
            // thicker outline.
            Curve(roundedRect = t, cornerRadius = 8.0).toon(if (king) Color(0xd3f2bc) else if (bad == hole) Color(0xffc9bf)
                else if (hole in holes) Color(0xffe08a) else Color.white, if (hole in holes) 3.0 else 1.2)
            if (hole !in holes || king) drawText("$hole", t.mid, g.cell * 0.36)
        }
    }
}
