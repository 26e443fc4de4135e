/*
 * Shows one piece per value (towers when `vert` is true, pencils otherwise), each pushed away from
 * a red line by a fraction in `off`. The player drags every piece onto the line, then taps them in
 * the order given by `seq`. `box` turns each fraction into a rect, `began`/`moved`/`ended` update
 * `off` and `got`, and `paint` draws both. Taps before every offset is zero only shake, and a
 * wrong tap clears the chain and submits false.
 */
package im.tomo.littleforest

/** Drag each piece to the red line, then tap the pieces in order. One wrong tap resets the chain. */
class KitAlign(q: Question, k: KitProblem) : KitQuiz(q, k) {

    private val up get() = k.vert == true
    private val n get() = k.vals!!.size.toDouble()

    /**
     * The panel is capped at 720×560 for towers, and for pencils at 860 wide by 60 + 130 per piece
     * tall, e.g. 450 for three pencils.
     */
    private val area: Rect get() = bounds.let {
        val width = min(it.width - 20, if (up) 720.0 else 860.0)
        val height = min(it.height - 16, if (up) 560.0 else 60 + n * 130)
        Rect(it.midX - width / 2, it.midY - height / 2, width, height)
    }
    private val inner
        get() = area.insetBy(
            50.0,
            40.0,
        )

    /**
     * Length scales with the value, and the largest value gets 62% of the span, e.g. vals [2, 4]
     * on a span of 500 give 155 and 310.
     */
    private fun len(i: Int): Double {
        val span = if (up) inner.height else inner.width
        return span * 0.62 * k.vals!![i] / k.vals!!.max()!!
    }

    fun box(i: Int): Rect {
        val ch = inner
        val lw = len(i)
        val gap = (if (up) ch.height else ch.width) - lw
        // An offset of 1 moves the piece to the smaller of its leftover room and 38% of the span,
        // e.g. span 500 and length 310 give min(190, 190) = 190.
        val pos = off[i] * min(gap, if (up) ch.height * 0.38 else ch.width * 0.38)
        return if (up) {
            val colw = ch.width / n
            val w = min(colw * 0.5, 110.0)
            // Each tower is centred in its column, and its bottom sits `pos` above the inner
            // bottom, so pos 0 rests it on the line.
            Rect(ch.minX + colw * (i + 0.5) - w / 2, ch.maxY - pos - lw, w, lw)
        } else {
            val rowh = ch.height / n
            val h = min(rowh * 0.6, 74.0)
            // Each pencil's left edge sits `pos` right of the inner left edge, which the line runs
            // along.
            Rect(ch.minX + pos, ch.minY + rowh * (i + 0.5) - h / 2, lw, h)
        }
    }

    private val ready get() = off.all { it == 0.0 }

    private var off: MutableList<Double> by LazyVar {
        // Starting offsets cycle 0.62, 0.2, 0.9, 0.45, so no piece starts on the line.
        k.vals!!.indices.mapTo(ArrayList()) { mutableListOf(0.62, 0.2, 0.9, 0.45)[it % 4] }
    }
    private var got = mutableListOf<Int>()
    private var drag: Int? = null
    private var base = 0.0
    private var home: List<Double> by LazyVar { off.cp() }
    private var moved = false

    override fun began(p: Pt) {
        moved = false
        // The hit area is widened by 14 on each side; where widened boxes overlap, the lowest
        // index wins.
        off.indices.firstOrNull { box(it).insetBy(-14.0, -14.0).contains(p) }?.let {
            drag = it
            base = if (up) p.y else p.x
            home = off.cp()
        }
    }

    override fun moved(p: Pt) {
        val i = drag ?: return
        // Positive `along` means moving up for towers or right for pencils, away from the line.
        val along = if (up) base - p.y else p.x - base
        val room = (if (up) inner.height else inner.width) * 0.38
        // Beyond 10 points the gesture counts as a drag; `moved` stays set until the next press.
        if (abs(along) > 10) moved = true
        // pieces only move until the first correct tap
        if (got.isEmpty && moved) {
            // Offset is clamped to 0..1; e.g. home 0.62, along −100 and room 190 give 0.62 − 0.53
            // ≈ 0.09.
            off[i] = max(0.0, min(1.0, home[i] + along / room))
            redraw()
        }
    }

