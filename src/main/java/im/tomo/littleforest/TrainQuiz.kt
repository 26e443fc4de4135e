/*
 * Runs a drag-to-drive grid puzzle. The player drags a locomotive cell by cell from t.first, picks
 * up the gift when the puzzle has one, and must reach the goal within t.slots moves. Touches flow
 * from began to moved to go, which either appends a state from t.step to path or pops the last one
 * when the player backs up. Fuel, the loco's position and the painted rails all come from path, so
 * changes to path are followed by place and redraw. A looping hand demo previews the first moves
 * of t.shortest() until the player starts, and nudge and helpMore put a dashed hint trail in
 * guide.
 */
package im.tomo.littleforest

import kotlin.math.PI

class TrainQuiz(q: Question, private val t: TrainPuzzle) : QuizView(q) {
    /**
     * Never empty: index 0 is the start and each later entry is one accepted step, so path.count -
     * 1 is the number of moves spent; popEnd only runs when count > 1.
     */
    private var path = mutableListOf(t.first)
    /**
     * Commands to hint, replayed from the current state in paint. It is emptied by reset and by
     * the first real step in go.
     */
    private var guide: List<TrainPuzzle.Cmd> = mutableListOf()
    private val now get() = path.last!!
    /**
     * Rebuilt from the current bounds on every access. The band below the grid stays free for the
     * restart button and the fuel gauge.
     */
    val grid: Grid get() = Grid(Rect(24.0, 18.0, bounds.width - 48, bounds.height - 128), t.w, t.h, 170.0)
    /**
     * Cells are indexed row by row, so on a 5-wide grid P(2, 1) maps to rect 7.
     */
    fun center(p: TrainPuzzle.P): Pt = grid.rect(p.y * t.w + p.x).mid

    private val loco = DrawView {
        // Scales the context so the drawing below is laid out in a space 100 units wide, whatever
        // the view's size.
        UIGraphicsGetCurrentContext()!!.scaleBy(it.width / 100, it.width / 100)
        Color(0x2C1E14, .22).setFill()
        ell(52.0, 56.0, 34.0, 44.0).fill()
        for (x in mutableListOf(17.0, 73.0)) for (y in mutableListOf(28.0, 50.0, 72.0)) {
            val w = Curve(roundedRect = Rect(x, y, 10.0, 16.0), cornerRadius = 4.0)
            w.toon(Color(0x565A6B), 2.0)
        }
        poly(mutableListOf(30.0 to 24.0, 50.0 to 4.0, 70.0 to 24.0)).toon(Color(0xFFC83D), 3.5)
        val face = Curve(roundedRect = Rect(25, 18, 50, 44), cornerRadius = 18.0)
        face.toon(Color(0xFF5A4E), 3.5)
        Curve(roundedRect = Rect(22, 54, 56, 40), cornerRadius = 10.0).toon(Color(0x3E9FE0), 3.5)
        Curve(roundedRect = Rect(30, 62, 40, 24), cornerRadius = 7.0).toon(Color(0xFFE08A), 3.0)
        ell(50.0, 36.0, 11.0, 11.0).toon(Color(0x565A6B), 3.0)
        ell(50.0, 36.0, 5.0, 5.0).toon(Color(0x2F3240), 0.0)
        Color(0xFFFFFF, .5).setFill()
        Curve(roundedRect = Rect(31, 24, 6, 26), cornerRadius = 3.0).fill()
        ell(40.0, 18.0, 4.0, 4.0).toon(Color(0xFFF6C8), 2.0)
        ell(60.0, 18.0, 4.0, 4.0).toon(Color(0xFFF6C8), 2.0)
    }

    private val hand = DrawView { r ->
        drawSymbol("hand.point.up.left.fill", Pt(r.midX + 2.0, r.midY + 3.0), 46.0, Color(0x2C1E14, .35))
        drawSymbol("hand.point.up.left.fill", r.mid, 46.0, Color.white)
        drawSymbol("hand.point.up.left", r.mid, 46.0)
    }
    private val redo: JellyButton by lazy {
        JellyButton(tr("重来", "Restart"), "arrow.counterclockwise", Color.white, 24.0, C.ink) {
            // Ignored during the failure lockout and after the puzzle is solved.
            if (!locked && !solved) {
                Sfx.play(Sfx.Sound.whoosh)
                reset()
            }
        }
    }
    private var driving = false
    private var locked = false
    private var bumped = Date.distantPast
    /**
     * Moves left: with 10 slots and a path of 4 states, 10 - 3 = 7.
     */
    private val fuel get() = t.slots - (path.count - 1)

