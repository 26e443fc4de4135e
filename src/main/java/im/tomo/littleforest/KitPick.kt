/*
 * Runs a choice quiz, optionally under a stem figure. With groups or more than one correct index
 * it is multi-select: taps toggle a set, a done button is added, and check compares the set.
 * Otherwise each tap submits at once and a wrong cell is greyed out and blocked. Layout places the
 * figure at the top, the option grid below, and reserves 96 points at the bottom for done in multi
 * mode.
 */
package im.tomo.littleforest

/** Pick one, or pick the right set. */
class KitPick(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private val sel = mutableSetOf<Int>()
    private val dead = mutableSetOf<Int>()
    /**
     * Any groups or two or more correct indices make the quiz multi-select.
     */
    private val multi: Boolean get() = k.groups != null || (k.ok?.size ?: 0) > 1
    private var grid = Grid(Rect.zero, 1, 1)
    private var fig = Rect.zero
    private val opts: List<KitCell> get() = k.opts ?: listOf()

    init {
        if (multi) addSubview(done)
    }

    override val band: Pair<Boolean, Double>?
        get() = if (k.stem == null || fig.height < 10.0) null else false to (fig.maxY + 10.0)

    override fun layoutSubviews() {
        super.layoutSubviews()
        val reserve = if (multi) 96.0 else 0.0
        // The stem area takes up to 56% of the height, capped at 480.
        val top = if (k.stem != null) min(bounds.height * 0.56, 480.0) else 0.0
        val fw = min(bounds.width, 1040.0)
        fig = Rect(bounds.midX - fw / 2, 4.0, fw, top - 8)
        val stage = Rect(0.0, top, bounds.width, bounds.height - top - reserve)
        val body = stage.insetBy(10.0, 4.0)
        // Fish skin in a wide view puts all options in one row; a stem with at most 4 options uses
        // one row across the full stage.
        grid = if (k.skin == "fish" && bounds.width > bounds.height * 1.2) Grid(body, opts.size, 1, 290.0) else
            if (k.stem != null && opts.size <= 4) Grid(stage, opts.size, 1, 250.0) else best(body, opts.size)
        done.frame = Rect(bounds.midX - 110, bounds.maxY - 88, 220.0, 84.0)
    }

    // Centres the last, partly filled row.
    private fun at(i: Int): Rect {
        // With 7 options in 3 columns, 7 % 3 = 1, so index 6 starts the last row and shifts by (3
        // − 1) × cell / 2 = one cell; when the count divides evenly no index reaches the
        // threshold.
        val dx = if (i >= opts.size - opts.size % grid.cols) (grid.cols - opts.size % grid.cols).d * grid.cell / 2 else 0.0
        return grid.rect(i).offsetBy(dx, 0.0).insetBy(5.0, 5.0)
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        k.stem?.let { stem -> panel(fig, Color.white); drawCell(stem, fig.insetBy(26.0, 20.0)) }
        for (i in opts.indices) {
            when (k.skin) {
                "fish" -> bowl(i)
                else -> {
                    // In single mode sel stays empty, so after solving the correct answers are
                    // highlighted instead.
                    val on = if (solved && !multi) k.ok!!.contains(i) else sel.contains(i)
                    card(at(i),
                        when {
                            on -> if (solved) Color(0xD3F2BC) else C.yellow
                            dead.contains(i) -> Color(0xE3DCD2)
                            else -> Color.white
                        }
                    )
                    drawCell(opts[i], at(i).insetBy(18.0, 18.0))
                }
            }
        }
    }

    private fun bowl(i: Int) {
        val c = at(i).insetBy(6.0, 6.0)
        val on = sel.contains(i)
        val b = Rect(c.minX, c.minY + c.width * 0.08, c.width, c.width * 0.92)
        Curve(roundedRect = b).toon(if (solved && on) Color(0xB9E8A0) else if (on) Color(0xFFE08A) else Color(0x9FDDF2), 4.0)
        Curve(roundedRect = Rect(c.midX - c.width * 0.3, c.minY, c.width * 0.6, c.width * 0.13), cornerRadius = c.width * 0.06).toon(Color.white, 4.0)
        drawCell(opts[i], Rect(b.midX - b.width * 0.4, b.midY - b.width * 0.3, b.width * 0.8, b.width * 0.62))
    }

    override fun began(p: Pt) {
        // Hit-testing uses at, so the shifted last row matches what is drawn.
        val i = opts.indices.firstOrNull { at(it).contains(p) } ?: return
        if (dead.contains(i)) return
        Kit.sfx("pick")
        if (multi) {
            // add returns false when already selected, so the second tap deselects.
            if (!sel.add(i)) sel.remove(i)
        } else {
            val ok = k.ok!!.contains(i)
            // A wrong cell joins dead and is skipped by the check above on later taps.
            if (!ok) dead.add(i)
            submit(ok)
        }
        redraw()
    }

    override fun check() {
        // Each group must hold exactly n selected ids, and every selection must lie in some group:
        // with ids {0,1,2} and n = 2, {0,2} passes but {0,2,5} fails if no group has 5. Without
        // groups the set must equal k.ok exactly.
        val ok = k.groups?.let { gs ->
            gs.all { g -> sel.count { g.ids.contains(it) } == g.n } &&
                sel.all { s -> gs.any { g -> g.ids.contains(s) } }
        } ?: (sel == k.ok!!.toSet())
        submit(ok)
        // After a correct answer done is hidden so it cannot be pressed again.
        if (ok) done.isHidden = true
    }
}