    override fun ended(p: Pt) {
        val i = drag ?: return
        drag = null
        if (moved) {
            // Below 0.14 the piece snaps to exactly 0, which `ready` requires; the sound plays
            // only when it was off the line before or after the drag.
            if (off[i] < 0.14) {
                if (off[i] > 0 || home[i] > 0) {
                    Sfx.play(Sfx.Sound.place)
                }
                off[i] = 0.0
            } // near the line snaps onto it
            redraw(); return
        }
        // a tap on a piece
        if (!ready) { Kit.sfx("wrong"); shake(this); return }
        if (got.contains(i)) return
        // The tapped piece must match `seq` at the chain's current length; completing the chain
        // submits true.
        if (k.seq!![got.size] == i) {
            got.append(i)
            Sfx.play(Sfx.Sound.pop)
            if (got.size == k.seq!!.size) submit(true)
        } else {
            got = mutableListOf()
            submit(false)
        }
        redraw()
    }

    override fun nudge() {
        // Puts every piece on the line at once, which unlocks tapping.
        off = off.mapTo(ArrayList()) { 0.0 }; redraw()
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        panel(area)
        val ch = inner
        // the red line: along the bottom for towers, down the left side for pencils
        val line = Curve()
        if (up) {
            // The line sits 4 beyond the inner edge and runs to 20 short of each end of the panel.
            line.move(Pt(area.minX + 20, ch.maxY + 4))
            line.addLine(Pt(area.maxX - 20, ch.maxY + 4))
        } else {
            line.move(Pt(ch.minX - 4, area.minY + 20))
            line.addLine(Pt(ch.minX - 4, area.maxY - 20))
        }
        line.setLineDash(mutableListOf(14.0, 9.0), 2, 0.0)
        line.line(6.0, C.red)
        for (i in off.indices) {
            val b = box(i)
            val tone = mutableListOf(C.yellow, C.blue, C.green, C.pink)[i % 4]
            if (up) {
                // The tower body starts 30 below the box top, leaving room for a roof that
                // overhangs 8 on each side.
                Curve(
                    Rect(b.minX, b.minY + 30, b.width, b.height - 30),
                ).toon(tone, 4.0)
                poly(
                    mutableListOf((b.minX - 8) to b.minY + 32, b.midX to b.minY, (b.maxX + 8) to b.minY + 32),
                ).toon(C.red, 4.0)
                ell(b.midX, b.minY + 62, 12.0, 12.0).toon(Color.white, 3.0)
            } else {
                // The pencil point takes at most 46 or 30% of the length; the 24-wide pink end
                // sits at the left, on the line.
                val nose = min(46.0, b.width * 0.3)
                Curve(
                    Rect(b.minX + 22, b.minY, b.width - nose - 22, b.height),
                ).toon(tone, 4.0)
                Curve(
                    roundedRect = Rect(b.minX, b.minY, 24.0, b.height), cornerRadius = 8.0,
                ).toon(C.pink, 4.0)
                poly(
                    mutableListOf((b.maxX - nose) to b.minY, b.maxX to b.midY, (b.maxX - nose) to b.maxY),
                ).toon(Color(0xFFE0B0), 4.0)
                ell(b.maxX - 8, b.midY, 5.0, 4.0).toon(C.ink, 0.0)
            }
            got.indexOf(i).takeIf { it >= 0 }?.let {
                val mid = b.mid
                ell(mid.x, mid.y, 22.0, 22.0).toon(C.green, 4.0)
                // Chosen pieces show their 1-based tap order, or a check mark when the sequence
                // has one step.
                drawText(if (k.seq!!.size > 1) "${it + 1}" else "✓", mid, 24.0)
            }
        }
        if (!ready) {
            drawText(
                tr(
                    if (up) "先把小塔都拖到红线上站好" else "先把铅笔都拖到红线边对齐",
                    if (up) "Drag each tower down to the red line." else "Drag each pencil over to the red line.",
                ),
                Pt(area.midX, area.minY + 22),
                22.0,
                Color(0xA08A70),
            )
        }
    }
}
