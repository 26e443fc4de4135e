/*
 * Draws a Sudoku board and a digit palette and lets the player fill in cells. A palette tap picks
 * the brush, and a board tap on a non-clue cell toggles that digit. Each change syncs the critter
 * views and triggers a redraw. Once no cell is empty, every cell is compared with the solution,
 * mismatched cells are shaded, and the result goes to submit. cells is the shared state. board and
 * palette are set in layoutSubviews, which must run before began or paint uses them.
 */
package im.tomo.littleforest

/** The interactive Sudoku question. Tap a board cell with a brush selected to paint digit;
 *  tap a filled cell with the same brush to erase. */
class SudokuQuiz(q: Question, private val s: SudokuPuzzle) : QuizView(q) {

    private var views: MutableList<CritterView> = ArrayList()   // one board piece per cell
    private var picks: MutableList<CritterView> = ArrayList()   // n palette pieces
    private var cells = s.start.toMutableList<Int?>() // digits, editable
    private var bad = mutableSetOf<Int>()             // wrong cells, marked once the board is full
    private var brush = 0
    private var board = Rect.zero; private lateinit var palette: Grid

    init {
        repeat(cells.size) { val v = CritterView(Critter.fox); addSubview(v); views.add(v) }
        for (i in 0 until s.n) {
            val v = CritterView(requireNotNull(Critter.of(i)))
            addSubview(v); picks.add(v)
        }
        sync()
    }

    private val grid get() = Grid(board, s.n, s.n, 130.0)

    override fun layoutSubviews() {
        super.layoutSubviews()
        val (b, p) = split(if (s.n > 4) 250.0 else 130.0, 130.0)
        board = b.insetBy(16.0, 16.0)
        // With n > 4 on a wide screen, the palette is a 2-by-3 grid of six slots.
        palette = if (wide) (if (s.n > 4) Grid(p, 2, 3, 116.0) else Grid(p, 1, s.n, 116.0)) else Grid(p, s.n, 1, 120.0)
        for (i in views.indices) views[i].frame = grid.rect(i).insetBy(5.0, 5.0)
        for (i in picks.indices) picks[i].frame = palette.rect(i).insetBy(10.0, 10.0)
    }

    private fun sync() {
        for ((i, v) in cells.withIndex()) {
            views[i].isHidden = v == null
            if (v != null) views[i].critter = requireNotNull(Critter.of(v))
        }
        redraw()
    }

    override fun began(p: Pt) {
        // A palette tap only changes the brush and returns, so it never edits the board. The d <
        // s.n check ignores spare slots, such as slot 5 when n is 5.
        palette.hit(p)?.let { d -> if (d < s.n) { brush = d; redraw(); picks[d].cheer(); return } }
        grid.hit(p)?.let { i ->
            if (i in s.given) return
            // Tapping a cell that already holds the brush digit clears it. An empty cell or any
            // other digit is overwritten.
            cells[i] = if (cells[i] == brush) null else brush
            bad = mutableSetOf()
            sync()
            if (cells.any { it == null }) return   // not done yet — don't reveal clashes
            // Board's full: validate against the solution cell-by-cell
            bad = cells.indices.filterTo(mutableSetOf()) { cells[it] != s.solution[it] }
            redraw()
            submit(bad.isEmpty())
        }
    }

    override fun paint(r: Rect) {
        val g = grid
        panel(g.frame.insetBy(-12.0, -12.0), C.wood, 24.0)
        for (i in cells.indices) {
            val rc = g.rect(i)
            val rect = Curve(rc)
            rect.toon(
                if (i in bad) Color(0xFFB3A6) else (if (i in s.given) Color(0xF6E6C8) else Color.white),
                1.6
            )
        }
        // Box lines
        if (s.n > 3) {
            // One outline is drawn per box: n / boxH box rows times n / boxW box columns. For
            // example, n = 6 with 3-wide, 2-tall boxes draws 3 by 2 outlines.
            for (br in 0 until s.n / s.boxH) for (bc in 0 until s.n / s.boxW) {
                val e = Curve(
                    Rect(g.o.x + bc * s.boxW * g.cell, g.o.y + br * s.boxH * g.cell, s.boxW * g.cell, s.boxH * g.cell)
                )
                e.line(5.0)
            }
        }
        for (i in 0 until s.n) {
            val rc = palette.rect(i).insetBy(5.0, 5.0)
            val tile = Curve(roundedRect = rc, cornerRadius = 24.0)
            tile.toon(
                if (i == brush) C.yellow else Color.white,
                if (i == brush) 5.0 else 2.0
            )
        }
    }

    override fun showSolved() { views.forEach { it.cheer() } }
}