    init {
        for (v in mutableListOf<UIView>(loco, hand, redo)) addSubview(v)
        hand.isHidden = true
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        redo.frame = Rect(grid.frame.maxX - 170.0, bounds.maxY - 84.0, 170.0, 80.0)
        place()
        // Every layout pass restarts the hand loop at the new geometry, because demo bumps
        // demoRun.
        demo()
    }

    override fun didMoveToWindow() {
        super.didMoveToWindow()
        demo()
    }

    private fun place(animated: Boolean = false) {
        val d = grid.cell * .86
        val c = center(now.p)
        // Rotates by now.dir.d quarter turns. The same closure serves the animated and the
        // immediate update.
        val set = { loco.center = c; loco.transform = Xf.rotate(now.dir.d * PI / 2.0) }
        loco.bounds = Rect(0.0, 0.0, d, d)
        if (animated) UIView.animate(.14, 0.0) { set() } else set()
    }

    /**
     * Generation counter: each increment invalidates fly loops and delayed animations scheduled
     * under an older value.
     */
    private var demoRun = 0
    private fun demo() {
        demoRun++
        if (window == null || !(bounds.width > 0.0) || path.count != 1 || driving || solved) {
            hand.isHidden = true; return
        }
        val sol = t.shortest() ?: run { hand.isHidden = true; return }
        if (sol.count <= 1) { hand.isHidden = true; return }
        hand.isHidden = false
        hand.bounds = Rect(0, 0, 64, 64)
        // 只演示前 3 步，循环播放。
        var s = t.first.copy()
        val pts = mutableListOf(center(s.p))
        for (c in sol.prefix(3)) {
            s = t.step(s, c)!!; pts.append(center(s.p))
        }
        // Shifts each point by (20, 24) so the hand sits down and right of the cell centre.
        val target = pts.map { Pt(it.x + 20.0, it.y + 24.0) }
        hand.center = target[0]
        demoRun++
        if (!App.calm) fly(demoRun, target.cp())
    }

    private fun fly(run: Int, pts: List<Pt>) {
        // A stale run or a detached view ends the loop; otherwise it reschedules itself every 2.2
        // s.
        if (run != demoRun || window == null) return
        hand.opacity = 1.0; hand.center = pts[0]
        for ((i, p) in pts.dropFirst().enumerated()) {
            // Segment i starts at i × 0.45 s and lasts 0.45 s, so three moves end at 1.35 s,
            // before the 1.5 s fade. Each callback rechecks run, so a touch cancels moves still
            // pending.
            later(i.d * .45) { if (run == demoRun) UIView.animate(.45) { hand.center = p } }
        }
        later(1.5) { if (run == demoRun) UIView.animate(.4) { hand.opacity = 0.0 } }
        later(2.2) { fly(run, pts) }
    }

    private fun reset() {
        path = mutableListOf(t.first)
        guide = mutableListOf()
        driving = false
        place(true)
        redraw()
        demo()
    }

    // 「帮帮我」只提示前 3 步；燃料不够走完就从头开始提示。
    override fun nudge() {
        if (locked) return
        val sol = t.shortest(now)
        // If the shortest finish from here fits the remaining fuel, hint its first 3 commands from
        // the current state; otherwise restart and hint from the start. reset empties guide before
        // the value of the if-expression is assigned, so the new hint survives.
        guide = if (sol != null && sol.count <= fuel) sol.prefix(3).arr() else {
            reset()
            (t.shortest() ?: mutableListOf()).prefix(3).arr()
        }
        hand.isHidden = true
        redraw()
    }

    override fun helpMore() {
        if (locked) return
        // reset runs before the assignment, so it cannot erase the full solution that is then
        // shown.
        reset(); guide = t.shortest() ?: mutableListOf()
        hand.isHidden = true
        redraw()
    }

    override fun showSolved() {
        redo.isHidden = true
        hand.isHidden = true
    }

    override fun began(p: Pt) {
        if (locked) return
        driving = true
        hand.isHidden = true
        // Cancels any running demo loop.
        demoRun++
        moved(p)
    }

