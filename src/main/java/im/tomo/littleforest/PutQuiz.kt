/*
 * A counting quiz. Tapping the fruit pile adds one fruit to the basket, tapping the basket removes
 * one, and check passes when the count equals n. The pile, box and grid are all derived from area
 * each time they are read, and painting places fruit f in the grid cells.
 */
package im.tomo.littleforest

/// 点果子堆往筐里放一个果子，点筐拿走一个；筐里正好 n 个即答对。
class PutQuiz(q: Question, private val n: Int, private val f: Int) : HandQuiz(q) {
    private var have = 0

    override fun check(): Boolean = have == n

    val pile: Rect
        get() { val s = min(area.width * 0.26, area.height * 0.6, 260.0)
                return Rect(4.0, area.midY - s / 2.0, s, s) }

    private val box: Rect
        get() = Rect(pile.maxX + 24.0, 0.0, area.width - pile.maxX - 24.0, area.height)

    val g: Grid
        get() { val big = n > 10 || have > 10
                return Grid(box.insetBy(24.0, 24.0), if (big) 10 else 5, if (big) 3 else 2, 130.0) }

    override fun began(p: Pt) {
        // The pile's hit area is enlarged by 10 on each side. Adds stop at 30, and removals stop
        // at 0.
        if (pile.insetBy(-10.0, -10.0).contains(p) && have < 30) { have += 1; Sfx.play(Sfx.Sound.pop) }
        else if (box.contains(p) && have > 0) { have -= 1; Sfx.play(Sfx.Sound.tap) }
        redraw()
    }

    override fun paint(r: Rect) {
        // 左：地上的果子堆（点一下蹦一个到筐里）
        card(pile, Color(0xFFE9B8), 34.0)
        Fruit.draw(f, Pt(pile.midX, pile.midY - 12.0), pile.width * 0.55)
        drawText(tr("点我", "Tap me"), Pt(pile.midX, pile.maxY - 28.0), 26.0)
        // 右：筐
        panel(box, Color(0xF1D6AC))
        (0 until have).forEach { Fruit.draw(f, g.rect(it).mid, g.cell * 0.8) }
    }
}
