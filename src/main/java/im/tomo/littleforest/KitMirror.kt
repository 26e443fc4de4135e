/*
 * A mirror-painting quiz on a grid of h rows and 2w columns, with an axis between the halves.
 * Cells from k.cells are fixed on one half. The player paints the other half with the chosen brush
 * colour. check passes only when the painted map equals the fixed cells mirrored across the axis,
 * with no extra or missing cells.
 */
package im.tomo.littleforest

/** 데칼코마니 — 대칭축 너머의 거울을 완성 */
class KitMirror(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private var g = Grid(Rect.zero, 1, 1)
    private var mine = mutableMapOf<Int, String>()
    private val colors by lazy { k.cells!!.map { it.col }.toSet().sorted() }
    private var brush: String by LazyVar { colors.firstOrNull() ?: "#FF6B57" }

    private val h: Int get() = k.grid2!![0]
    private val w: Int get() = k.grid2!![1]
    /**
     * Drops the leading character and parses the rest as hex; a string that fails to parse gets
     * the fallback colour.
     */
    private fun hex(s: String) = Color(s.drop(1).toIntOrNull(16) ?: 0xFF6B57)

    private val given: Map<Int, String> get() {
        val map = mutableMapOf<Int, String>()
        // When a cell is listed twice, putIfAbsent keeps the first colour.
        for (it in k.cells!!) map.putIfAbsent(idx(it.y, it.x, k.right == true), it.col)
        return map
    }
    /**
     * Mirrors the column within its row; with w = 3, index 7 (y 1, x 1) becomes 6 + 4 = 10.
     */
    private val want: Map<Int, String> get() = given.mapKeys { (i, _) ->
        val y = i / (w * 2); val x = i % (w * 2); y * (w * 2) + (w * 2 - 1 - x)
    }

    /**
     * With left false the column is flipped; with w = 3, x 0 becomes column 5.
     */
    private fun idx(y: Int, x: Int, left: Boolean) = y * w * 2 + (if (left) x else w * 2 - 1 - x)

    private val pal by lazy {
        colors.map { c ->
            JellyButton(color = hex(c)) { brush = c }
        }
    }

    init {
        addSubview(done)
        // With only one colour there is no palette, since the brush never changes.
        if (colors.size > 1) for (b in pal) addSubview(b)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        g = Grid(Rect(0.0, 6.0, bounds.width, bounds.height - 112), w * 2, h, 100.0)
        // The done button is centred when there is no palette; otherwise it moves 20 right of
        // centre to sit beside the palette.
        val cx = bounds.midX - if (colors.size > 1) -20.0 else 110.0
        done.frame = Rect(cx, bounds.height - 88.0, 220.0, 84.0)
        pal.forEachIndexed { i, b ->
            b.frame = Rect(bounds.midX - 40 - (colors.size - i) * 92.0, bounds.height - 88.0, 84.0, 84.0)
        }
    }

    override fun began(p: Pt) {
        val i = g.hit(p) ?: return
        // A tap is accepted only on the half the player paints, which is the right half when
        // k.right is true.
        if ((i % (w * 2) >= w) != (k.right == true)) return   // 도화지 쪽만
        // Tapping a cell again with the same colour clears it.
        if (mine[i] == brush) mine.remove(i) else mine[i] = brush
        Kit.sfx("pick"); redraw()
    }

    override fun check() {
        val ok = mine == want
        submit(ok)
        if (ok) done.isHidden = true
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        panel(g.frame.insetBy(-10.0, -10.0))
        val given = given
        for (i in 0 until w * 2 * h) {
            val b = g.rect(i)
            // Fixed cells are drawn over anything the player painted.
            val c = (given[i] ?: mine[i])?.let { hex(it) } ?: Color(0xFFFFFF)
            ell(b.midX, b.midY, g.cell * 0.42, 0.42 * g.cell).toon(c, 2.0)
        }
        // axis
        Curve().also {
            // The dashed axis runs down the middle of the grid.
            it.move(Pt(g.frame.midX, g.frame.minY - 6))
            it.addLine(Pt(g.frame.midX, g.frame.maxY + 6))
            it.setLineDash(mutableListOf(12.0, 9.0), 2, 0.0)
            it.line(5.0, C.red)
        }
    }
}
