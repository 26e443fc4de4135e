/*
 * Shows a rail puzzle in which the player taps track tiles to turn them and then presses Go to
 * send a train along the track. The tiles sit in the middle columns of a grid, with a station
 * column on each side. lay() asks the puzzle to trace the current tiles and builds a polyline
 * route, plus the running length along it. drive() is called each frame by a FrameLink and moves a
 * distance along that route. place() then turns that distance into positions for the engine and
 * wagon. A run ends in one of two ways: the train reaches the goal and submits true, or it stops
 * short, backs up to where it started and submits false.
 */
package im.tomo.littleforest

import kotlin.math.PI

/** Rail puzzle: tap a tile to turn it; Go runs the train along the traced track. */
class RailQuiz(q: Question, private val puzzle: RailPuzzle) : QuizView(q) {

    /**
     * Indices of the tiles to highlight. The setter runs only when a whole new set is assigned,
     * and it sets each glow view's opacity to 1 or 0 to match.
     */
    private var lit: Set<Int> = mutableSetOf()
        set(value) {
            field = value
            for ((i, v) in glow.enumerated()) v.opacity = if (value.contains(i)) 1.0 else 0.0
        }
    /**
     * Holds the current direction bits of each tile, which taps change. puzzle.tiles keeps the
     * starting layout, and paint() reads it to mark empty cells.
     */
    private var tileBits = puzzle.tiles.cp()
    /**
     * Holds the total rotation angle of each tile view, in radians. It grows by π/2 with every
     * tap.
     */
    private var shown = puzzle.tiles.map { 0.0 }

    val loco = DrawView { engine(it) }
    val wagon = DrawView { car(it) }
    /**
     * The route is a polyline through the traced track. miles[i] is the distance along it from
     * route[0] to route[i], so both lists have the same length.
     */
    private var route: List<Pt> = mutableListOf()
    private var miles: List<Double> = mutableListOf()
    private var cells: List<Int> = mutableListOf()
    /**
     * Distance along the route of the engine's centre. The wagon trails behind it.
     */
    private var position = 0.0
    private var speed = 0.0
    /**
     * Seconds left to wait before drive() moves the train again.
     */
    private var rest = 0.0
    private var arrives = false
    private var backing = false
    private var running = false
    private var link: FrameLink? = null

    private val go by lazy {
        JellyButton(tr("出发", "Go"), null, C.green,
            30.0, C.ink) { run() }
    }
    private var map = Rect.zero
    private var views = mutableListOf<DrawView>()
    private var glow = mutableListOf<UIView>()

    /**
     * Views are added in this order: glows, then tiles, wagon, engine and the Go button. Each
     * later view stacks above the earlier ones.
     */
    init {
        repeat(tileBits.size) {
            glow.add(UIView().apply {
                backgroundColor = Color(0xfff0a0)
                opacity = 0.0
                isUserInteractionEnabled = false
                this@RailQuiz.addSubview(this)
            })
        }
        tileBits.forEach { bits ->
            val view = DrawView { tile(bits, it) }
            addSubview(view)
            views.append(view)
        }
        addSubview(wagon)
        addSubview(loco)
        addSubview(go)
    }

    /**
     * Has two more columns than the puzzle, one for the start station and one for the goal. It is
     * rebuilt from map on every access, so it follows the layout.
     */
    private val grid get() = Grid(map, puzzle.w + 2, puzzle.h, 120.0)

    /** Where the train waits before a run. */
    private val park get() = grid.cell * 0.8

    /**
     * Maps a tile index to its grid cell by skipping the station column. For example, with w = 4,
     * tile 5 is in row 1, column 1, which gives grid index 1·6 + 1 + 1 = 8.
     */
    private fun cell(i: Int): Rect {
        val col = i % puzzle.w
        return grid.rect(i / puzzle.w * (puzzle.w + 2) + col + 1)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        map = Rect(12.0, 8.0, bounds.width - 24, bounds.height - 116)
        go.frame = Rect(bounds.midX - 130, bounds.height - 92, 260.0, 88.0)
        for ((i, v) in views.enumerated()) {
            val r = cell(i)
            v.bounds = Rect(Pt.zero, r.size)
            v.center = r.mid
            v.setNeedsDisplay()
        }
        for ((i, v) in glow.enumerated()) v.frame = cell(i)
        // The fraction of the route already covered is read before lay() rebuilds miles at the new
        // size. This lets a moving or finished train keep its relative place.
        val frac = if ((miles.lastOrNull() ?: 0.0) > 0) position / miles.last() else 0.0
        loco.bounds = Rect(0.0, 0.0, grid.cell * 0.6, grid.cell * 0.6)
        wagon.bounds = Rect(0.0, 0.0, grid.cell * 0.48, grid.cell * 0.48)
        lay()
        position = if (running || solved) frac * (miles.lastOrNull() ?: 0.0) else park
        place()
    }

