/*
 * Plays a FocusPuzzle as a timed sequence: start resets state and, after half a second, next shows
 * each token in a random grid cell, blanking the last 0.35 s. began scores one tap per token
 * through hit, and next counts a target that went untapped. After the last token the round passes
 * when wrong is at most allow, and the result goes to submit. pause and start bump run so timers
 * scheduled earlier return without effect.
 */
package im.tomo.littleforest

import kotlin.random.Random

class FocusQuiz(q: Question, private val puzzle: FocusPuzzle): QuizView(q) {
    /**
     * Index of the token on screen; -1 means none is shown.
     */
    private var at = -1
    private var mark: Boolean? = null
    private var blank = false
    private var playing = false
    private var tapped = false
    private var wrong = 0
    /**
     * Cell 0–8 of a 3×3 grid, row by row.
     */
    private var spot = 4
    private var run = 0
    private val go: JellyButton by lazy {
        JellyButton(tr("\u5f00\u59cb", "Start"), color = C.green, size = 34.0, textColor = C.ink) { start() }
    }

    init {
        addSubview(go)
    }
    override val busy: Boolean get() = playing
    override fun layoutSubviews() {
        super.layoutSubviews()
        go.frame = Rect(bounds.midX - 130, bounds.midY - 48, 260.0, 96.0)
    }

    override fun pause() {
        run += 1
        cancelPending()
        playing = false
        at = -1
        blank = false
        if (!solved) go.isHidden = false
        redraw()
    }

    private fun start() {
        if (solved) return
        Voice.shared.stop()
        run += 1
        val id = run
        cancelPending()
        wrong = 0
        blank = false
        playing = true
        go.isHidden = true
        at = -1
        later(0.5) { next(id) }
    }

    private fun next(id: Int) {
        if (id != run || solved) return
        if (at >= 0 && !tapped && puzzle.hit(at)) wrong += 1
        at += 1
        tapped = false
        mark = null
        // Adding 1 to 8 modulo 9 always lands on a different cell; e.g. spot 4 plus 7 gives 11 % 9
        // = 2.
        spot = (spot + (1..8).random(Random)) % 9
        if (at == puzzle.items.count) {
            val ok = wrong <= puzzle.allow
            playing = false
            at = -1
            // On failure the Start button comes back for a retry; on success it stays hidden.
            if (!ok) go.isHidden = false
            redraw()
            submit(ok)
            return
        }
        redraw()
        // The token shows for seconds minus 0.35 and then blanks for 0.35, so each step lasts
        // seconds in total.
        later(puzzle.seconds - 0.35) {
            if (id != run) return@later
            blank = true
            redraw()
            later(0.35) {
                if (id == run) {
                    blank = false
                    next(id)
                }
            }
        }
    }

    private val box: Rect get() {
        val size = min(bounds.width - 20, (bounds.height - 20), 620.0)
        // Wide layouts stretch the width to 1.4 times the height, still capped by the view width.
        val width = min(bounds.width - 20, size * (if (wide) 1.4 else 1.0))
        return Rect(bounds.midX - width / 2, bounds.midY - size / 2, width, size)
    }

    private val item: Rect get() {
        val box = box
        val s = min(box.width / 3.0, box.height / 3.0)
        val spot = spot
        // Centers a square a third of the shorter box side inside cell spot; e.g. spot 5 is column
        // 2, row 1.
        return Rect(box.minX + (spot % 3).toDouble() * (box.width / 3.0) + (box.width / 3.0 - s) / 2,
                box.minY + (spot / 3).toDouble() * (box.height / 3.0) + (box.height / 3.0 - s) / 2, s, s)
    }

    override fun began(q: Pt) {
        // Taps count only while a token is visible, once per token, within 12 points around it.
        if (!playing || at < 0 || blank || tapped || !item.insetBy(-12.0, -12.0).contains(q)) return
        tapped = true
        val ok = puzzle.hit(at)
        mark = ok
        if (!ok) {
            wrong += 1
            Buzz().notificationOccurred()
        } else {
            Buzz().impactOccurred()
            Sfx.play(Sfx.Sound.place)
        }
        redraw()
    }

    override fun paint(r: Rect) {
        val box = box
        panel(box.insetBy(-4.0, -4.0), Color(0x3C4A7A))
        if (playing) {
            val count = puzzle.items.count
            // Progress dots are at most 22 points apart, centred on box.midX.
            val gap = min(22.0, box.width / count.d)
            for (i in (0..(count - 1))) {
                ell(box.midX + (i.d - (count - 1).d / 2.0) * gap, box.minY + 16.0, 5.0, 5.0)
                    .toon(if (i <= at) C.yellow else Color(0x5E6FA8), 0.0)
            }
        }
        if (playing && at >= 0 && !blank) {
            val item = item
            ell(item.midX, item.midY, item.width * 0.46, item.width * 0.46)
                .toon(if (mark == true) Color(0xD3F2BC) else if (mark == false) Color(0xFFC9BF) else Color.white, 4.0)
            drawToken(puzzle.items[at], item.mid, item.width * 0.6)
            mark?.let { ok ->
                drawSymbol(if (ok) "checkmark" else "xmark",
                        Pt(item.maxX - item.width * 0.14, item.minY + item.width * 0.14),
                        item.width * 0.20,
                        if (ok) Color(0x2F8F2A) else C.red)
            }
        }
    }
}
