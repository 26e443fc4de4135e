/*
 * Sorting quiz: unplaced items sit in a grid over the upper half and baskets share the lower part.
 * Dragging an item onto its correct basket records it in into, a wrong basket submits failure, and
 * once every item is placed submit(true) fires. nudge places the first unplaced item itself.
 */
package im.tomo.littleforest

/** Sorting: drag cards into the right basket. */
class KitSort(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private val into = mutableMapOf<Int, Int>() // cell index -> bin
    private var drag: Int? = null
    private var at = Pt.zero
    private val items get() = k.opts!!
    val top: Grid get() = best(Rect(10.0, 6.0, bounds.width - 20.0, bounds.height * 0.5), items.count, 130.0)
    fun basket(b: Int): Rect {
        val n = k.bins!!.count.d
        // For two bins in an 800-wide view w = min(330, 400) = 330, giving baskets at x = 70 and
        // 400, centred on the middle.
        val w = min(330.0, bounds.width / n)
        return Rect(bounds.midX + (b.d - n / 2.0) * w, bounds.height * 0.55, w, bounds.height * 0.44)
            .insetBy(10.0, 4.0)
    }

    override fun began(p: Pt) {
        top.hit(p)?.let {
            // The grid can report cells past the last item, and placed items can no longer be
            // picked up.
            if (it < items.count && into[it] == null) {
                drag = it
                at = p
                Sfx.play(Sfx.Sound.pop)
                redraw()
            }
        }
    }

    override fun moved(p: Pt) {
        if (drag != null) {
            at = p
            redraw()
        }
    }

    override fun ended(p: Pt) {
        val d = drag ?: return
        drag = null
        // Drop targets are widened by 8 sideways and 30 vertically; a drop outside every basket
        // submits nothing and returns the item.
        val b = k.bins!!.indices.firstOrNull { basket(it).insetBy(-8.0, -30.0).contains(p) }
        if (b != null) {
            // k.bin is indexed by item, giving each item's correct basket; a wrong drop leaves the
            // item unplaced.
            if (k.bin!![d] == b) {
                into[d] = b
                Sfx.play(Sfx.Sound.place)
                if (into.count == items.count) submit(true)
            } else submit(false)
        }
        redraw()
    }

    override fun nudge() {
        items.indices.firstOrNull { into[it] == null }?.let {
            into[it] = k.bin!![it]
            Sfx.play(Sfx.Sound.place)
            if (into.count == items.count) submit(true)
            redraw()
        }
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        for ((b, lab) in k.bins!!.enumerated()) {
            val base = basket(b)
            val tag = Rect(
                base.midX - min(base.width * 0.45, 110.0),
                base.minY + 6.0,
                min(base.width * 0.9, 220.0),
                58.0
            )
            Curve(roundedRect = base, cornerRadius = 30.0).toon(Color(0xFFF7E6), 4.0)
            Curve(roundedRect = tag, cornerRadius = 18.0).toon(Color.white, 3.0)
            drawCell(lab, tag.insetBy(8.0, 4.0))
            // Sorting by item index keeps the basket contents in a stable order.
            val mine = into.filterValues { it == b }.keys.sorted().arr()
            if (!mine.isEmpty) {
                val gg = best(Rect(base.minX + 12.0, base.minY + 70.0, base.width - 24.0, base.height - 82.0), mine.count, 96.0)
                for ((j, idx) in mine.enumerated()) drawCell(items[idx], gg.rect(j).insetBy(6.0, 6.0))
            }
        }
        // The dragged item is skipped here and drawn last, centred on the finger and on top of
        // everything else.
        items.indices.filter { into[it] == null && it != drag }.forEach {
            val c = top.rect(it).insetBy(5.0, 5.0)
            card(c)
            drawCell(items[it], c.insetBy(14.0, 14.0))
        }
        drag?.let {
            val c = top.cell
            val cc = Rect(at.x - c / 2, at.y - c / 2, c, c)
            card(cc.insetBy(5.0, 5.0), C.yellow)
            drawCell(items[it], cc.insetBy(18.0, 18.0))
        }
    }
}