    private fun lay() {
        // Direction bits map to sides: 1 is the top edge, 2 the right, 4 the bottom, and anything
        // else the left.
        fun edge(r: Rect, d: Int): Pt = when (d) {
            1 -> Pt(r.midX, r.minY)
            2 -> Pt(r.maxX, r.midY)
            4 -> Pt(r.midX, r.maxY)
            else -> Pt(r.minX, r.midY)
        }
        val (cells, reaches) = puzzle.trace(tileBits)
        // Start just inside the left column, then enter the first tile from its left edge.
        val beyond = grid.rect(puzzle.start * grid.cols)
        // route[0] sits 0.05 cell inside the start column and route[1] is the first tile's left
        // edge. Each tile then adds 24 points, so tile k covers indices 2+24k to 25+24k.
        val pts = mutableListOf(Pt(beyond.minX + grid.cell * 0.05, beyond.midY))
        val start = cell(puzzle.start * puzzle.w)
        pts += edge(start, 8)
        var dir = 8
        cells.forEach { i ->
            val r = cell(i)
            val b = tileBits[i]
            // Clears the entry bit to leave the exit side. For example, a tile with bits 10 (2|8)
            // entered from 8 exits through 2.
            val exit = b and dir.inv()
            val a = edge(r, dir)
            val z = edge(r, exit)
            val mid = r.mid
            // Samples a quadratic Bézier from the entry edge, bent towards the centre, to the exit
            // edge. It starts at s = 1 because the entry point was already added as the previous
            // exit or as route[1].
            for (s in 1..24) {
                val u = s.d / 24
                val w1 = 1 - u
                val wa = w1 * w1
                val wm = 2 * u * w1
                val wz = u * u
                pts += Pt(
                    a.x * wa + mid.x * wm + z.x * wz,
                    wa * a.y + wm * mid.y + wz * z.y,
                )
            }
            // The next tile is entered from the side opposite this exit.
            dir = mutableMapOf(1 to 4, 2 to 8, 4 to 1, 8 to 2)[exit] ?: 8
        }
        // A complete line ends at the centre of the goal column.
        if (reaches) pts += grid.rect(puzzle.goal * grid.cols + grid.cols - 1).mid
        route = pts
        this.cells = cells.cp()
        arrives = reaches
        // Running total of segment lengths. The last entry is the full route length.
        miles = mutableListOf(0.0).apply {
            for (i in 1 until pts.count) {
                add(last() + hypot(pts[i].x - pts[i - 1].x, pts[i].y - pts[i - 1].y))
            }
        }
    }

    private fun point(d: Double): Pt {
        fun out(a: Pt, b: Pt, e: Double): Pt {
            val len = max(0.001, hypot(b.x - a.x, b.y - a.y))
            return Pt(b.x + (b.x - a.x) / len * e, b.y + (b.y - a.y) / len * e)
        }
        val end = miles.last()
        // Past either end of the route, it extends in a straight line along the first or last
        // segment by the overshoot. This lets the wagon sit behind route[0].
        if (d <= 0) return out(route[1], route[0], -d)
        if (d >= end) return out(route[route.size - 2], route[route.size - 1], d - end)
        var i = 1
        // Finds the first point whose running length reaches d, then interpolates linearly inside
        // that segment.
        while (i < route.size - 1 && miles[i] < d) i++
        val frac = (d - miles[i - 1]) / max(0.001, miles[i] - miles[i - 1])
        return Pt(route[i - 1].x + (route[i].x - route[i - 1].x) * frac,
            route[i - 1].y + (route[i].y - route[i - 1].y) * frac)
    }

