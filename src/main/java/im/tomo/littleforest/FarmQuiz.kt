/*
 * Runs a barn memory quiz: animals walk into and out of a barn one move at a time, and then the
 * player says how many are inside, or which animals. A FrameLink drives tick, which adds up
 * elapsed time; updateActor maps that time to the current move and places the walking animal and
 * its In/Out badge. When every move has played, the answer buttons unlock, and tap or check passes
 * the result to submit. The run counter is a token. Each delayed play call checks it, so a call
 * from an older round does nothing once play or showHint has started a newer one.
 */
package im.tomo.littleforest

import android.graphics.Path

class FarmQuiz(q: Question, private val m: FarmPuzzle) : QuizView(q) {
    /**
     * Seconds per move, by level: level 1 or lower gets 2.6, each level takes 0.2 off, and level 6
     * and above get 1.6.
     */
    private val per = doubleArrayOf(2.6, 2.4, 2.2, 2.0, 1.8, 1.6)[min(5, maxOf(0, q.level - 1))]
    private var elapsed = 0.0
    private var link: FrameLink? = null
    private var run = 0
    private var started = false

    /**
     * Chosen animal ids in pick mode; play replaces the set for each replay.
     */
    private var picks = LinkedHashSet<Int>()
    private val buttons = mutableListOf<JellyButton>()
    /**
     * Art views that run parallel to buttons, so layoutSubviews can use one index for both; in
     * count mode each entry is null.
     */
    private val faces = mutableListOf<DrawView?>()
    private var watching = true

    private var curPal = -1
    private var curIn = true
    /**
     * Index of the move whose call sound has already played, so each move sounds only once.
     */
    private var called = -1

    private val passage = FarmClip()
    private val actor = DrawView()
    private val badge = DrawView()
    private var ok: JellyButton? = null
    override val busy get() = watching

    init {
        actor.isHidden = true
        badge.isHidden = true
        // curPal starts at -1, so nothing is drawn until the first move sets an animal.
        actor.onDraw = { r -> if (curPal >= 0) pal(curPal, r) }
        badge.onDraw = { r ->
            val body = r.insetBy(2, 2)
            Curve(null, null, body, r.height / 2).toon(if (curIn) C.green else C.red, 2.6)
            drawText(if (curIn) tr("进去", "In") else tr("出来", "Out"), r.mid, 24.0, Color.white)
        }
        addSubview(passage)
        passage.addSubview(actor)
        addSubview(badge)

        // Count mode offers 0 through max(5, total + 1): a total of 3 gives six buttons (0–5), and
        // a total of 7 gives 0–8.
        val values = if (m.count) (0..max(5, m.total + 1)).toList() else m.pals
        for (v in values) {
            val b: JellyButton
            if (m.count) {
                b = JellyButton(v.toString(), null, Color.white, 40.0, C.ink)
                faces.add(null)
            } else {
                b = JellyButton(null, null, Color.white)
                b.accessibilityLabel = Critter.of(v)?.title
                val art = DrawView({ r -> pal(v, r) })
                b.addSubview(art)
                faces.add(art)
            }
            b.corner = 26.0
            b.onTap { tap(v, b) }
            addSubview(b)
            buttons.add(b)
        }
        if (!m.count) {
            ok = JellyButton(null, "checkmark", C.green, 32.0) { check() }
            ok!!.accessibilityLabel = tr("确定", "Check")
            addSubview(ok!!)
        }
        setButtons(false)
    }

    override fun didMoveToWindow() {
        super.didMoveToWindow()
        if (!started) {
            started = true
            val token = run
            // Starts the first playback after a delay, only on the first attach; the token check
            // drops the call if a hint or replay has already begun a newer round.
            later(1.6) { if (this.run == token) play() }
        }
    }

    override fun detached() {
        stopLink()
    }

    override fun pause() {
        // Only playback is halted; elapsed is kept, so resume continues the walk where it stopped.
        if (watching && !solved) {
            stopLink()
            cancelPending()
        }
    }

    override fun resume() {
        if (watching && !solved && started && isAttachedToWindow() && link == null) {
            startLink()
        }
    }

    private fun stopLink() {
        link?.invalidate()
        link = null
    }

    private fun startLink() {
        stopLink()
        link = FrameLink { tick(it) }.start()
    }

    private fun setButtons(on: Boolean) {
        val all = buttons.toMutableList()
        ok?.let { all.add(it) }
        for (v in all) {
            v.isUserInteractionEnabled = on
            UIView.animate(0.25) {
                v.opacity = if (on) 1.0 else 0.35
            }
        }
        // The check button stays disabled until at least one animal is picked, even after the
        // other buttons unlock.
        ok?.isEnabled = picks.isNotEmpty()
    }

