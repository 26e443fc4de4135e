/*
 * A sliding-car puzzle view that keeps one whole slot per piece in `pos` and draws each piece as
 * its own DrawView. Frames come from `rect`, and `arrange` is the one place that maps `pos` to
 * frames; layout, restart and release all go through it. A touch picks the car under the finger
 * and fixes its allowed range with `pz.range`. The car then follows the finger continuously, and
 * on release it rounds to a slot, counts the move and checks `pz.won`. The hint rebuilds a puzzle
 * at the current position and looks for a move one step closer to the goal.
 */
package im.tomo.littleforest

/// A parking lot you slide cars in — the model is `ParkingPuzzle`.
/// Every car snaps to whole slots. The taxi is the first piece; the exit arrow
/// sits beside the third row. The hint shakes a car whose move takes a
/// shortest solution from the current position one step further.
class ParkingQuiz(q: Question, private val pz: ParkingPuzzle) : QuizView(q) {

    private val bear = CritterView(Critter.bear)
    /**
     * Indexed like `pz.pieces` and `views`; only `ended` and restart change it, so during a drag
     * it still holds the grabbed car's starting slot.
     */
    private var pos = cp(pz.start)
    /**
     * Counts only releases that changed a car's slot, for the miss check in `ended`.
     */
    private var moves = 0
    /// Whether the kid has already been told after too many moves.
    private var told = false
    /// The car held, wherever it was grabbed.
    private var drag: Int? = null
    /// The finger's position at the grab. Movement is measured from HERE, not
    /// from the car's centre — otherwise the car jumps to the finger the moment
    /// it is grabbed.
    private var from = Pt.zero
    /// The RANGE the held car is allowed to slide within — computed once at the
    /// grab, and held FIXED for the whole drag. It comes from the pieces'
    /// positions, which only change when you let go.
    private var lim = 0..0

    private val redo: JellyButton by lazy { JellyButton(
        tr("重来", "Restart"), "arrow.counterclockwise", Color.white, 24.0, C.ink)
    {
        // Restart is ignored once solved, so the taxi that rolled off is not pulled back.
        if (solved) return@JellyButton
        pos = cp(pz.start)
        UIView.animate(0.3) { arrange() }
    }
    }

    // One view per piece, each drawn as a vehicle.
    private var views: MutableList<DrawView> = mutableListOf()

    init {
        addSubview(redo)
        for ((i, p) in pz.pieces.enumerated()) {
        val me = DrawView { rect ->
            val r = rect.insetBy(5.0, 5.0)
            if (i == 0) {
                // The taxi.
                for (fx in listOf(0.2, 0.75)) for (fy in listOf(r.minY - 1, r.maxY - 9))
                {
                    // Two x fractions times two y positions give four wheels, straddling the top
                    // and bottom edges; the body drawn next covers their inner parts.
                    Curve(null, null, Rect(r.minX + r.width * fx - 12, fy, 30.0, 10.0), 4.0)
                        .toon(Color(0x6B6F80), 2.0)
                }
                Curve(null, null, r.insetBy(0.0, 5.0), 18.0).toon(C.red, 4.0)
                ell(r.maxX - 7, r.minY + r.height * 0.3, 5.0, 6.0).toon(
                    C.yellow, 2.0)
                ell(r.maxX - 7, r.minY + r.height * 0.7, 5.0, 6.0).toon(
                    C.yellow, 2.0)
                return@DrawView
            }
            val body = mutableListOf(
                Color(0xC98A50), Color(0xDDA768), Color(0xB87A48))[i % 3]
            Curve(null, null, r, 16.0).toon(body, 4.0)
            // Cargo striping down the length.
            for (f in listOf(0.35, 0.65)) {
                val line = Curve()
                if (p.horizontal) {
                    line.move(Pt(r.minX + 16, r.minY + r.height * f))
                    // The stripes stop 34 short of the front end to leave room for the cab, at
                    // maxX - 17 when horizontal and minY + 17 when vertical.
                    line.addLine(Pt(r.maxX - 34, r.minY + r.height * f))
                } else {
                    line.move(Pt(r.minX + r.width * f, r.minY + 34))
                    line.addLine(Pt(r.minX + r.width * f, r.maxY - 16))
                }
                line.line(3.0, body.mix(Color.black, 0.25))
            }
            // The cab, toward its direction of travel.
            val cab = if (p.horizontal) Pt(r.maxX - 17, r.midY)
                else Pt(r.midX, r.minY + 17)
            // The cab's cross size is 36% of the shorter side; with an inset rect 102 wide that is
            // about 36.7.
            val s = min(r.width, r.height) * 0.36
            ell(cab.x, cab.y, if (p.horizontal) 10.0 else s,
                if (p.horizontal) s else 10.0).toon(
                Color(0xF3CF9B), 3.0)
        }
        addSubview(me)
        views.append(me)
        }
        // The bear sits in the taxi's cabin.
        views[0].addSubview(bear)
    }

