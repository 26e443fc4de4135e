/*
 * Runs a memory quiz on a ring of holes. After the view first attaches, `show` schedules timed
 * steps that light each hole of `puzzle.seq` in turn and then clear `showing`, so touches are
 * accepted. `began` maps each touch to a hole and checks it against `puzzle.answer` at the current
 * position, then submits the result. Each scheduled step keeps the `run` value current when it was
 * scheduled, so bumping `run` in `pause` or in a new `show` turns older steps into no-ops.
 */
package im.tomo.littleforest

import kotlin.math.PI

/** 圈上的孔依次亮起，再按顺序或倒序点一遍。 */
class ClockQuiz(q: Question, private val puzzle: ClockPuzzle) : QuizView(q) {
    private var shown: MutableSet<Int> = mutableSetOf() // 正在闪亮的孔
    /**
     * Correctly tapped holes in tap order; its size is the index in `puzzle.answer` for the next
     * tap.
     */
    private var got: MutableList<Int> = mutableListOf()
    private var showing = true
    /**
     * Hole drawn red after a wrong tap; `show` resets it to null.
     */
    private var bad: Int? = null
    private var run = 0 // 递增 = 取消上一轮的待播片段
    private var started = false

    override val busy get() = showing

    override fun didMoveToWindow() {
        super.didMoveToWindow()
        // Only the first attach schedules the opening replay; later attaches leave it alone.
        if (!started) { started = true; later(1.8) { show() } }
    }

    override fun pause() {
        // Only acts during a replay, clearing the lit hole so nothing stays lit while paused.
        if (!showing || solved) return
        run++
        cancelPending()
        shown = mutableSetOf()
        redraw()
    }

    override fun resume() {
        // Restarts the whole replay from the first hole, because `pause` discarded the pending
        // steps.
        if (showing && !solved && started && isAttachedToWindow) later(0.6) { show() }
    }

    private fun show() {
        if (solved) return
        val r = run + 1
        run = r
        showing = true
        got = mutableListOf(); bad = null; shown = mutableSetOf()
        redraw()
        // Steps add up: with three holes, they light at 0.9, 2.0 and 3.1 s, go dark at 1.7, 2.8
        // and 3.9 s, and `showing` clears at 4.0 s.
        var t = 0.3
        fun step(d: Double, block: () -> Unit) {
            t += d
            later(t) {
                if (run == r) {
                    block()
                    redraw()
                }
            }
        }
        for (hole in puzzle.seq) {
            step(0.3) { shown = mutableSetOf(hole) }
            step(0.8) { shown = mutableSetOf() }
        }
        step(0.1) { showing = false }
    }

    override fun nudge() {
        if (!showing) show()
    }

    /**
     * Blocks taps at once; the replay starts 1.6 s later and resets progress.
     */
    override fun showHint() {
        showing = true
        later(1.6) { show() }
    }

    /**
     * Half the smaller side, capped at 640, minus 10; an 800×600 view gives 290.
     */
    private val radius get() = min(bounds.width, bounds.height, 640.0) / 2.0 - 10.0
    /**
     * The fraction stays 0.2 up to 9 holes and shrinks as 1.9 / holes beyond that; 12 holes on
     * radius 290 give about 45.9.
     */
    private val holeRadius get() = radius * min(0.2, 1.9 / puzzle.holes.d)
    private fun pos(i: Int): Pt {
        // Hole 0 sits at the top, and indices run clockwise because screen y grows downward.
        val ang = i.d * 2 * PI / puzzle.holes.d - PI / 2
        val r = radius - holeRadius - 14.0
        return Pt(bounds.midX + cos(ang) * r, bounds.midY + sin(ang) * r)
    }

    override fun began(at: Pt) {
        if (showing) return
        // A touch counts within 1.25 hole radii of a centre; the lowest such index wins.
        val hit = (0 until puzzle.holes).firstOrNull { hypot(pos(it).x - at.x, pos(it).y - at.y) < holeRadius * 1.25 } ?: return
        // Repeat taps on an accepted hole are ignored, neither right nor wrong.
        if (hit in got) return
        if (puzzle.answer[got.count] == hit) {
            got.append(hit)
            shown.insert(hit)
            if (got.count == puzzle.seq.count) submit(true)
        } else {
            bad = hit // 点错的孔画成红色
            submit(false)
        }
        redraw()
    }

    override fun paint(rect: Rect) {
        val c = Pt(rect.midX, rect.midY)
        ell(c.x, c.y, radius, radius).toon(C.wood, 5.0)             // 钟盘
        ell(c.x, c.y, radius - holeRadius * 2 - 28, radius - holeRadius * 2 - 28).toon(C.cream, 4.0)
        for (i in 0 until puzzle.holes) {
            val p = pos(i)
            ell(p.x, p.y, holeRadius, holeRadius).toon(if (i == bad) C.red else Color(0x6B4A33), 4.0)
            if (i in shown) {
                // The lit marker is laid out for a hole radius of 50 and scaled by this factor.
                val r = holeRadius / 50.0
                ell(p.x, p.y + 8 * r, 34 * r, 34 * r).toon(C.blue, 3.0)
                ell(p.x, p.y + 20 * r, 20 * r, 18 * r).toon(Color(0xE7F6FF), 0.0)
                poly(mutableListOf(Pair(p.x - 9 * r, p.y + 6 * r), Pair(p.x + 9 * r, p.y + 6 * r), Pair(p.x, p.y + 18 * r))).toon(C.yellow, 2.4)
                for (s in mutableListOf(-1.0, 1.0)) ell(p.x + s * 13 * r, p.y - 4 * r, 4.5 * r, 5.5 * r).toon(C.ink, 0.0)
                // Only accepted taps show a 1-based order number; during a replay `got` is empty.
                got.firstIndex(of = i)?.let { drawText("${it + 1}", Pt(p.x + holeRadius * 0.75, p.y - holeRadius * 0.75), holeRadius * 0.5, Color.white) }
            }
        }
        val label = when {
            solved -> tr("记住啦", "Got it")
            showing -> tr("仔细看", "Watch")
            else -> {
                drawText(if (puzzle.back) tr("倒着点", "Backwards") else tr("按顺序点", "In order"), c, radius * 0.17)
                drawText("${got.count} / ${puzzle.seq.count}", Pt(c.x, c.y + radius * 0.2), radius * 0.13)
                return
            }
        }
        drawText(label, c, radius * 0.2)
    }
}