    /**
     * Samples the route a distance of wheels ahead of d and behind it. The view is centred between
     * the two samples and turned along the line joining them, so it tilts through curves.
     */
    private fun put(v: UIView, d: Double, wheels: Double) {
        val a = point(d - wheels)
        val b = point(d + wheels)
        v.center = Pt((a.x + b.x) / 2, (a.y + b.y) / 2)
        // Artwork faces up; point it along the carriage axis.
        v.transform = Xf.rotate(atan2(b.y - a.y, b.x - a.x) + PI / 2)
    }

    private fun place() {
        // point() needs at least two route points. Before the first lay() the route is empty, so
        // nothing is placed.
        if (route.count < 2) return
        val cell = grid.cell
        val wheels = cell * 0.14
        put(loco, position, wheels)
        // The wagon trails the engine by 0.55 cell.
        put(wagon, position - cell * 0.55, wheels)
    }

    /**
     * Stops the frame callbacks, clears running, re-enables Go and stops the rolling sound.
     */
    private fun halt() {
        link?.invalidate()
        link = null
        running = false
        go.isEnabled = true
        Sfx.stopLoop(Sfx.Sound.rails)
    }

    /**
     * Only pauses the link, so resume() can carry on from the same place.
     */
    override fun pause() {
        if (!running) return
        link?.isPaused = true
        Sfx.stopLoop(Sfx.Sound.rails)
    }

    /**
     * Resumes only a run that pause() paused, and only while the view is in a window.
     */
    override fun resume() {
        if (running && link?.isPaused == true && isAttachedToWindow) {
            link?.isPaused = false
            Sfx.loop(Sfx.Sound.rails)
        }
    }

    override fun detached() {
        if (running) {
            // Stop mid-run and park the train without submitting a result.
            halt()
            position = park
            lit = mutableSetOf()
            place()
        } else {
            link?.invalidate()
            link = null
        }
    }

    /**
     * Each frame, the train waits out rest, then moves towards a target distance. Going forward,
     * the target is end; when backing, it is park.
     */
    fun drive(dt: Double) {
        if (!running) return
        if (rest > 0) { rest -= dt; return }
        val cell = grid.cell
        // A complete line runs to its end; a broken one stops short and then backs up.
        val end = if (arrives) miles.last() else max(park, miles.last() - cell * 0.3)
        val remaining = max(0.0, if (backing) position - park else end - position)
        // Speed is capped at 3.2 cells/s forward and 6 backward. It gains at most 5 cells/s² and
        // is held under the braking curve √(2·a·remaining). For example, with a cell of 100 and 40
        // left: √(2·100·5·40) + 10 = 210 px/s.
        val limited = min(cell * if (backing) 6.0 else 3.2, speed + cell * 5 * dt,
            sqrt(2.0 * cell * 5 * remaining) + cell * 0.1) // tapered stop
        speed = limited
        // Limiting the step to what remains means the train never overshoots its target.
        val step = min(remaining, limited * dt)
        position += if (backing) -step else step
        place()
        // Light the tiles the engine has entered (24 route points per tile).
        if (!backing) {
            // Finds the last route point passed. For example, idx 1 (the first tile's edge) lights
            // 1 tile, and idx 25 lights 2.
            val idx = miles.indices.lastOrNull { i -> miles[i] <= position } ?: 0
            val n = if (idx < 1) 0 else min(cells.count, (idx - 1) / 24 + 1)
            val prefix = cells.prefix(n).toMutableSet()
            if (prefix != lit) lit = prefix
        }
        // Within 0.5 of the target, the run finishes or changes direction.
        if (remaining - step < 0.5) {
            speed = 0.0
            when {
                backing -> {
                    position = park
                    place()
                    halt()
                    submit(false)
                    redraw()
                }
                arrives -> {
                    position = end
                    place()
                    halt()
                    go.isHidden = true
                    submit(true)
                    redraw()
                }
                else -> {
                    // A broken line pauses 0.6 s and shakes before backing up. The next finish
                    // then submits false at park.
                    backing = true
                    rest = 0.6
                    shake(loco)
                    shake(wagon)
                    Sfx.play(Sfx.Sound.place)
                }
            }
        }
    }

