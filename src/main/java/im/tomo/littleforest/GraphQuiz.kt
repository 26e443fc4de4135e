/*
 * Runs a block-chart quiz. Fruits built from the answer counts are shuffled into a picture, and
 * the child taps a 4-column, 6-row chart to set each fruit's count. paint colors each column up to
 * its tally, and check passes only when tallies equals target. began and paint share the grid from
 * g, which switches between side-by-side and stacked panels on wide.
 */
package im.tomo.littleforest

/// 方块图：打乱的水果画成数量；点格子调整每列高度。
class GraphQuiz(q: Question, v: List<Int>) : HandQuiz(q) {

    private var tallies = mutableListOf(0, 0, 0, 0)             // 现在每种画几个
    private val target = cp(v)                  // 正确答案
    /**
     * Expands counts into one entry per fruit, e.g. v=[2,1,0,3] gives [0,0,1,3,3,3] before
     * shuffling.
     */
    private val mix: MutableList<Int> = run {          // 打乱摆开的水果
        val items = mutableListOf<Int>()
        for ((i, n) in v.withIndex()) {
            var k = 0
            while (k < n) { items.add(i); k += 1 }
        }
        items.shuffled()
    }

    init { hasRedo = true }

    override fun check(): Boolean { return tallies == target }
    override fun reset() { tallies = mutableListOf(0, 0, 0, 0) }

    private val pic: Rect get() = if (wide) Rect(0.0, 0.0, area.width * 0.48, area.height)
                                   else                      Rect(0.0, 0.0, area.width, area.height * 0.42)

    private val chart: Rect get() = if (wide) Rect(area.width * 0.52, 0.0, area.width * 0.48, area.height)
                                     else Rect(0.0, area.height * 0.45, area.width, area.height * 0.55)

    val g: Grid get() {
        val r = chart
        return Grid(Rect(r.minX + 16.0, r.minY + 14.0, r.width - 32.0, r.height - 90.0), 4, 6, 110.0)
    }

    override fun began(p: Pt) {
        val i = g.hit(p) ?: return
        val col = i % 4
        val row = i / 4
        // The top row asks for height 6, and the bottom row asks for height 1.
        val want = 6 - row                              // 第 row 格对应「高度>=6-row」
        // Tapping the cell at a column's current top lowers the column by one; e.g. tally 3 on row
        // 3 becomes 2. Any other tap sets the height to the tapped row.
        tallies[col] = if (tallies[col] == want) 5 - row else want
        Sfx.play(Sfx.Sound.pop); redraw()
    }

    override fun paint(r: Rect) {
        panel(pic)
        val inner = pic.insetBy(24.0, 24.0)
        val gc = Grid(inner, 6, 4, 90.0)                          // 六列四行
        for ((i, f) in mix.withIndex()) {
            Fruit.draw(f, gc.rect(i).mid, gc.cell * 0.8)
        }

        panel(chart)
        val colors = listOf(C.red, Color(0xE4DB4A), Color(0x5CB85C), Color(0xFF4F78))
        for (i in 0 until 24) {                             // 背景格子
            val col = i % 4
            val row = i / 4
            val rr = g.rect(i).insetBy(2.0, 2.0)
            val path = Curve(rr)
            path.toon(if (tallies[col] >= 6 - row) colors[col] else Color.white, 2.5)
        }
        for (i in 0 until 4) {
            val rr = g.rect(20 + i)
            Fruit.draw(i, Pt(rr.midX, g.frame.maxY + 36.0), 52.0)
        }
    }
}