    override fun moved(p: Pt) {
        if (!driving || locked || solved) return
        val g = grid
        // Truncates the touch offset to a cell index and clamps it: with origin x 24 and cell 100,
        // x 260 gives column 2. Points outside the grid snap to the edge column.
        val tx = max(0, min(t.w - 1, ((p.x - g.o.x) / g.cell).toInt()))
        val ty = max(0, min(t.h - 1, ((p.y - g.o.y) / g.cell).toInt()))
        // Up to 12 single steps per touch event let a fast drag catch up. The return inside the
        // inline repeat leaves moved.
        repeat(12) {
            val dx = tx - now.p.x
            val dy = ty - now.p.y
            if (dx == 0 && dy == 0) return
            val a = when {
                dx > 0 -> TrainPuzzle.Cmd.right
                dx < 0 -> TrainPuzzle.Cmd.left
                else -> null
            }
            val b = when {
                dy > 0 -> TrainPuzzle.Cmd.down
                dy < 0 -> TrainPuzzle.Cmd.up
                else -> null
            }
            // Tries the axis with the larger remaining distance first, horizontal on ties. For dx
            // 2 and dy -1 it tries right, then up if right is blocked.
            val cmds = if (abs(dx) >= abs(dy)) mutableListOf(a, b) else mutableListOf(b, a)
            // The first command that t.step accepts, or null when every candidate is blocked.
            val next = cmds.filterNotNull().mapNotNull { t.step(now, it) }.first
            if (next == null) return bump() // 前方走不通：晃一下列车
            go(next)
            if (locked || solved) return
        }
    }

    private fun bump() {
        // Throttles the shake and sound to once per 0.6 s while the finger keeps pushing into a
        // wall.
        if (!(Date.now.timeIntervalSince(bumped) > .6)) return
        bumped = Date.now
        shake(loco)
        Sfx.play(Sfx.Sound.place)
    }

    private fun go(n: TrainPuzzle.State) {
        // Moving back onto the previous cell is an undo that refunds fuel, but only if the box
        // flag is unchanged since then. After picking up the gift, going back is a new, paid step.
        if (path.count > 1 && path[path.count - 2].p == n.p && path[path.count - 2].box == now.box) {
            path.popEnd(); Sfx.play(Sfx.Sound.tick)
            place(true); redraw(); return
        }
        if (fuel <= 0) return out()
        // True only on the step that collects the gift.
        val gotBox = !now.box && n.box
        path.append(n)
        Sfx.play(if (gotBox) Sfx.Sound.coin else Sfx.Sound.tick)
        if (!guide.isEmpty) guide = mutableListOf()
        place(true)
        redraw()
        if (t.done(n)) {
            driving = false
            // Finishing submits success at once, before fuel is checked.
            submit(true)
        } else if (fuel == 0) out()
    }

    private fun out() {
        // locked blocks all input for 0.9 s. The delayed reset is skipped if the puzzle got solved
        // in the meantime.
        locked = true
        driving = false
        shake(loco)
        submit(false)
        later(.9) {
            if (solved) return@later
            locked = false
            reset()
        }
    }

    override fun ended(p: Pt) {
        val was = driving
        driving = false
        // Lifting the finger on the goal without the gift is a failure; releasing anywhere else
        // just pauses.
        if (was && !locked && !solved && now.p == t.goal && !now.box) out()
    }