    private fun play() {
        if (solved) return
        // Bumping the token cancels any delayed play still pending from an earlier hint or attach.
        run++
        watching = true
        picks = LinkedHashSet()
        elapsed = 0.0
        curPal = -1
        called = -1
        actor.isHidden = true
        badge.isHidden = true
        if (!m.count) for (b in buttons) b.color = Color.white
        setButtons(false)
        redraw()
        startLink()
    }

    private fun tick(frame: FrameLink) {
        elapsed += frame.dt
        // Ends playback 0.3 s after the last slot: with 4 moves at 2.6 s this is 10.7 s. The
        // buttons then unlock and the barn is repainted as closed.
        if (elapsed > per * m.moves.size + 0.3) {
            stopLink()
            watching = false
            actor.isHidden = true
            badge.isHidden = true
            setButtons(true)
            redraw()
            return
        }
        updateActor()
    }

    private fun updateActor() {
        val r = scene.insetBy(10, 6)
        val barn = Barn(r)
        val sz = min(r.height * 0.3, r.width * 0.22, 190.0)
        val t = elapsed / per
        val idx = t.toInt()
        // Each move walks during the first 80% of its time slot.
        val seg = (elapsed - idx.toDouble() * per) / (per * 0.8)
        val mv = if (watching && idx < m.moves.size && seg <= 1) m.moves[idx] else null
        if (mv == null) {
            actor.isHidden = true
            badge.isHidden = true
            return
        }
        if (called != idx) {
            called = idx
            Sfx.call(mv.pal)
        }
        if (curPal != mv.pal) {
            curPal = mv.pal
            actor.setNeedsDisplay()
        }
        if (curIn != mv.inn) {
            curIn = mv.inn
            badge.setNeedsDisplay()
        }
        // The passage clip makes the animal vanish through the small entry on the way in (clip
        // ends at its right edge) and come out of the large exit (clip starts at its left edge).
        val door = if (mv.inn) barn.entry else barn.exit
        val clipFrom = if (mv.inn) r.minX else door.minX + 2
        val clipTo = if (mv.inn) door.maxX - 2 else r.maxX
        passage.frame = Rect(clipFrom, r.minY, clipTo - clipFrom, r.height)
        val doorSz = min(sz, door.width * 0.94, door.height * 0.87)
        val fromX = if (mv.inn) clipFrom + sz * 0.55 else clipFrom - doorSz / 2
        val toX = if (mv.inn) clipTo + doorSz / 2 else clipTo + sz / 2
        // With reduced motion, the animal is shown standing still beside the barn at full size,
        // with no bounce.
        val instant = UIAccessibility.isReduceMotionEnabled
        val x = if (instant) {
            if (mv.inn) barn.frame.minX - sz * 0.55 else barn.frame.maxX + sz * 0.55
        } else fromX + (toX - fromX) * seg
        // 0 at the door, 1 once a full body length away from it.
        val approach = if (instant) 1.0 else {
            val d = if (mv.inn) door.minX - x else x - door.maxX
            // Distance from the door as a fraction of body size, clamped to 0…1.
            min(1.0, max(0.0, d / max(sz, 1.0)))
        }
        // Smoothstep between door size and full size.
        val size = doorSz + (sz - doorSz) * approach * approach * (3 - approach * 2)
        // The number of hops follows the walk length in body sizes, clamped to 3–7; ph is the
        // phase within the current hop.
        val cycles = min(7.0, max(3.0, Math.round((toX - fromX) / max(sz, 1.0)).toDouble()))
        val ph = (cycles * seg) % 1
        val hop = if (mv.pal == Critter.frog.rawValue || mv.pal == Critter.rabbit.rawValue) 0.14 else 0.06
        // 4·ph·(1 − ph) is a parabola that peaks at 1 when ph is 0.5, so the height of a hop is
        // hop·size·approach and it shrinks near the door.
        val bounce = if (instant) 0.0 else hop * size * approach * 4 * ph * (1 - ph)
        val k = size / max(sz, 1.0)
        actor.bounds = Rect(0.0, 0.0, sz, sz)
        // The view keeps full-size bounds and is scaled by k, so the art is drawn once at full
        // size.
        actor.transform = Xf.scale(k, k)
        val topY = door.maxY - r.minY
        // The position is in passage coordinates: the passage frame starts at clipFrom and r.minY,
        // so the bottom of the animal sits on the door sill.
        actor.center = Pt(x - clipFrom, topY - size / 2 - bounce)
        actor.isHidden = false
        badge.bounds = Rect(0.0, 0.0, 100.0, 40.0)
        // Clamps the 100×40 badge so it stays at least 2 points inside the scene at either side
        // and at the bottom.
        val kx = min(r.maxX - 52, max(r.minX + 52, x))
        val ky = min(r.maxY - 22, door.maxY + 24)
        badge.center = Pt(kx, ky)
        badge.isHidden = false
    }