    /**
     * Recomputed on every access from the current bounds, keeping 86 points at the bottom for the
     * restart button.
     */
    private val grid: Grid get() = Grid(
        bounds.insetBy(50.0, 16.0).inset(Insets(0.0, 0.0, 86.0, 0.0)),
        pz.n, pz.n, 112.0)

    /// The screen rectangle a car of this shape occupies, with its MAIN
    /// coordinate sliding continuously from `main` slots.
    private fun rect(i: Int, main: Double): Rect {
        val g = grid
        val p = pz.pieces[i]
        val cross = p.line.d * g.cell
        val along = main * g.cell
        val length = p.len.d * g.cell
        return if (p.horizontal)
            Rect(g.o.x + along, g.o.y + cross, length, g.cell)
        else
            Rect(g.o.x + cross, g.o.y + along, g.cell, length)
    }

    private fun arrange() {
        for (i in views.indices)
            views[i].frame = rect(i, pos[i].d)
        // The bear rides in the taxi's cabin.
        val g = grid; val s = g.cell * 0.86
        bear.frame = Rect(g.cell * 0.45, g.cell * 0.06, s, s)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        // Skipped while dragging, so a layout pass does not snap the held car back, and after
        // solving, so the rolled-off taxi stays gone.
        if (drag == null && !solved) arrange()
        redo.frame = Rect(bounds.midX - 90, bounds.maxY - 78.0, 180.0, 76.0)
    }

    // MARK: Dragging a car along its axis

    override fun began(p: Pt) {
        // The first car whose frame holds the touch; a miss leaves `drag` null, so `moved` and
        // `ended` do nothing.
        val i = views.indices.firstOrNull { views[it].frame.contains(p) } ?: return
        drag = i
        from = p
        lim = pz.range(pos, i)
    }

    /// Where the held car is, as a continuous slot position. The kid can hover
    /// between slots; only the release decides where it settles.
    private fun at(p: Pt, i: Int): Double {
        val g = grid
        // The finger's offset from the grab, in cells along the car's axis, is added to the grab
        // slot and clamped. Example: slot 1, `lim` 0..3 and 2.4 cells to the right give 3.4,
        // clamped to 3.0.
        val d = (if (pz.pieces[i].horizontal) p.x - from.x else p.y - from.y) / g.cell
        return min(lim.upperBound.d, max(lim.lowerBound.d, pos[i].d + d))
    }

    override fun moved(p: Pt) {
        val i = drag ?: return
        views[i].frame = rect(i, at(p, i))
    }

    override fun ended(p: Pt) {
        val i = drag ?: return
        drag = null
        // Rounded to the nearest slot; `at` has already clamped the value, so the result stays
        // within `lim`. Example: 1.6 settles at 2.
        val to = at(p, i).rounded()
        if (to.toInt() != pos[i]) moves++
        pos[i] = to.toInt()
        // Seal the car into place — thunk.
        UIView.animate(0.18) { arrange() }
        if (pz.won(pos)) submit(true)
        // After too many moves, report a miss once.
        else if (moves > pz.best * 3 + 4 && !told) {
            told = true
            submit(false)
        }
    }

    // MARK: Hint — shake the car to move next

    override fun nudge() {
        // Distances to the goal from the current position; shake a car whose
        // move brings the position one step closer.
        val plan = ParkingPuzzle(pz.n, pz.pieces, pos).distances(6000) ?: mutableMapOf()
        // With no search result the map is empty, so no car is shaken.
        val d = plan[pos] ?: return
        for (i in pos.indices) {
            // One move is a slide of any length, so every slot in range is tried. The lowest piece
            // index wins, then the first slot in range order.
            for (t in pz.range(pos, i)) {
                if (t == pos[i]) continue
                val c = cp(pos); c[i] = t
                if (plan[c] == d - 1) {
                    shake(views[i]); return
                }
            }
        }
    }

    override fun showHint() { nudge() }

    override fun showSolved() {
        redo.isHidden = true
        bear.cheer()
        // The taxi rolls off and fades out.
        UIView.animate(0.9, 0.2) {
            // The taxi moves 2.5 cells right, toward the exit arrow on the grid's right side.
            views[0].center = Pt(views[0].center.x + grid.cell * 2.5, views[0].center.y)
            views[0].opacity = 0.0
        }
    }

    override fun paint(r: Rect) {
        val g = grid
        // The lot — pavement with the spaces drawn in.
        panel(g.frame.insetBy(-16.0, -16.0), Color(0x8A6A4C))
        // One pale rounded tile for each of the n × n cells.
        for (i in 0 until pz.n * pz.n)
            Curve(null, null, g.rect(i).insetBy(2.0, 2.0), 10.0).toon(Color(0xEBDDC3), 0.0)
        // The exit gate beside the third row: the way out.
        val laneRow = g.o.y + g.cell * 2.0
        Curve(
            Rect(g.frame.maxX, laneRow + 4, 24.0, g.cell - 8))
            .toon(Color(0xEBDDC3), 0.0)
        drawSymbol("arrow.right",
            Pt(g.frame.maxX + 34, laneRow + g.cell / 2), 30.0, C.red)
    }
}