    override fun began(q: Pt) {
        if (running) return
        val i = tileBits.indices.firstOrNull { cell(it).contains(q) } ?: return
        // Empty cells have no track, so they cannot turn.
        if (tileBits[i] == 0) return
        tileBits[i] = RailPuzzle.turn(tileBits[i])
        // Each tile view draws the bits it was given in init, so a turn shows up as an added
        // rotation transform and not as a redraw.
        shown[i] += PI / 2
        // Any highlight came from the old layout, so it is cleared.
        lit = mutableSetOf()
        Buzz().impactOccurred()
        Sfx.play(Sfx.Sound.place)
        // A duration of 0 applies the rotation at once when Reduce Motion is on.
        val d = if (UIAccessibility.isReduceMotionEnabled) 0.0 else 0.22
        UIView.animate(d, 0.0, 0.65, 2.0) { views[i].transform = Xf.rotate(shown[i]) }
        redraw()
    }

    fun run() {
        if (running || solved) return
        running = true
        go.isEnabled = false
        lit = mutableSetOf()
        // Rebuilds the route from the tiles as they are now, so the run matches what the player
        // set.
        lay()
        // park is a distance along the route (0.8 cell). That is inside the start column, because
        // the first tile's edge is about 0.95 cell along.
        position = park
        speed = 0.0
        rest = 0.0
        backing = false
        place()
        // Without motion, or with no track to follow, the result is shown and submitted straight
        // away.
        if (UIAccessibility.isReduceMotionEnabled || cells.isEmpty) {
            // Without the drive, show the result at once.
            lit = cells.toMutableSet()
            if (arrives) {
                position = miles.last()
                place()
                go.isHidden = true
            } else {
                shake(loco)
                shake(wagon)
            }
            halt()
            submit(arrives)
            return
        }
        Sfx.play(Sfx.Sound.whistle)
        Sfx.loop(Sfx.Sound.rails)
        link?.invalidate()
        // Any old link is invalidated first, so only one link drives the train.
        link = FrameLink { drive(it.dt) }.start()
    }

    /**
     * The nudge and the hint both light the cells the current layout traces.
     */
    override fun nudge() { lit = puzzle.trace(tileBits).first.toMutableSet() }
    override fun showHint() { lit = puzzle.trace(tileBits).first.toMutableSet() }

    override fun paint(r: Rect) {
        val g = grid
        // Draws a wooden frame 14 points larger than the grid on every side.
        panel(Rect(g.o.x - 14, g.o.y - 14,
            g.cell * (puzzle.w + 2).d + 28, g.cell * puzzle.h.d + 28), C.wood)
        for (i in 0 until g.cols * g.rows) {
            val c = g.rect(i)
            val col = i % g.cols
            val row = i / g.cols
            if (col == 0 || col == g.cols - 1) {
                Color(0xead9b8).setFill(); UIRectFill(c)
                // The col > 0 test means a station is drawn only in the last column, in the goal
                // row.
                if (row == (if (col == 0) puzzle.start else puzzle.goal) && col > 0) station(c)
            } else {
                (if ((col + row) % 2 == 0) Color(0xc8eba0) else Color(0xb7e28c)).setFill()
                UIRectFill(c)
                // Mark cells that hold no track.
                val idx = puzzle.w * row + col - 1
                if (puzzle.tiles[idx] == 0) {
                    ell(c.midX, c.midY, g.cell * 0.2, g.cell * 0.16)
                        .toon(Color(0xa9a6a0), 3.0)
                }
            }
        }
    }

