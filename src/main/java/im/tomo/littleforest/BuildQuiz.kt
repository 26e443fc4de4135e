/*
 * A place-value quiz in which the child dials each digit of n with plus and minus buttons. There
 * is one column per place: hundreds, tens and ones when n ≥ 100, otherwise tens and ones. Each
 * press changes digits, plays a pop sound and redraws. check reads the digits as one number and
 * compares it with n. paint draws each digit as dots, ten-bars or hundred squares, inside the same
 * columns that col gives layoutSubviews for the buttons.
 */
package im.tomo.littleforest

// 每一位一列，用 +/- 拨数
internal class BuildQuiz(q: Question, private val n: Int) : HandQuiz(q) {
    private val places = if (n >= 100) 3 else 2
    private var digits = MutableList(places) { 0 }
    var plus = mutableListOf<JellyButton>()
    private var minus = mutableListOf<JellyButton>()
    /**
     * Indexing is from the end, so with 2 places column 0 maps to entry 1, the tens.
     */
    private fun name(i: Int) = arrayOf(tr("百", "100"), tr("十", "10"), tr("个", "1"))[i + 3 - places]

    init {
        hasRedo = true
        // Plus and minus go to separate lists, so plus[i] and minus[i] both belong to column i.
        for (i in 0 until places) for (s in listOf(1, -1)) {
            val b = JellyButton(symbol = if (s > 0) "plus" else "minus",
                color = if (s > 0) C.green else Color(0xD8CBB8), size = 26.0, textColor = C.ink) {
                // Each digit clamps to 0..9 with no carry into the next place, and presses do
                // nothing once solved.
                if (!solved) { digits[i] = (digits[i] + s).coerceIn(0, 9); Sfx.play(Sfx.Sound.pop); redraw() }
            }
            b.accessibilityLabel =
                if (s > 0) phrase("加一个{0}", "Add {0}", name(i)) else phrase("减一个{0}", "Subtract {0}", name(i))
            addSubview(b); if (s > 0) plus.append(b) else minus.append(b)
        }
    }

    /**
     * The digits are folded most significant first, so [4, 0, 7] gives 407.
     */
    override fun check() = digits.fold(0) { acc, d -> acc * 10 + d } == n
    override fun reset() { digits = MutableList(places) { 0 } }
    override fun showSolved() { super.showSolved(); (plus + minus).forEach { it.isHidden = true } }

    /**
     * Columns split the area width with 20-pt gaps, each capped at 360, and the group is centred
     * on area.midX; area width 1000 with 3 places gives 320 each.
     */
    private fun col(i: Int) = Rect(0.0, 0.0, (area.width - 20 * (places - 1)) / places, area.height - 6)
        .let { c -> val w = min(c.width, 360.0); Rect(area.midX - (w * places + 20 * (places - 1)) / 2 + i * (w + 20), 0.0, w, c.height) }

    override fun layoutSubviews() {
        super.layoutSubviews()
        for (i in 0 until places) {
            // Each button is at most 110 wide, and the pair sits 6 pt either side of the column
            // centre.
            val c = col(i); val bw = min(110.0, (c.width - 40) / 2)
            minus[i].frame = Rect(c.midX - bw - 6, c.maxY - 84, bw, 72.0)
            plus[i].frame = Rect(c.midX + 6, c.maxY - 84, bw, 72.0)
        }
    }

    override fun paint(r: Rect) {
        for (i in 0 until places) {
            val c = col(i)
            val value = i + 3 - places   // 0=百 1=十 2=个
            panel(c)
            drawText("${name(i)}　${digits[i]}", Pt(c.midX, c.minY + 34), 30.0)
            // vr leaves 62 at the top for the label and room at the bottom for the buttons, which
            // sit 84 above the column's bottom edge.
            val vr = Rect(c.minX + 16, c.minY + 62, c.width - 32, c.height - 158)
            when (value) {
                2 -> { // 个
                    val grid = Grid(vr, 3, 3, 70.0)
                    // Each unit is one dot in a 3x3 grid, enough for the maximum digit 9.
                    for (k in 0 until digits[i]) Curve(grid.rect(k).insetBy(9.0, 9.0))
                        .toon(Color(0xFFD06B), 3.0)
                }
                1 -> { // 十条
                    val barW = min(vr.width / 9.0, 34.0); val barH = min(vr.height, barW * 10)
                    for (k in 0 until digits[i]) for (u in 0 until 10)
                        // The ten-bars are centred by offsetting k by half the digit, and each bar
                        // is stacked from 10 cells.
                        Curve(Rect(vr.midX + (k - digits[i] / 2.0) * barW + 3,
                            vr.midY - barH / 2 + u * barH / 10, barW - 6, barH / 10))
                            .toon(Color(0xA9DD86), 1.4)
                }
                else -> { // 百块
                    val grid = Grid(vr, 3, 3, 120.0)
                    for (k in 0 until digits[i]) {
                        val s = grid.rect(k).insetBy(5.0, 5.0)
                        // Each hundred fills one grid slot as a 10x10 block, with cell size taken
                        // from the slot width.
                        for (t in 0 until 100) Curve(Rect(s.minX + s.width / 10 * (t % 10),
                            s.minY + s.width / 10 * (t / 10), s.width / 10, s.width / 10)).toon(Color(0x8FD0F5), 0.7)
                    }
                }
            }
        }
    }
}
