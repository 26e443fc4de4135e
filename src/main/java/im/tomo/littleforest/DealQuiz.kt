/*
 * Runs a tap-to-deal puzzle. Each tap on a plate moves one fruit from the basket, which holds n
 * minus the plates' total, onto that plate. When the basket empties, the deal is graded. A wrong
 * deal is cleared after a second unless the puzzle is already solved.
 */
package im.tomo.littleforest

/** Deal `n` fruits one tap at a time among `k` plates; solved when every plate ends up with the same count. */
class DealQuiz(q: Question, private val n: Int, private val k: Int) : HandQuiz(q) {
    private var v = MutableList(k) { 0 }
    init { hasOK = false; hasRedo = true }
    override fun reset() { v = v.map { 0 } }
    /**
     * Derived on each read, so v is the only state; with n 7 and counts [3,2], 2 remain.
     */
    private val remain get() = n - v.sum()
    private val top get() = Rect(0.0, 0.0, area.width, area.height * 0.36)
    val g get() = Grid(Rect(0.0, area.height * 0.4, area.width, area.height * 0.6), k, 1, 280.0)
    override fun began(p: Pt) {
        val i = g.hit(p) ?: return
        if (remain <= 0) return
        v[i] += 1
        Sfx.play(Sfx.Sound.pop)
        redraw()
        // A set of size one means every count is equal, so [2,2,2] passes and [3,2,1] fails.
        if (remain == 0) { val ok = v.toSet().size == 1; submit(ok)
            if (!ok) later(1.0) { if (!solved) { reset(); redraw() } } }
    }
    override fun paint(r: Rect) {
        panel(top)
        val basket = Grid(top.insetBy(16.0, 14.0), 10, 2, 80.0)
        for (j in 0 until remain) Fruit.draw(0, basket.rect(j).mid, basket.cell * 0.8)
        for (i in 0 until k) {
            val c = g.rect(i).insetBy(12.0, 12.0)
            ell(c.midX, c.midY, c.width / 2, c.height / 2).toon(Color.white, 4.0)
            ell(c.midX, c.midY, c.width * 0.4, c.height * 0.4).toon(Color(0xEAF5FF), 2.0)
            val a = Grid(c.insetBy(c.width * 0.2, c.height * 0.2), 3, 3)
            // Each plate shows at most nine fruits in its 3×3 grid, so larger counts draw as nine.
            for (j in 0 until min(v[i], 9)) Fruit.draw(0, a.rect(j).mid, a.cell * 0.85)
        }
    }
}