    companion object {
        private fun tile(bits: Int, r: Rect) {
            if (bits == 0) return
            val m = r.width / 2
            val mid = Pt(m, m)
            val edges = mutableMapOf(1 to Pt(m, 0.0), 2 to Pt(r.width, m),
                4 to Pt(m, r.width), 8 to Pt(0.0, m))
            // Collects edge midpoints in the order 1, 2, 4, 8 and joins the first two. A tile with
            // track therefore needs at least two bits set.
            val ends = mutableListOf(1, 2, 4, 8).filter { bits and it != 0 }.map { edges[it]!! }
            val path = Curve()
            path.move(ends[0])
            path.addQuadCurve(ends[1], mid)
            path.butt = true
            // Strokes the same path four times, widest first, so each narrower band draws over the
            // one before.
            C.ink.setStroke()
            path.lineWidth = 0.4 * r.width
            path.stroke()
            Color(0xc98b52).setStroke()
            path.lineWidth = 0.34 * r.width
            // Draws the dashed band with 0.08 width on and 0.07 width off. The dash is cleared
            // afterwards so the later strokes come out solid.
            path.setLineDash(mutableListOf(0.08 * r.width, 0.07 * r.width), 2, 0.0)
            path.stroke()
            path.setLineDash(mutableListOf())
            Color(0x8b94a6).setStroke()
            path.lineWidth = 0.22 * r.width
            path.stroke()
            Color(0xf3e3c0).setStroke()
            path.lineWidth = r.width * 0.13
            path.stroke()
        }

        /** Draws the locomotive, scaled to the width of [r]. */
        fun engine(r: Rect) {
            // Draws in a 100-unit square that is scaled to the width of r. The shadow goes first,
            // then the wheels, then the body, so each later shape covers the earlier ones.
            val c = UIGraphicsGetCurrentContext() ?: return
            c.scaleBy(r.width / 100, r.width / 100)
            Color(0x2c1e14, 0.22).setFill()
            ell(52, 56, 34, 44).fill()
            // Wheels.
            for (x in mutableListOf(17.0, 73.0)) for (y in mutableListOf(28.0, 50.0, 72.0)) {
                Curve(roundedRect = Rect(x, y, 10.0, 16.0), cornerRadius = 4.0).toon(Color(0x565a6b), 2.0)
            }
            poly(mutableListOf(Pair(30.0, 24.0), Pair(50.0, 4.0), Pair(70.0, 24.0)))
                .toon(Color(0xffc83d), 3.5)
            Curve(roundedRect = Rect(25.0, 18.0, 50.0, 44.0), cornerRadius = 18.0).toon(Color(0xff5a4e), 3.5)
            Curve(roundedRect = Rect(22.0, 54.0, 56.0, 40.0), cornerRadius = 10.0).toon(Color(0x3e9fe0), 3.5)
            Curve(roundedRect = Rect(30.0, 62.0, 40.0, 24.0), cornerRadius = 7.0).toon(Color(0xffe08a), 3.0)
            ell(50, 36, 11, 11).toon(Color(0x565a6b), 3.0)
            ell(50, 36, 5, 5).toon(Color(0x2f3240), 0.0)
            Color(0xffffff, 0.5).setFill()
            Curve(roundedRect = Rect(31.0, 24.0, 6.0, 26.0), cornerRadius = 3.0).fill()
            ell(40, 18, 4, 4).toon(Color(0xfff6c8), 2.0)
            ell(60, 18, 4, 4).toon(Color(0xfff6c8), 2.0)
        }

        /** Draws the wagon, scaled to the width of [r]. */
        fun car(r: Rect) {
            // Uses the same 100-unit scaling and drawing order as engine().
            val c = UIGraphicsGetCurrentContext() ?: return
            c.scaleBy(r.width / 100, r.width / 100)
            Color(0x2c1e14, 0.22).setFill()
            ell(52, 54, 34, 44).fill()
            for (x in mutableListOf(16.0, 74.0)) for (y in mutableListOf(22.0, 64.0)) {
                Curve(roundedRect = Rect(x, y, 10.0, 16.0), cornerRadius = 4.0).toon(Color(0x565a6b), 2.0)
            }
            Curve(roundedRect = Rect(44.0, 0.0, 12.0, 12.0), cornerRadius = 3.0).toon(Color(0x565a6b), 2.5)
            Curve(roundedRect = Rect(22.0, 8.0, 56.0, 86.0), cornerRadius = 14.0).toon(Color(0x5bc27a), 3.5)
            Curve(roundedRect = Rect(30.0, 18.0, 40.0, 66.0), cornerRadius = 10.0).toon(Color(0xfff3c4), 3.0)
            Color(0xffffff, 0.5).setFill()
            Curve(roundedRect = Rect(27.0, 16.0, 5.0, 40.0), cornerRadius = 2.5).fill()
        }

        private fun station(c: Rect) {
            // Sizes the building and its roof to the cell's width, taking 100 units as the full
            // width.
            val ss = c.width / 100
            Curve(Rect(c.midX - 30 * ss, c.midY - 8 * ss, ss * 60, ss * 42)).toon(C.cream, 3.5)
            poly(mutableListOf(Pair(c.midX - 40 * ss, c.midY - ss * 6), Pair(c.midX, c.midY - 40 * ss),
                Pair(c.midX + 40 * ss, c.midY - ss * 6))).toon(C.blue, 3.5)
        }
    }
}
