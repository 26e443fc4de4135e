/*
 * Runs one quiz in one of two modes, chosen by whether the puzzle has operators. With none, the
 * player taps numbered fish until pickCount are chosen, and their sum is submitted at once.
 * Otherwise a row shows the numbers with tappable operator circles between them, and the Check
 * button submits eval of the filled row. began changes on or ops and calls redraw, and paint draws
 * from them.
 */
package im.tomo.littleforest

import java.util.LinkedHashSet

class TargetQuiz(q: Question, private val t: TargetPuzzle) : QuizView(q) {
    /**
     * Indices of the chosen fish, kept in tap order.
     */
    private var on: MutableSet<Int> = LinkedHashSet()
    private val go by lazy {
        JellyButton(tr("看看对不对", "Check"), color = C.green, size = 28.0, textColor = C.ink) { check() }
    }
    /**
     * One slot per gap between numbers; null until the player taps it.
     */
    private var ops = MutableList<String?>(t.nums.count - 1) { null }
    private val picking get() = t.ops.isEmpty
    private val pond get() = Rect(0.0, bounds.midY - min(bounds.height - 150.0, 460.0) / 2 + 60, bounds.width, min(bounds.height - 150.0, 460.0))
    private val fish get() = Grid(pond.insetBy(30.0, 24.0), 3, 2, 230.0)
    private val row get() = Rect(10.0, bounds.midY - 130.0, bounds.width - 20.0, 170.0)
    private val unit get() = min(86.0, (row.width - 40.0) / (t.nums.count * 2 + 1).d)
    /**
     * The row has 2n+1 slots centred on slot n: even k holds a number, odd k an operator, then "="
     * and goal. With 3 numbers: 0,2,4 numbers; 1,3 ops[0..1]; 5 "="; 6 goal.
     */
    private fun item(k: Int) = Pt(row.midX + (k.d - (t.nums.count * 2).d / 2.0) * unit, row.midY)

    init {
        addSubview(go)
        // The button is hidden in picking mode and stays disabled until every operator slot is
        // filled.
        go.isHidden = t.ops.isEmpty
        go.isEnabled = false
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        go.frame = Rect(bounds.midX - 130.0, row.maxY + 40.0, 260.0, 88.0)
    }

    override fun began(p: Pt) {
        if (picking) {
            fish.hit(p)?.let { i ->
                if (i < t.nums.count) {
                    // Taps toggle a fish; a new pick beyond pickCount is ignored.
                    if (i in on) on.remove(i) else if (on.count < t.pickCount) on.insert(i)
                    redraw()
                    if (on.count == t.pickCount) {
                        val ok = on.sumOf { t.nums[it] } == t.goal
                        submit(ok)
                        if (!ok) {
                            val before = on.toSet()
                            // A wrong pick is cleared after 0.9 s, but only if on still equals a
                            // copy of the set taken now.
                            later(0.9) { if (on == before) { on = LinkedHashSet(); redraw() } }
                        }
                    }
                }
            }
            return
        }
        ops.indices.firstOrNull {
            // A tap counts when it lands within 0.62 unit of an operator circle's centre.
            hypot(item(it * 2 + 1).x - p.x, item(it * 2 + 1).y - p.y) < unit * 0.62
        }?.let { i ->
            val cur = ops[i]
            // Cycles through t.ops; a null slot starts at the first one. With [+, −, ×], × wraps
            // back to +.
            ops[i] = t.ops[((cur?.let { t.ops.firstIndex(it) } ?: -1) + 1) % t.ops.count]
            // Keeps Check disabled while any slot is null, so the !! in check holds.
            go.isEnabled = ops.none { it == null }
            redraw()
        }
    }

    private fun check() {
        // Stops a solved quiz from being submitted again.
        if (solved) return
        submit(TargetPuzzle.eval(t.nums, ops.map { it!! }) == t.goal)
    }

    override fun showSolved() { go.isHidden = true }

    override fun paint(r: Rect) {
        if (picking) {
            val sum = on.sumOf { t.nums[it] }
            val head = Rect(r.midX - 170.0, pond.minY - 124.0, 340.0, 100.0)
            panel(head, C.wood)
            drawText(phrase("目标 {0}　现在 {1}", "Goal {0} · Now {1}", t.goal, sum), head.mid, 34.0, Color.white)
            panel(pond, Color(0x7CCBF2), 80.0)
            for ((i, v) in t.nums.enumerated()) {
                val m = fish.rect(i).mid
                val u = fish.cell * 0.3
                // Chosen fish turn yellow; the others cycle three colours by index.
                val c = if (i in on) C.yellow else mutableListOf(Color(0xFF9A7B), Color(0xFFB9CE), Color(0xB9E58B))[i % 3]
                // Tail triangle points right, then body, eye on the left, and the number.
                poly(mutableListOf(m.x + u to m.y, m.x + u * 1.6 to m.y - u * 0.6, m.x + u * 1.6 to m.y + u * 0.6)).toon(c, 4.0)
                ell(m.x, m.y, u * 1.15, u * 0.8).toon(c, if (i in on) 6.0 else 4.0)
                ell(m.x - u * 0.75, m.y - u * 0.2, u * 0.1, u * 0.12).toon(C.ink, 0.0)
                drawText(v.toString(), Pt(m.x + u * 0.12, m.y), u * 0.8)
            }
            return
        }
        panel(row)
        (0 until t.nums.count * 2 + 1).forEach { i ->
            val pt = item(i)
            when {
                i == t.nums.count * 2 -> drawText(t.goal.toString(), pt, unit * 0.75, C.red)
                i == t.nums.count * 2 - 1 -> drawText("=", pt, unit * 0.7)
                i % 2 != 0 -> {
                    val op = ops[i / 2]
                    ell(pt.x, pt.y, unit * 0.46, unit * 0.46).toon(if (op == null) Color.white else C.yellow, 4.0)
                    drawText(op ?: "?", pt, unit * 0.55, if (op == null) C.red else C.ink)
                }
                else -> drawText(t.nums[i / 2].toString(), pt, unit * 0.75)
            }
        }
    }
}