    override fun paint(r: Rect) {
        val g = grid
        val f = g.frame
        // Decorations are sized in hundredths of a cell.
        val u = g.cell / 100
        // A dark frame offset 8 points down sits under the lighter one as a raised edge.
        Curve(roundedRect = f.insetBy(-16.0, -16.0).offsetBy(0.0, 8.0), cornerRadius = 34.0)
            .toon(Color(0x8A5A33), 4.0)
        Curve(roundedRect = f.insetBy(-16.0, -16.0), cornerRadius = 34.0).toon(Color(0xD9A066), 4.0)
        val ctx = UIGraphicsGetCurrentContext()!!
        ctx.saveGState()
        // The clip keeps grass and flowers inside the rounded corners. It is restored before the
        // outline is stroked.
        Curve(roundedRect = f, cornerRadius = 22.0).addClip()
        val grass = mutableListOf(Color(0xBFE88F), Color(0xB1DF7F))
        repeat(t.w * t.h) { i ->
            val c = g.rect(i)
            // Column plus row parity gives a checkerboard of two greens.
            grass[(i % t.w + i / t.w) % 2].setFill()
            UIRectFill(c)
            // The jitter is fixed per cell, in the range -30 to 29, so decorations stay put
            // between redraws: cell 0 gets jx = 11 - 30 = -19.
            val jx = ((i * 37 + 11) % 60).d - 30.0
            val jy = ((i * 53 + 7) % 60).d - 30.0
            val bp = Pt(c.midX + jx * u, c.midY + jy * u)
            for (dx in mutableListOf(-5.0, 0.0, 5.0)) {
                val b = Curve()
                b.move(Pt(bp.x + dx * u, bp.y + 6 * u))
                b.addLine(Pt(bp.x + dx * 1.7 * u, bp.y - 5 * u))
                b.line(2.5 * u, Color(0x86C55A))
            }
            // Cells with i % 3 == 1 get a flower on the mirrored jitter. Its five petals sit 72°
            // apart, and the colour comes from i / 3 % 3.
            if (i % 3 == 1) {
                repeat(5) { j ->
                    val a = j.d * PI * .4
                    ell(c.midX - jx * u + cos(a) * 4.5 * u, c.midY + 34 * u + sin(a) * 4.5 * u, 3.6 * u, 3.6 * u).toon(mutableListOf(Color(0xFFFFFF), Color(0xFFC1DA), Color(0xE5D0FF))[i / 3 % 3], 0.0)
                }
                ell(c.midX - jx * u, c.midY + 34 * u, 3.0 * u, 3.0 * u).toon(C.yellow, 0.0)
            }
        }
        ctx.restoreGState()
        Curve(roundedRect = f, cornerRadius = 22.0).line(4.0)

        // Rails follow the driven path and are drawn under the obstacles, house and gift.
        rails(path.map { center(it.p) }, u)
        if (!guide.isEmpty) {
            var s = now.copy()
            val pts = mutableListOf(center(s.p))
            for (c in guide) {
                // The hint trail stops at the first command t.step rejects.
                s = t.step(s, c) ?: break
                pts.append(center(s.p))
            }
            val trail = Curve()
            trail.move(pts[0])
            for (pt in pts.dropFirst()) trail.addLine(pt)
            trail.setLineDash(mutableListOf(4 * u, 22 * u), 2, 0.0)
            trail.line(14 * u, Color(0xFF8A3C))
            val end = pts.last!!
            ell(end.x, end.y, 13 * u, 13 * u).toon(Color(0xFF8A3C), 3.0)
        }

        repeat(t.w * t.h) { i ->
            val c = g.rect(i)
            val p = TrainPuzzle.P(i % t.w, i / t.w)
            if (t.rocks.contains(p)) {
                // Blocked cells alternate between tree and rock by index parity.
                if (i % 2 == 0) tree(c, u) else rock(c, u)
            }
            if (p == t.goal) house(c, u)
            // The gift disappears once the current state carries it.
            if (p == t.box && !now.box) gift(c, u)
        }

        // 燃料表
        val y = bounds.maxY - 44.0
        // Pip width is capped at 38 and shrinks to fit. max(1, ...) keeps the divisor at least 1
        // when slots is 0.
        val pip = min(38.0, (f.width - 320.0) / max(1, t.slots).d)
        val x0 = f.minX + 128.0
        Curve(roundedRect = Rect(f.minX, y - 32.0, pip * t.slots + 140.0, 64.0), cornerRadius = 32.0)
            .toon(Color.white, 4.0)
        drawSymbol("fuelpump.fill", Pt(f.minX + 34.0, y), 24.0, Color(0xE5743A))
        drawText(tr("还能走", "Fuel"), Pt(f.minX + 88.0, y), 20.0)
        for (i in 0 until t.slots) {
            val cx = x0 + pip * (i + 0.5)
            // Pips for remaining fuel are green, red at 2 or fewer; spent pips are beige.
            ell(cx, y, pip * .36, pip * .36).toon(if (i < fuel) (if (fuel <= 2) Color(0xFF6B5A) else Color(0x6CC644)) else Color(0xE9E0D2), 2.6)
        }

        // Numbered badges show the order, gift then house, only while an uncollected gift exists.
        t.box?.takeIf { !now.box }?.let { b ->
            val bc = center(b)
            badge("1", Pt(bc.x + 34 * u, bc.y - 34 * u), u)
            val gc = center(t.goal)
            badge("2", Pt(gc.x + 36 * u, gc.y - 34 * u), u)
        }
    }

