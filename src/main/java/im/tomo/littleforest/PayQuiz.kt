/*
 * A pay-the-amount task: each tap on a tray bill adds its value to `paid`, shown as a heap above,
 * and tapping a heap item removes it. `check` passes only when the sum equals `goal` exactly.
 * Amounts are ten times the yuan shown, so a goal of 350 reads as 35.
 */
package im.tomo.littleforest

/// Pay exactly this much — works out which bills make the amount.
class PayQuiz(q: Question, private val goal: Int) : HandQuiz(q) {
    private var paid: MutableList<Int> = mutableListOf()
    /**
     * Largest first, leaving out bills above the goal; a goal of 150 gives 100, 50 and 10, one
     * tray column each.
     */
    private val kinds = listOf(500, 200, 100, 50, 10).filter { it <= goal }

    init { hasRedo = true }

    override fun check() = paid.sum() == goal
    override fun reset() { paid = mutableListOf() }

    private val box: Rect get() = Rect(0.0, 0.0, area.width, area.height * 0.60)

    val tray: Grid get() = Grid(
        Rect(0.0, area.height * 0.63, area.width, area.height * 0.36), kinds.count, 1, 190.0)
    private val heap: Grid get() {
        // Beyond 8 items the heap widens to 6 columns, with at least 2 rows; 9 items need 6 × 2,
        // and the cap of 18 needs 3 rows.
        val cols = if (paid.count > 8) 6 else 4
        val rows = max(2, (paid.count + cols - 1) / cols)
        return Grid(box.insetBy(20.0, 20.0), cols, rows, 170.0)
    }

    override fun began(p: Pt) {
        tray.hit(p)?.let { i ->
            if (paid.count < 18) {
                paid.append(kinds[i])
                // The return skips the heap check; the tray (from 63% of the height down) and the
                // box (top 60%) do not overlap.
                Sfx.play(Sfx.Sound.coin); redraw(); return
            }
        }
        heap.hit(p)?.let { i ->
            if (i < paid.count) {
                paid.remove(at = i)
                Sfx.play(Sfx.Sound.pop)
            }
        }
        redraw()
    }

    override fun paint(r: Rect) {
        panel(box)
        if (paid.isEmpty)
            drawText(tr("点下面的钱来付", "Tap the money below to pay"), box.mid,
                28.0, Color(0xB79A72))
        for ((i, v) in paid.enumerated())
            MathArt.draw(MathFigure.money(mutableListOf(v)), heap.rect(i), "")
        // The tray is hidden once solved, and the exact amount is shown instead.
        if (!solved) for ((i, v) in kinds.enumerated())
            MathArt.draw(MathFigure.money(mutableListOf(v)), tray.rect(i), "")
        if (solved)
            drawText(phrase("正好 {0} 元", "Exactly {0} yuan", goal / 10),
                Pt(r.midX, area.height * 0.8), 44.0)
    }
}