    private fun tap(v: Int, b: JellyButton?) {
        if (watching || solved) return
        if (m.count) {
            // In count mode any tap answers at once; a wrong number also shakes its button.
            if (v != m.total && b != null) shake(b)
            submit(v == m.total)
        } else {
            if (picks.contains(v)) {
                picks.remove(v)
                b?.color = Color.white
            } else {
                picks.add(v)
                b?.color = C.yellow
            }
            ok?.isEnabled = picks.isNotEmpty()
        }
    }

    private fun check() {
        if (watching || solved) return
        // Compares the set of picks with m.who using equals, so the order in which animals were
        // picked does not matter.
        submit(picks == m.who)
    }

    override fun nudge() {
        if (!watching) play()
    }

    override fun showHint() {
        // Resets to a silent watching state and then replays after 1.4 s; the new token makes a
        // second hint or a replay supersede this one.
        val token = ++run
        setButtons(false)
        watching = true
        stopLink()
        elapsed = 0.0
        called = -1
        actor.isHidden = true
        badge.isHidden = true
        redraw()
        later(1.4) { if (this.run == token) play() }
    }

    override fun showSolved() {
        stopLink()
        watching = false
        actor.isHidden = true
        badge.isHidden = true
        for (b in buttons) b.isUserInteractionEnabled = false
        ok?.isUserInteractionEnabled = false
        redraw()
    }

    private val scene: Rect get() =
        Rect(0.0, 0.0, bounds.width, max(200.0, bounds.height - 190))

    override fun layoutSubviews() {
        super.layoutSubviews()
        val total = buttons.size + if (ok == null) 0 else 1
        val gap = 16.0
        // Button size is the smallest of the cap, an equal share of the width and the space below
        // the scene: width 800 with 6 buttons gives (800 − 80) / 6 = 120, capped to 110 in count
        // mode.
        val sz = min(if (m.count) 110.0 else 150.0, (bounds.width - gap * (total - 1)) / total, bounds.height - scene.maxY - gap)
        val startX = bounds.midX - (sz * total + gap * (total - 1)) / 2
        val y = scene.maxY + (bounds.height - scene.maxY - sz) / 2
        for ((i, b) in buttons.withIndex()) {
            b.frame = Rect(startX + i * (sz + gap), y, sz, sz)
            faces[i]?.frame = b.bounds.insetBy(12, 10)
        }
        // The check button takes the last slot, after all answer buttons.
        ok?.frame = Rect(startX + (total - 1) * (sz + gap), y, sz, sz)
        // Keeps the animal in place when the view is resized during playback.
        if (watching && link != null) updateActor()
    }

