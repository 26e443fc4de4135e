/*
 * Builds a sum from number tokens: tapping a token in the bottom strip adds its index to `got`,
 * and the total is shown in red under the picked pieces. `paint` rebuilds `shown` with one rect
 * per entry of `got`, in the same order. `began` relies on that match, so a tap on the upper area
 * removes the matching entry. Pressing `done` leads to `check`, which passes only when the total
 * equals `k.a`.
 */
package im.tomo.littleforest

class KitSum(q: Question, k: KitProblem) : KitQuiz(q, k) {
    /**
     * Indices into `k.toks`. The same index may appear many times, since every tap on the strip
     * appends another copy, up to 60 entries.
     */
    private var got = mutableListOf<Int>()
    private var grid = Grid(Rect.zero, 1, 1)
    private var area = Rect.zero
    /**
     * Rebuilt on every `paint`. Entry i is where `got[i]` was drawn, so it is only valid for the
     * last painted state.
     */
    private var shown = mutableListOf<Rect>()

    init {
        addSubview(done)
    }

    /**
     * Repeats count each time. For example, picking 10, 10 and 1 gives 21.
     */
    private val sum get() = got.sumOf { k.toks!![it].v!! }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val bounds = bounds
        val side = min(bounds.width, 900.0)
        // The answer panel runs from y = 4 down to 150 above the bottom edge, leaving room for the
        // token strip and the button.
        area = Rect(bounds.midX - side / 2, 4.0, side, bounds.height - 150.0)
        // The strip leaves 240 points on the right of the area for the 210-wide `done` button.
        grid = Grid(
            Rect(
                area.minX,
                bounds.height - 136,
                side - 240,
                132.0,
            ),
            k.toks!!.size,
            1,
            132.0,
        )
        done.frame =
            Rect(area.maxX - 210, bounds.height - 112.0, 210.0, 88.0)
    }

    override fun began(p: Pt) {
        val index = grid.hit(p)
        // The strip is tested first, so a tap there always adds a piece rather than removing one.
        if (index != null && got.size < 60) {
            got.add(index)
            // Keep the picked pieces ordered from largest to smallest value
            got.sort { a, b -> k.toks!![a].v!! > k.toks!![b].v!! }
            Kit.sfx("pick")
            redraw()
            return
        }
        // The position in `shown` equals the position in `got`, so `removeAt` takes out exactly
        // the piece that was tapped.
        val hit = shown.firstNotNullOfOrNull { r ->
            if (r.contains(p)) shown.indexOf(r) else null
        }
        if (hit != null) {
            got.removeAt(hit)
            redraw()
        }
    }

    override fun check() {
        submit(sum == k.a)
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        panel(area, Color.white)
        // The inner rect keeps 90 points clear at the bottom of the panel for the total, drawn at
        // `maxY - 42`.
        val inner = Rect(
            area.minX + 20,
            area.minY + 16,
            area.width - 40,
            area.height - 90,
        )
        val count = got.size
        // Reset before drawing, so a removed piece leaves no stale hit rect behind.
        shown = mutableListOf()
        if (count > 0) {
            val g = best(inner, count, 110.0)
            for ((i, index) in got.enumerated()) {
                val rect = g.rect(i).insetBy(3.0, 3.0)
                shown.add(rect)
                this.drawToken(index, rect)
            }
        } else {
            drawText(
                tr(
                    "点下面的来凑，点错了再点一下拿走",
                    "Tap below to add. Tap a piece above to take it away.",
                ),
                inner.mid,
                24.0,
                Color(0xA08A70.toInt()),
            )
        }

        val s = sum
        drawText(
            "$s ${k.unit ?: ""}",
            Pt(area.midX, area.maxY - 42),
            44.0,
            C.red,
        )
        for (index in k.toks!!.indices) {
            val rect = grid.rect(index)
            card(rect, Color(0xFFF3B8.toInt()))
            drawToken(index, rect.insetBy(14.0, 14.0))
        }
    }

    private fun drawToken(i: Int, q: Rect) {
        val t = k.toks!![i]
        val side = min(q.width, q.height)
        val rect =
            Rect(q.midX - side / 2, q.midY - side / 2, side, side)
        // Tokens with an `i` are drawn with `drawCell` and skip both of the styles below.
        if (t.i != null) {
            drawCell(t, rect)
            return
        }
        // Small stick counts are drawn as individual sticks
        if (k.unit == tr("根", "sticks") && t.v!! <= 5) {
            val p = t.v!!
            // Each stick is offset by 0.15 of the side. The fifth stick starts at 0.74 and ends at
            // 0.85. The five colours cover values up to 5.
            for (index in 0 until p) {
                val stick = Curve(
                    roundedRect = Rect(
                        rect.minX + side * (0.14 + index * 0.15),
                        rect.minY + side * 0.1,
                        side * 0.11,
                        side * 0.8,
                    ),
                    cornerRadius = 4.0,
                )
                        stick.toon(
                            listOf(
                                C.red,
                                C.yellow,
                                C.green,
                                C.blue,
                                C.purple,
                            )[index],
                            2.0,
                        )
            }
            return
        }
        val path = Curve(roundedRect = rect, cornerRadius = side * 0.22)
        // Values 1, 10, 100 and 1000 get their own colour. Any other value falls back to pink.
        path.toon(
            mapOf(
                1 to C.yellow,
                10 to C.green,
                100 to C.blue,
                1000 to C.red,
            )[t.v!!] ?: C.pink,
            3.0,
        )
        fitText(t.v!!.toString(), rect, max = side * 0.5)
    }
}
