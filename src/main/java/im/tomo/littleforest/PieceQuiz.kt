/*
 * Runs a fill-in round where faces from a pool are tapped or dragged into the holes of an answer
 * strip. The `at` list maps each hole to the index of the face placed there. `began` picks up the
 * face under the finger, `moved` tracks it, and `ended` places, swaps or returns it. Once every
 * hole is full, `ended` passes the face indices, in hole order, to the check and submits the
 * result. A wrong answer clears the board after a delay unless the round is solved by then.
 */
package im.tomo.littleforest

/**
 * A drag-and-drop fill-in round.
 *
 *   t   — what's shown in the answer strip; `null` = a hole to fill
 *   f   — the pool of faces you drag
 *   ok  — accepts the faces placed in the holes (in hole order)
 */
class PieceQuiz(
    q: Question,
    t: List<String?>,
    f: List<Face>,
    ok: (List<Int>) -> Boolean
) : QuizView(q) {

    private val tokens = t.cp()
    private val faces = f.cp()
    private val check = ok

    /**
     * These are token positions, while `at` is indexed by hole number; for example, t = ["3",
     * null, "+", null] gives holes [1, 3].
     */
    private val holes = t.indices.filter { t[it] == null }

    /** which face sits in each hole; null = empty */
    private var at: MutableList<Int?> = MutableList(holes.size) { null }
    private var held: Int? = null
    private var pos = Pt.zero

    // Layout, recomputed as the window resizes: the answer strip at the top, the pool below.
    private val top: Rect get() = Rect(0.0, 0.0, bounds.width, bounds.height * 0.52)

    private fun slot(t: Int): Rect {
        // Each slot takes an equal share of the strip width less a 60-point margin, capped at 190;
        // for example, a width of 1000 with 5 tokens gives 940 / 5 = 188.
        val w = min((top.width - 60.0) / tokens.size, 190.0)
        val h = min(w * 1.05, top.height - 50.0, 170.0)
        return Rect(top.midX - w * tokens.size / 2 + t * w, top.midY - h / 2, w, h)
    }

    private fun home(i: Int): Rect {
        // Pool area: wrap into rows when there are many faces.
        val area = Rect(0.0, bounds.height * 0.56, bounds.width, bounds.height * 0.42)
        // Narrow windows with five or more faces use three columns, so 7 faces give 3 rows, the
        // last holding one face.
        val cols = if (!wide && faces.size >= 5) 3 else faces.size
        val rows = (faces.size + cols - 1) / cols
        val w = min((area.width - 40.0) / cols, 190.0)
        val h = min(area.height / rows, 150.0)
        val r = i / cols
        val rowFaces = min(cols, faces.size - r * cols)
        // Each row is centred on its own face count, so a lone last-row face sits at midX - 0.5w.
        return Rect(area.midX + ((i % cols) - rowFaces / 2.0) * w,
                    area.midY - rows * h / 2 + r * h,
                    w, h)
    }

    private fun rect(i: Int): Rect {
        // A face placed in a hole is drawn in that hole's slot; otherwise it sits at its pool
        // home.
        at.firstIndex(i)?.let { return slot(holes[it]) }
        return home(i)
    }

    private var start = Pt.zero

    override fun began(p: Pt) {
        faces.indices.firstOrNull { rect(it).contains(p) }?.let {
            held = it; pos = p; start = p
            Sfx.play(Sfx.Sound.tap)
            redraw()
        }
    }

    override fun moved(p: Pt) {
        if (held == null) return
        pos = p; redraw()
    }

    override fun ended(p: Pt) {
        val f = held ?: return
        held = null
        try {
            if (solved) return
            // A release less than 14 points from the press counts as a tap.
            val asTap = dist(p, start) < 14.0

            // The hole the piece was taken from, if any.
            val lifted = at.firstIndex(f)

            // A tap puts a pool piece into the first empty hole, or takes a placed piece back
            // to the pool; a drag drops it on the hole under the finger.
            var hoveredHole: Int? = null
            if (asTap) {
                // Tapping a placed piece leaves no target, so it only returns to the pool; tapping
                // a pool piece when no hole is empty does nothing.
                if (lifted == null) hoveredHole = at.firstIndex(null)
            } else {
                // The hit area is enlarged around each slot; a drop outside every hole sends a
                // lifted piece back to the pool.
                hoveredHole = holes.indices.firstOrNull { slot(holes[it]).insetBy(-10.0, -30.0).contains(p) }
            }

            lifted?.let { at[it] = null }
            hoveredHole?.let {
                val was = at[it]
                at[it] = f
                // Dropping onto an occupied hole moves its piece into the hole this one came from.
                if (lifted != null && lifted != it) at[lifted] = was
                Sfx.play(Sfx.Sound.place)
            }

            // Check only once every hole is filled, and only when the piece went to another place.
            if (at.any { it == null } || hoveredHole == lifted) return

            // Every entry is non-null here because of the check above.
            val pick = at.map { it!! }
            if (check(pick)) {
                submit(true)
            } else {
                submit(false)
                // The board is cleared after 0.8 seconds, unless the round has been solved in the
                // meantime.
                later(0.8) {
                    if (solved) return@later
                    at = MutableList(at.size) { null }   // wipe the board and reset
                    Sfx.play(Sfx.Sound.whoosh)
                    redraw()
                }
            }
        } finally {
            // Runs on every exit, including the early returns.
            redraw()
        }
    }

    override fun paint(r: Rect) {
        // The answer strip sits on a panel.
        panel(Rect(max(0.0, slot(0).minX - 30.0), slot(0).minY - 24.0,
                   min(r.width, slot(tokens.size - 1).maxX - slot(0).minX + 60.0),
                   slot(0).height + 48.0))
        for (t in tokens.indices) {
            val s = slot(t).insetBy(6.0, 6.0)
            val token = tokens[t]
            if (token != null) MathArt.fitText(token, s, 66.0)
            else Curve(roundedRect = s, cornerRadius = 20.0).also {
                Color(0xF3E4C4).setFill()
                it.fill()
                it.setLineDash(mutableListOf(10.0, 8.0), 2, 0.0)
                it.line(3.0, Color(0xB79A72))
            }
        }
        // Resting pieces first, then the held one at the finger.
        for (i in faces.indices) if (i != held) piece(i, rect(i))
        held?.let { h ->
            val w = home(h)
            // The held piece keeps its pool size, centred on the finger.
            piece(h, Rect(pos.x - w.width / 2, pos.y - w.height / 2, w.width, w.height))
        }
    }

    private fun piece(i: Int, r: Rect) {
        val s = r.insetBy(8.0, 8.0)
        // The card colour cycles through five colours by face index.
        card(s, listOf(Color(0xFFE0A8), Color(0xD5EFC4), Color(0xCBE7FB),
                       Color(0xFFD3DF), Color(0xE3D4F7))[i % 5])
        drawFace(faces[i], s.insetBy(8.0, 8.0))
    }
}