    override fun paint(rect: Rect) {
        val r = scene.insetBy(10, 6)
        val ctx = UIGraphicsGetCurrentContext()
        val sky = Curve(null, null, r, 28.0)
        sky.toon(Color(0xCFEFFF), 3.0)
        val fieldTop = r.minY + r.height * 0.70
        ctx?.saveGState()
        // Clipping to the rounded sky keeps the field, clouds and fence inside its corners; the
        // outline is stroked after restore so it stays whole.
        sky.addClip()
        Curve(Rect(r.minX, fieldTop, r.width, r.maxY - fieldTop)).toon(Color(0x9AD66B), 0.0)
        for (i in 0 until 3) {
            val cx = r.minX + r.width * (0.14 + i * 0.33)
            ell(cx, r.minY + r.height * 0.2, 46, 18).toon(Color.white, 0.0)
            ell(cx + 30, r.minY + r.height * 0.17, 30, 16).toon(Color.white, 0.0)
        }
        val picketW = 36.0
        val count = (r.width / picketW).toInt()
        for (i in 0 until count)
            Curve(null, null, Rect(r.minX + picketW / 2 + i * picketW, fieldTop - 40, 12.0, 44.0), 4.0).toon(Color(0xF4E2C2), 1.6)
        Curve(Rect(r.minX, fieldTop - 30, r.width, 7.0)).toon(Color(0xF4E2C2), 1.6)
        ctx?.restoreGState()
        sky.line(3.0)

        val barn = Barn(r)
        val f = barn.frame
        poly(mutableListOf(
            Pair(f.minX, f.minY + f.height * 0.36),
            Pair(r.midX, f.minY),
            Pair(f.minX + f.width, f.minY + f.height * 0.36),
            Pair(f.minX + f.width, f.minY + f.height),
            Pair(f.minX, f.minY + f.height)))
            .toon(Color(0xE8574F), 4.0)
        poly(mutableListOf(Pair(f.minX - 10, f.minY + f.height * 0.38), Pair(r.midX, f.minY - 12), Pair(f.minX + f.width + 10, f.minY + f.height * 0.38)))
            .line(10.0, Color.white)

        val board = Rect(r.midX - f.width * 0.14, f.minY + f.height * 0.2, f.width * 0.28, f.width * 0.20)
        val door = barn.exit
        // Doors are crossed out only while the player is answering.
        val closed = !watching && !solved
        Curve(door).toon(if (closed) Color(0xB8433D) else Color(0x5B3A28), 3.5)
        if (closed) {
            for ((start, end) in listOf(Pair(Pt(door.minX, door.minY), Pt(door.maxX, door.maxY)),
                                        Pair(Pt(door.maxX, door.minY), Pt(door.minX, door.maxY)))) {
                val c = Curve()
                c.move(start)
                c.addLine(end)
                c.line(6.0, Color.white)
            }
        }
        Curve(null, null, board, 6.0).toon(Color(0x5B3A28), 3.0)

        val loft = barn.entry
        val hatch = Curve()
        val rad = (loft.width / 2).toFloat()
        // Only the first four radii (the top-left and top-right corners) are rounded, by half the
        // width, giving the loft hatch an arched top.
        hatch.path.addRoundRect(loft.rf(), floatArrayOf(rad, rad, rad, rad, 0f, 0f, 0f, 0f), Path.Direction.CW)
        hatch.toon(if (closed) Color(0xB8433D) else Color(0x5B3A28), 3.0)

        if (solved) {
            val show = mutableListOf<Int>()
            // Expands m.inside into one entry per animal, sorted by id, so the answer is drawn as
            // a row of figures in the exit door.
            for ((k, v) in m.inside) repeat(v) { show.add(k) }
            show.sort()
            val fit = min(door.width / max(1.0, show.size.toDouble()) * 1.15, door.height * 0.8)
            // Figures overlap, spaced at 0.9 × fit, and the row is centered on the door.
            val dx = door.midX - fit * 0.9 * (show.size - 1) / 2
            for ((i, k) in show.withIndex()) {
                pal(k, Rect(dx + i * fit * 0.9 - fit / 2, door.maxY - fit, fit, fit))
            }
            drawText(phrase("{0} 只", "{0}", m.total), board.mid, board.height * 0.55, Color.white)
        } else if (!watching) {
            drawText("?", board.mid, board.height * 0.8, C.yellow)
        }

        drawText(
            if (solved) tr("记住啦", "You remembered!")
            else if (watching) tr("仔细看", "Watch closely!")
            else if (m.count) tr("谷仓里有几只？", "How many animals are in the barn?")
            else tr("谷仓里有谁？", "Who's in the barn?"),
            Pt(r.midX, r.minY + 36), 30.0)
    }

    private class Barn(scene: Rect) {
        val frame: Rect
        val entry: Rect
        val exit: Rect

        init {
            val w = min(scene.width * 0.44, scene.height * 0.6)
            val h = w * 0.9
            val x = scene.midX - w / 2
            // Puts the barn's base 12 points below the field line at 70% of the scene height, so
            // it stands in the grass.
            val y = scene.minY + scene.height * 0.70 + 12 - h
            frame = Rect(x, y, w, h)
            entry = Rect(x + w * 0.04, y + h * 0.56, w * 0.26, h * 0.44)
            exit = Rect(x + w * 0.37, y + h * 0.48, w * 0.52, h * 0.52)
        }
    }

    companion object {
        /**
         * Draws the critter art, then its eyes, in the largest centered square of r; ids with no
         * critter draw nothing.
         */
        fun pal(v: Int, r: Rect) {
            val c = Critter.of(v) ?: return
            val s = min(r.width, r.height)
            val rr = Rect(r.midX - s / 2, r.midY - s / 2, s, s)
            drawPicture(c.art, rr)
            drawPicture(c.eyes, rr)
        }
    }
}
