/*
 * Runs a quiz where the player taps option cells in the order given by k.seq. In flash mode the
 * sequence is first played back by lighting cells on timers, taps are ignored while it plays, and
 * a wrong tap replays it after 1.2 seconds. Without flash the order must be found unaided and a
 * cell cannot be tapped twice. A full correct sequence submits true. The worm skin draws round
 * holes and a growing trail of collected cells behind a bug head.
 */
package im.tomo.littleforest

/** Tap in the shown sequence. */
class KitOrder(q: Question, k: KitProblem) : KitQuiz(q, k) {
    /**
     * Indices tapped so far, in order; its size is the position in k.seq expected next.
     */
    private var got: MutableList<Int> = mutableListOf()
    private var showing = false
    private var lit: Int? = null
    private var bad: Int? = null
    /**
     * Raised by each replay; a timer acts only while its captured token still equals run.
     */
    private var run = 0
    private var grid = Grid(Rect.zero, 1, 1)

    /**
     * Reports true while the sequence is playing or a replay is pending.
     */
    override val busy: Boolean
        get() = showing

    override fun layoutSubviews() {
        super.layoutSubviews()
        // The top inset is 36 in flash mode, 120 for the worm skin (room for the trail drawn near
        // r.minY + 74), otherwise 10.
        val stage = bounds.inset(
            Insets(
                if (k.flash == true) 36.0 else if (k.skin == "worm") 120.0 else 10.0,
                10.0, 10.0, 10.0
            )
        )
        val n = k.opts!!.size
        // Rows are cols rounded up: 7 options in 3 columns give (7 + 2) / 3 = 3 rows; without a
        // positive cols, stage.best chooses the layout.
        grid = if ((k.cols ?: 0) > 0) Grid(stage, k.cols ?: 1, (n + (k.cols ?: 1) - 1) / (k.cols ?: 1), 190.0) else best(stage, n)
    }

    override fun didMoveToWindow() {
        super.didMoveToWindow()
        // showing is set at once so taps during the 1.2 second delay are ignored.
        if (window != null && k.flash == true) {
            showing = true
            later(1.2) { show() }
        }
    }

    private fun show() {
        if (solved) return
        // Each replay gets a token so timers from an older replay do nothing.
        val token = ++run
        showing = true
        got = mutableListOf()
        bad = null
        // Item i lights at i × 0.95 s and goes dark 0.65 s later, leaving a 0.3 s gap; with 3
        // items the lights come at 0, 0.95 and 1.9 s.
        k.seq!!.forEachIndexed { i, idx ->
            val t = i.d * 0.95
            later(t) {
                if (run == token) {
                    lit = idx
                    Kit.sfx("pick")
                    redraw()
                }
            }
            later(t + 0.65) {
                if (run == token) {
                    lit = null
                    redraw()
                }
            }
        }
        // Ends playback one slot after the last item, 2.85 s for 3 items.
        later(k.seq!!.size.d * 0.95) {
            if (run == token) {
                showing = false
                redraw()
            }
        }
    }

    override fun nudge() {
        // Replays only in flash mode and never over a playback already running.
        if (k.flash == true && !showing) show()
    }

    override fun began(p: Pt) {
        if (showing) return
        val i = grid.hit(p) ?: return
        // Grid cells past the last option can be hit but have no option.
        if (i >= k.opts!!.size) return
        // In flash mode the same cell may be tapped again, as k.seq can repeat an index.
        if (k.flash != true && got.contains(i)) return
        if (k.seq!![got.size] == i) {
            got.add(i)
            bad = null
            Kit.sfx("pick")
            if (got.size == k.seq!!.size) submitAfter(true, if (k.skin == "worm") 0.2 else 0.0)
        } else {
            // The wrong cell is tinted; in flash mode the replay in show then clears got and bad.
            bad = i
            submit(false)
            if (k.flash == true) {
                showing = true
                later(1.2) { show() }
            }
        }
        redraw()
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        for ((i, opt) in k.opts!!.withIndex()) {
            val hole = grid.rect(i).insetBy(5.0, 5.0)
            if (k.skin == "worm") {
                ell(hole.midX, hole.midY, hole.width * 0.46, hole.width * 0.46).toon(
                    when {
                        bad == i -> Color(0xFFB3A6)
                        got.contains(i) -> Color(0xD3F2BC)
                        else -> listOf(C.yellow, C.pink, Color(0x8FD0F5), Color(0xC9A6F5))[i % 4]
                    }, 4.0
                )
                drawCell(opt, hole.insetBy(hole.width * 0.2, hole.width * 0.2))
                if (got.contains(i)) ell(hole.midX, hole.midY, hole.width * 0.46, hole.width * 0.46).toon(
                    Color(0xFFFFFF, 0.45), 0.0
                )
                continue
            }
            // The first match wins, so a wrong tap outranks a lit cell and a lit cell outranks a
            // collected one.
            val tint = when {
                bad == i -> Color(0xFFB3A6)
                lit == i -> C.yellow
                got.contains(i) -> Color(0xD3F2BC)
                k.flash == true -> Color(0xFFFFFF, 0.55)
                else -> Color.white
            }
            card(hole, tint)
            drawCell(opt, hole.insetBy(18.0, 18.0))
            // The badge shows the 1-based place of this cell in the player's order.
            val o = got.indexOf(i)
            if (o >= 0) {
                ell(hole.maxX - 22.0, hole.minY + 22.0, 17.0, 17.0).toon(C.green, 3.0)
                drawText("${o + 1}", Pt(hole.maxX - 22.0, hole.minY + 22.0), 19.0)
            }
        }
        if (k.skin == "worm") {
            val n = k.opts!!.size
            // Space is shared by n + 2 steps, capped at 64; with n = 4 and width 400, step =
            // min(64, 66.7) = 64 and sx = midX − 128, centring n + 1 slots.
            val step = min(64.0, r.width / ((n + 2).d))
            val sx = r.midX - (n + 1).d * step / 2 + step / 2
            for ((j, i) in got.withIndex()) {
                val cx = sx + j.d * step
                // Alternate segments sit 6 points above and below to make a wavy trail.
                val cy = r.minY + 74 + if (j % 2 == 0) 6.0 else -6.0
                ell(cx, cy, step * 0.55, step * 0.55).toon(listOf(C.yellow, C.pink)[j % 2], 4.0)
                drawCell(k.opts!![i], Rect(cx - step * 0.4, cy - step * 0.4, step * 0.8, step * 0.8))
            }
            // The head sits in the slot after the last collected cell.
            Art.bugHead(sx + got.size.d * step, r.minY + 76, step * 0.5)
        }
        if (showing) drawText(tr("仔细看", "Watch"), Pt(r.midX, 14.0), 26.0)
    }
}