    private fun badge(s: String, c: Pt, k: Double) {
        ell(c.x, c.y, k * 16, k * 16).toon(Color(0xFF6B5A), 3.0)
        drawText(s, c, k * 20, Color.white)
    }

    private fun rails(p: List<Pt>, u: Double) {
        if (p.count <= 1) return
        for (i in 1 until p.count) {
            val a = p[i - 1]
            val e = p[i]
            // Four sleepers per segment, at 1/8, 3/8, 5/8 and 7/8 of the way.
            for (k in 0..3) {
                val m = Pt(
                    a.x + (e.x - a.x) * ((k + .5) / 4.0),
                    a.y + (e.y - a.y) * ((k + .5) / 4.0)
                )
                val s = Curve()
                val dx = e.x - a.x
                val dy = e.y - a.y
                // The unit perpendicular (-dy, dx)/l is scaled to 18u, giving sleepers 36u long. l
                // is at least 1, so a zero-length segment does not divide by zero.
                val l = max(1.0, hypot(dx, dy))
                val ox = -dy / l * 18 * u
                val oy = dx / l * 18 * u
                s.move(Pt(m.x - ox, m.y - oy))
                s.addLine(Pt(m.x + ox, m.y + oy))
                s.line(9 * u, Color(0x9A6B42))
            }
        }
        val line = Curve()
        line.move(p[0])
        for (pt in p.dropFirst()) line.addLine(pt)
        // A wide dark stroke, then a narrower light one on the same line, gives an outlined rail.
        line.line(24 * u, Color(0x565A6B))
        line.line(15 * u, Color(0xC9B08A))
    }

    private fun shade(c: Rect, u: Double, w: Double) {
        Color(0x2C5A1E, .28).setFill()
        // A soft shadow ellipse 34u below the cell centre, w units wide.
        ell(c.midX + 3 * u, c.midY + 34 * u, w * u, 10 * u).fill()
    }

    private fun tree(c: Rect, u: Double) {
        shade(c, u, 30.0)
        val cap = Curve(roundedRect = Rect(c.midX - 7 * u, c.midY + 10 * u, 14 * u, 26 * u), cornerRadius = 4 * u)
        cap.toon(Color(0x9A6B42), 3.0)
        mutableListOf(Triple(-16.0, 2.0, 20.0), Triple(16.0, 2.0, 20.0), Triple(0.0, -14.0, 24.0)).forEach {
            ell(c.midX + it.first * u, c.midY + it.second * u, it.third * u, it.third * u).toon(Color(0x4FA84A), 3.0)
        }
        mutableListOf(Triple(-14.0, 0.0, 17.0), Triple(14.0, 0.0, 17.0), Triple(0.0, -13.0, 21.0)).forEach {
            ell(c.midX + it.first * u, c.midY + it.second * u, it.third * u, it.third * u).toon(Color(0x5DBB55), 0.0)
        }
        ell(c.midX - 8 * u, c.midY - 20 * u, 7 * u, 5 * u).toon(Color(0x8AD97E), 0.0)
        mutableListOf(Pair(10.0, -8.0), Pair(-14.0, 4.0), Pair(14.0, 8.0)).forEach {
            ell(c.midX + it.first * u, c.midY + it.second * u, 4 * u, 4 * u).toon(Color(0xFF6B5A), 1.6)
        }
    }

