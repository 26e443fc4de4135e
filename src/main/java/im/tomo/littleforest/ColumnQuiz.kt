/*
 * Shows a column addition or subtraction beside a digit pad. Each pad digit fills the selected
 * answer cell, then the cursor moves to the rightmost empty cell. When every cell is filled, the
 * whole answer is submitted, and after a wrong answer only the wrong cells are cleared. Carry or
 * borrow marks are drawn after a nudge or hint.
 */
package im.tomo.littleforest

class ColumnQuiz(q: Question, a: Int, b: Int, private val op: String) : QuizView(q) {
    private val pad = NumPad()
    private val firstOperand = a.toString()
    private val secondOperand = b.toString()
    /**
     * For any op other than "+", the answer is a − b.
     */
    private val ans = (if (op == "+") a + b else a - b).toString().map { it.toString() }
    private var typed: MutableList<String?> = ans.map<String, String?> { null }.toMutableList()
    /**
     * Index 0 is the leftmost digit, so the last index is the units column, where entry starts.
     */
    private var cur: Int = ans.count - 1
    private var carry = false

    init {
        addSubview(pad)
        pad.changed = { s ->
            if (!solved) {
                val d = s.last
                if (d != null) {
                    // Clearing the pad makes each press arrive as a single new digit.
                    pad.text = ""
                    typed[cur] = d
                    Sfx.play(Sfx.Sound.tick)
                    // The rightmost empty cell is next, so answers fill from right to left.
                    val next = typed.lastIndexOf(null)
                    if (next >= 0) { cur = next; redraw() }
                    else {
                        redraw()
                        // No cell is null here, because the search above found no empty cell.
                        val ok = typed.map { it!! } == ans
                        submit(ok)
                        // The solved check skips the reset if the quiz was solved during the
                        // delay.
                        if (!ok) later(0.9) {
                            if (!solved) {
                                // Correct cells are kept, so only wrong digits need retyping.
                                for (i in ans.indices) if (typed[i] != ans[i]) typed[i] = null
                                cur = typed.lastIndexOf(null).takeIf { it >= 0 } ?: 0
                                redraw()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun nudge() { carry = true; redraw() }
    override fun showHint() { carry = true; redraw() }
    override fun showSolved() { pad.opacity = 0.0 }

    private val fig: Rect get() = split(minOf(380.0, bounds.width * 0.36), minOf(360.0, bounds.height * 0.44)).first
    private val cell: Double get() = minOf(110.0, fig.width / 6.0, (fig.height - 60.0) / 4.0)
    /**
     * colX(0) is the units column, 1.5 cells right of centre, and each higher column is one cell
     * further left.
     */
    private fun colX(fromRight: Int): Double = fig.midX + cell * 1.5 - fromRight.d * cell
    private val topY: Double get() = fig.midY - cell * 1.6

    override fun began(p: Pt) {
        for (i in ans.indices) {
            val x = colX(ans.count - 1 - i)
            // The hit area is the answer cell's column, centred about 3.05 cells below topY.
            if (kotlin.math.abs(p.x - x) < cell / 2 && kotlin.math.abs(p.y - (topY + cell * 3.05)) < cell * 0.6) {
                                        cur = i; Sfx.play(Sfx.Sound.tap); redraw()
            }
        }
    }

    override fun paint(r: Rect) {
        panel(fig)
        for ((row, s) in listOf(firstOperand, secondOperand).enumerated()) {
            for ((i, ch) in s.rev().enumerated()) {
                drawText(ch, Pt(colX(i), topY + cell * (row.d + 0.35)), cell * 0.62)
            }
        }
        // The operator sits one column left of the longer operand.
        drawText(op, Pt(colX(maxOf(firstOperand.length, secondOperand.length)), topY + cell * 1.35), cell * 0.6)
        seg(Pt(colX(maxOf(3, firstOperand.length)) - cell * 0.5, topY + cell * 2.1),
            Pt(colX(0) + cell * 0.55, topY + cell * 2.1), 7.0)
        if (carry) {
            val a = firstOperand.rev().map { it.wholeNumberValue!! }
            val b = secondOperand.rev().map { it.wholeNumberValue!! }
            var cin = 0
            for (i in a.indices) {
                val bb = if (i < b.size) b[i] else 0
                // Example: for 47+38, 7+8=15 ≥ 10, so a red "1" marks the tens column. For
                // subtraction, a dot marks the column that lends.
                val needs = if (op == "+") a[i] + bb + cin >= 10 else a[i] - bb - cin < 0
                if (needs) {
                    drawText(if (op == "+") "1" else "·",
                        Pt(colX(i + 1) + (if (op == "+") cell * 0.28 else 0.0),
                            if (op == "+") topY + cell * 1.85 else topY - cell * 0.12),
                        cell * (if (op == "+") 0.3 else 0.6), C.red)
                    cin = 1
                } else cin = 0
            }
        }
        for (i in ans.indices) {
            val rr = Rect(colX(ans.count - 1 - i) - cell * 0.44, topY + cell * 2.5, cell * 0.88, cell * 1.05)
            card(rr, if (i == cur && !solved) Color(0xFFF0B8) else Color.white, 16.0)
            typed[i]?.let { drawText(it, rr.mid, cell * 0.6) }
        }
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        // This uses the same split as fig. The pad is centred in the second rect, capped at 440
        // each way.
        val (_, r) = split(minOf(380.0, bounds.width * 0.36), minOf(360.0, bounds.height * 0.44))
        val w = minOf(440.0, r.width); val h = minOf(440.0, r.height)
        pad.frame = Rect(r.midX - w / 2.0, r.midY - h / 2.0, w, h)
    }
}
