/*
 * A fill-in-the-blanks puzzle: grid cells whose text starts with "?" are blanks, and tapping a
 * card in the bank row along the bottom writes that card into the selected blank. Taps go through
 * began, which either moves the cursor (cur) or fills the blank in values and then moves to the
 * next empty one. Once every blank holds a value, finish grades the grid in one of two ways. It
 * either checks the whole grid as an equation, or compares each blank with the answer written
 * after its "?". paint draws the board, the entries in values and the bank from this shared state.
 */
package im.tomo.littleforest

/** 在格子里填数、填汉字等。`?` 是空格。 */
internal class KitFill(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private val flat by lazy { k.grid!!.flatten() }
    /**
     * Indices into the flattened grid, in row-major order, so the first blank is the top-left-most
     * one.
     */
    private val blanks by lazy { flat.indices.filter { flat[it].hasPrefix("?") } }
    private val bank by lazy {
        // An empty bank falls back to the digits 0–9.
        val dataBank = k.bank!!.ifEmpty { (0..9).map { "$it" } }
        // Duplicates go through a set, then numbers sort by value and non-numbers (key -1) come
        // first by text: ["7","+","10","7"] becomes ["+","7","10"].
        arr(arr(dataBank.toMutableSet()).sortedWith(compareBy({ it.toIntOrNull() ?: -1 }, { it })))
    }
    private var cur = 0
    private var board = Grid(Rect.zero, 1, 1)
    private var bankGrid = Grid(Rect.zero, 1, 1)
    private var values = mutableMapOf<Int, String>()

    override fun layoutSubviews() {
        super.layoutSubviews()
        // Only resets the cursor before anything is filled, so a relayout in the middle of a
        // puzzle keeps the selection.
        if (values.isEmpty()) cur = blanks.firstOrNull() ?: 0
        // The bank row gets 20% of the height, capped at 100.
        val bh = min(100.0, bounds.height * 0.20)
        // The train skin pushes the board 130 right to leave room for the locomotive drawn left of
        // it, and then uses a right margin of 10.
        val sx = if (k.skin == "train") 130.0 else 0.0
        val boardRect = Rect(sx, 6.0, bounds.width - sx - min(sx, 10.0), bounds.height - bh - 26.0)
        board = Grid(boardRect, k.grid!![0].count, k.grid!!.count, 110.0)
        bankGrid = Grid(Rect(0.0, bounds.height - bh, bounds.width, bh), bank.count, 1, 96.0)
    }

    override fun began(p: Pt) {
        // A tap on a blank cell only moves the cursor; taps on fixed cells fall through to the
        // bank check.
        board.hit(p)?.takeIf { it in blanks }?.let {
            cur = it
            redraw()
            return
        }
        bankGrid.hit(p)?.let {
            values[cur] = bank[it]
            Kit.sfx("pick")
            // Jumps to the first blank still empty, or stays put when all are filled.
            cur = blanks.firstOrNull { b -> values[b] == null } ?: cur
            redraw()
            if (values.size == blanks.size) finish()
        }
    }

    private fun finish() {
        if (k.eq == true) {
            // The grid text with entries filled in is split at "=", and each side is evaluated.
            val exp = flat.mapIndexed { i, c -> values[i] ?: c }.joined().split("=")
            val v = exp.map { calc(it) }
            // Exactly one "=" and two equal, parsable sides are needed, so "2+3=5" passes while
            // "2+3" or "1=1=1" fail.
            val isTrue = v.size == 2 && v[0] != null && v[0] == v[1]
            submit(isTrue)
            if (!isTrue) {
                // A wrong equation clears every entry, since no single blank can be blamed.
                values = mutableMapOf()
                cur = blanks[0]
            }
        } else {
            // Each blank's answer is its cell text after the leading "?"; only wrong entries are
            // removed and the cursor lands on the first of them.
            val bad = blanks.filter { values[it] != flat[it].dropFirst().str() }
            submit(bad.isEmpty())
            bad.forEach { values.remove(it) }
            bad.firstOrNull()?.let { cur = it }
        }
        redraw()
    }

    /**
     * Evaluates left to right with × and ÷ binding tighter: a multiply or divide pops the last
     * term, so "2+3×4" gives terms [2,12] and sums to 14. A trailing "+" flushes the last number.
     * Any operator other than +, − and × divides. An empty number (a leading sign or two operators
     * in a row) returns null.
     */
    private fun calc(s: String): Double? {
        var op = "+"
        var num = ""
        val terms = mutableListOf<Double>()
        for (c in "$s+".arr()) {
            if (c.isNumber) num += c else {
                val x = num.toDoubleOrNull() ?: return null
                when (op) {
                    "+" -> terms.add(x)
                    "−", "-" -> terms.add(-x)
                    "x", "*", "×" -> terms.add((terms.removeLastOrNull() ?: 0.0) * x)
                    else -> terms.add((terms.removeLastOrNull() ?: 0.0) / x)
                }
                op = c
                num = ""
            }
        }
        return terms.sum()
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        if (k.skin == "train") {
            // 铁轨和车轮
            val wy = board.frame.maxY + 22.0
            Curve().apply {
                move(Pt(4.0, wy))
                addLine(Pt(r.maxX - 4.0, wy))
            }.line(8.0, Color(0x8B6B4A))
            for (i in flat.indices) {
                val rect = board.rect(i)
                for (dx in mutableListOf(0.28, 0.72)) {
                    ell(rect.minX + rect.width * dx, wy - 10.0, 12.0, 12.0).toon(Color(0x59606F), 4.0)
                }
            }
            // 车头画在格子左边
            Art.loco2(
                Rect(
                    board.frame.minX - board.cell * 1.25,
                    board.frame.minY - board.cell * 0.3,
                    board.cell * 1.2, wy - board.frame.minY + board.cell * 0.3
                )
            )
        } else {
            // 把格子帧包成一个木框
            val frame = board.frame.insetBy(-10.0, -10.0)
            panel(frame, C.wood)
        }
        for ((i, ch) in flat.withIndex()) {
            if (ch.isEmpty()) continue
            val rr = board.rect(i)
            val blank = ch.hasPrefix("?")
            // The selected blank is highlighted only while the puzzle is unsolved.
            Curve(rr.insetBy(1.0, 1.0)).toon(if (blank) (if (i == cur && !solved) C.yellow else Color(0xFFF3B8)) else Color.white, 1.6)
            val show = if (blank) (values[i] ?: "") else ch
            // "-" becomes a minus sign only on screen; stored values keep "-", which calc also
            // accepts.
            if (show.isNotEmpty()) fitText(show.replacingOccurrences("-", "−"), rr.insetBy(4.0, 4.0), if (blank) C.red else C.ink, 52.0)
        }
        // 分组框：按 k.box 画框
        k.box?.takeIf { it.size == 2 }?.let { b ->
            for (y in stride(0, board.rows, by = b[1])) for (x in stride(0, board.cols, by = b[0])) {
                val rr = Rect(
                    board.o.x + x * board.cell, board.o.y + y * board.cell,
                    board.cell * b[0], board.cell * b[1]
                )
                Curve(rr).line(5.0)
            }
        }
        // The bank is hidden once the puzzle is solved.
        if (!solved) for ((i, t) in bank.withIndex()) {
            val rr = bankGrid.rect(i)
            card(rr, Color.white, 3.0)
            fitText(t.replacingOccurrences("-", "−"), rr.insetBy(8.0, 8.0), max = 44.0)
        }
    }
}
