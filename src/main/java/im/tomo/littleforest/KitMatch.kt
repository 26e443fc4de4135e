/*
 * A matching quiz: the player drags a line from a left card to the right card that belongs with
 * it. The right column shows the entries of k.r in the shuffled order held by perm. began, moved
 * and ended carry the drag through the from and tip state and redraw on each step. A correct drop
 * records the pair, and one wrong drop ends the quiz with submit(false).
 */
package im.tomo.littleforest

/** 끊지 않고 선을 그어 짝짓기 */
class KitMatch(q: Question, k: KitProblem) : KitQuiz(q, k) {
    /**
     * Right row t shows k.r[perm[t]], so left item f matches the right row t where perm[t] == f.
     */
    private val perm: List<Int> by lazy { k.r!!.indices.shuffled() }
    private var pair = mutableMapOf<Int, Int>()       // leftIdx -> rightIdx
    private var from: Int? = null
    private var tip = Pt.zero

    private fun box(i: Int, right: Boolean): Rect {
        // Rows are stacked and centred vertically, each at most 170 tall; with height 610 and 4
        // items, (610 - 10) / 4 = 150.
        val size = minOf(170.0, (bounds.height - 10) / k.l!!.size)
        val x = bounds.midX + (if (right) 150.0 else -150.0 - size)
        val y = bounds.midY - size * k.l!!.size / 2 + i * size
        return Rect(x, y, size, size).insetBy(5.0, 5.0)
    }

    private fun hit(p: Pt, right: Boolean): Int? {
        k.l!!.indices.forEach { i ->
            if (box(i, right).insetBy(-20.0, 0.0).contains(p)) return i
        }
        return null
    }

    override fun began(p: Pt) {
        val i = hit(p, false) ?: return
        // A left card that is already paired cannot start a new line.
        if (pair[i] != null) return
        from = i; tip = p; redraw()
    }

    override fun moved(p: Pt) { tip = p; redraw() }

    override fun ended(p: Pt) {
        val f = from ?: return
        from = null
        // A drop outside the right column only cancels the drag.
        val t = hit(p, true)
        if (t != null) {
            if (perm[t] == f) {
                pair[f] = t; Kit.sfx("pick")
                if (pair.size == k.l!!.size) submit(true)
            } else submit(false)
        }
        redraw()
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        fun anchor(i: Int) = Pt(box(i, false).maxX + 4, box(i, false).midY)
        fun line(a: Pt, b: Pt, c: Color) {
            Curve().also { it.move(a); it.addLine(b); it.line(12.0); it.line(7.0, c) }
        }
        for (i in k.l!!.indices) {
            for ((right, cell) in listOf(false to k.l!![i], true to k.r!![perm[i]])) {
                val b = box(i, right)
                // A right row counts as done when some pair points at it.
                val done = if (right) pair.values.contains(i) else pair[i] != null
                card(b, if (done) Color(0xD3F2BC) else if (from == i && !right) C.yellow else Color.white)
                drawCell(cell, b.insetBy(18.0, 18.0))
            }
        }
        pair.forEach { (l, rt) -> line(anchor(l), Pt(box(rt, true).minX - 4, box(rt, true).midY), C.green) }
        from?.let { line(anchor(it), tip, C.yellow) }
    }
}
