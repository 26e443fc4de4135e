/*
 * Runs a sorting quiz in which items start in a grid across the top and are dragged into bins laid
 * out along the lower part of the view. Touch handlers track the dragged item in held and pos, and
 * paint draws it under the finger. A drop into the correct bin records that bin in at, while a
 * drop into a wrong bin reports failure.
 */
package im.tomo.littleforest

/** Drag each item into the bin it belongs in. */
class SortQuiz(q: Question, b: List<Face>, f: List<Face>, to: List<Int>) : QuizView(q) {
    private val bins = cp(b)
    private val faces = cp(f)
    private val targets = cp(to)
    /**
     * Holds the bin each item was correctly dropped into; null means the item is still in the home
     * area.
     */
    private val at = MutableList<Int?>(f.size) { null }
    private var held: Int? = null
    private var pos = Pt.zero

    private val home get() = Grid(
        Rect(0.0, 0.0, bounds.width, bounds.height * 0.36),
        if (wide) 6 else 3, if (wide) 1 else 2, 150.0)

    private fun bin(i: Int): Rect {
        // The bins share the width with 20-unit gaps, are capped at 400 wide, and the row is
        // centred: at width 1000 with three bins, each is 320 wide and the row spans 0 to 1000.
        val side = min((bounds.width - 20.0 * (bins.size - 1)) / bins.size, 400.0)
        val y = bounds.height * 0.4
        val x = bounds.midX - (side * bins.size + 20.0 * (bins.size - 1)) / 2 + i * (side + 20.0)
        return Rect(x, y, side, bounds.height - y - 4)
    }

    private fun spot(i: Int): Rect {
        // A placed item goes into its bin's 3×2 grid below the 70-unit header, in order of its
        // index among the items in that bin.
        at[i]?.let {
            val box = bin(it)
            val shelf = faces.indices.filter { j -> at[j] == it }
            return Grid(Rect(box.minX + 12, box.minY + 70, box.width - 24, box.height - 82),
                3, 2, 120.0).rect(shelf.firstIndex(i)!!)
        }
        return home.rect(i)
    }

    override fun began(p: Pt) {
        // Only items still at home can be picked up.
        val n = faces.indices.firstOrNull { at[it] == null && spot(it).contains(p) } ?: return
        held = n; pos = p; Sfx.play(Sfx.Sound.tap); redraw()
    }
    override fun moved(p: Pt) { if (held != null) { pos = p; redraw() } }
    override fun ended(p: Pt) {
        val item = held ?: return
        held = null
        // finally redraws even on the early returns, so a released item snaps back when it lands
        // outside every bin or when the quiz is already solved.
        try {
            if (solved) return
            val dest = bins.indices.firstOrNull { bin(it).contains(p) } ?: return
            // A wrong bin submits failure right away without placing the item; success is
            // submitted only once every item has a bin.
            if (targets[item] == dest) {
                at[item] = dest
                Sfx.play(Sfx.Sound.place)
                if (!at.contains(null)) submit(true)
            }
            else submit(false)
        } finally { redraw() }
    }

    override fun paint(r: Rect) {
        for (i in bins.indices) {
            val box = bin(i)
            panel(box, Color(0xf1d6ac))
            val head = Rect(box.midX - 42, box.minY + 8, 84.0, 64.0)
            card(head, Color.white, 18.0)
            drawFace(bins[i], head.insetBy(8.0, 5.0))
        }
        for (i in faces.indices) {
            if (i == held) continue
            drawFace(faces[i], spot(i).insetBy(5.0, 5.0))
        }
        held?.let {
            val s = home.cell * 1.1
            drawFace(faces[it], Rect(pos.x - s / 2, pos.y - s / 2, s, s))
        }
    }
}