    private fun rock(c: Rect, u: Double) {
        // 相对格子中心、按比例缩放的多边形
        fun pa(pts: List<Pair<Double, Double>>) = poly(
            pts.map { Pair(c.midX + it.first * u, c.midY + it.second * u) }
        )
        shade(c, u, 36.0)
        pa(mutableListOf(-36.0 to 34.0, -32.0 to 4.0, -14.0 to -12.0, 6.0 to 2.0, 10.0 to 34.0)).toon(Color(0xA7A3AE), 3.5)
        pa(mutableListOf(-28.0 to 6.0, -14.0 to -8.0, -8.0 to 4.0, -20.0 to 14.0)).toon(Color(0xC4C1CA), 0.0)
        pa(mutableListOf(-6.0 to 34.0, 0.0 to -8.0, 18.0 to -28.0, 36.0 to -4.0, 38.0 to 34.0)).toon(Color(0xBDB9C4), 3.5)
        pa(mutableListOf(6.0 to -6.0, 18.0 to -23.0, 24.0 to -8.0, 14.0 to 8.0)).toon(Color(0xD8D5DD), 0.0)
        mutableListOf(-26.0, 30.0).forEach { ox ->
            ell(c.midX + ox * u, c.midY + 34 * u, 10 * u, 5 * u).toon(Color(0x7CBF52), 0.0)
        }
    }

    private fun house(c: Rect, u: Double) {
        shade(c, u, 42.0)
        Curve(roundedRect = Rect(c.midX + 16 * u, c.midY - 40 * u, 12 * u, 26 * u), cornerRadius = 3 * u).toon(Color(0xC9805A), 3.0)
        Curve(roundedRect = Rect(c.midX - 30 * u, c.midY - 8 * u, 60 * u, 44 * u), cornerRadius = 5 * u).toon(Color(0xFFF1D0), 3.5)
        poly(mutableListOf(c.midX - 42 * u to c.midY - 6 * u, c.midX to c.midY - 44 * u, c.midX + 42 * u to c.midY - 6 * u)).toon(Color(0xFF6F61), 3.5)
        val roof = Curve()
        roof.move(Pt(c.midX - 26 * u, c.midY - 13 * u))
        roof.addLine(Pt(c.midX - 3 * u, c.midY - 34 * u))
        roof.line(4 * u, Color(0xFFFFFF, .5))
        Curve(roundedRect = Rect(c.midX - 8 * u, c.midY + 10 * u, 18 * u, 26 * u), cornerRadius = 8 * u).toon(Color(0xB9794A), 3.0)
        ell(c.midX + 6 * u, c.midY + 24 * u, 2 * u, 2 * u).toon(C.yellow, 0.0)
        // 两扇窗
        mutableListOf(-25.0, 14.0).forEach { ox ->
            Curve(roundedRect = Rect(c.midX + ox * u, c.midY + 4 * u, 12 * u, 13 * u), cornerRadius = 3 * u)
                .toon(Color(0x9ED8F7), 2.5)
        }
        val p = Pt(c.midX, c.midY - 18 * u)
        val curl = Curve()
        curl.move(Pt(p.x, p.y + 7 * u))
        // Two cubic curves leave from 7u below p. The first goes to 4u above p through the left
        // control points, and the second returns through the right ones, closing the outline.
        curl.addCurve(Pt(p.x, p.y - 4 * u), Pt(p.x - 14 * u, p.y - 2 * u), Pt(p.x - 5 * u, p.y - 11 * u))
        curl.addCurve(Pt(p.x, p.y + 7 * u), Pt(p.x + 5 * u, p.y - 11 * u), Pt(p.x + 14 * u, p.y - 2 * u))
        curl.toon(Color.white, 2.0)
    }

    private fun gift(c: Rect, u: Double) {
        shade(c, u, 30.0)
        Curve(roundedRect = Rect(c.midX - 25 * u, c.midY - 2 * u, 50 * u, 38 * u), cornerRadius = 5 * u).toon(Color(0xFF7FB0), 3.5)
        Curve(roundedRect = Rect(c.midX - 6 * u, c.midY - 2 * u, 12 * u, 38 * u), cornerRadius = 5 * u).toon(C.yellow, 2.5)
        Curve(roundedRect = Rect(c.midX - 30 * u, c.midY - 14 * u, 60 * u, 16 * u), cornerRadius = 5 * u).toon(Color(0xFF9CC3), 3.5)
        Curve(roundedRect = Rect(c.midX - 6 * u, c.midY - 14 * u, 12 * u, 16 * u), cornerRadius = 5 * u).toon(C.yellow, 2.5)
        mutableListOf(-1.0, 1.0).forEach { s ->
            ell(c.midX + s * 12 * u, c.midY - 22 * u, 12 * u, 8 * u).toon(C.yellow, 3.0)
        }
        ell(c.midX, c.midY - 19 * u, 5 * u, 5 * u).toon(Color(0xFFB82E), 2.5)
    }
}
