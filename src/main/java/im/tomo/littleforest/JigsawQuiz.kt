/*
 * A quiz where coloured pieces, each a set of grid cells, are dragged from a tray onto a
 * `j.w`×`j.h` board. `put[i]` records the board column and row of piece i's bounding-box corner,
 * or null while it sits in the tray. Touches pick a piece, clear its placement and move it with a
 * fixed grab offset. On release the piece snaps to the nearest cell if it fits. `home` animates it
 * to that spot or back to its tray slot, and the answer is submitted once every piece has a
 * position.
 */
package im.tomo.littleforest

class JigsawQuiz(q: Question, private val j: JigsawPuzzle) : QuizView(q) {
    private val views = j.pieces.indices.map { idx ->
        val shape = j.pieces[idx]
        // The piece's column count, used to turn the view width into a cell size.
        val extent = (shape.maxOf { it.x } + 1).toDouble()
        val view = DrawView { ctx ->
            val cell = ctx.width / extent
            // There are two passes: an ink body inset 1.5, then the piece colour inset 5, which
            // leaves a 3.5-point dark rim.
            for ((width, color) in listOf(1.5 to C.ink, 5.0 to cols[idx % 7])) {
                color.setFill()
                for (p in shape) {
                    val x = p.x * cell
                    val y = p.y * cell
                    val right = shape.contains(TrainPuzzle.P(p.x + 1, p.y))
                    val down = shape.contains(TrainPuzzle.P(p.x, p.y + 1))
                    val body = Rect(x + width, y + width, cell - width * 2, cell - width * 2)
                    Curve(roundedRect = body, cornerRadius = cell * 0.14).fill()
                    // Bridges from this cell's centre into a neighbouring cell join touching cells
                    // into one shape. The third fill plugs the gap left in the middle of a 2×2
                    // block.
                    if (right) UIRectFill(Rect(x + cell / 2, y + width, cell, cell - width * 2))
                    if (down) UIRectFill(Rect(x + width, y + cell / 2, cell - width * 2, cell))
                    if (right && down && shape.contains(TrainPuzzle.P(p.x + 1, p.y + 1))) {
                        UIRectFill(Rect(x + cell / 2, y + cell / 2, cell, cell))
                    }
                }
            }
        }
        addSubview(view)
        view
    }
    private var put: MutableList<Pair<Int, Int>?> = MutableList(n) { null }
    private var drag: Int? = null
    private var grab = Pt.zero
    private val grid: Grid
        get() = Grid(board, j.w, j.h, 100.0)
    private var board = Rect.zero
    private lateinit var tray: Grid
    private val n: Int
        get() = j.pieces.size

    override fun layoutSubviews() {
        super.layoutSubviews()
        val (mainRect, trayRect) = split(bounds.width * 0.42, bounds.height * (if (n <= 4) 0.3 else 0.42))
        board = mainRect.insetBy(18.0, 18.0)
        // Tray rows round up. For example, 7 pieces in 3 columns gives (7+2)/3 = 3 rows.
        val cols = if (wide) (if (n > 4) 3 else 2) else 4
        tray = Grid(trayRect, cols, (n + cols - 1) / cols, 190.0)
        val cell = grid.cell
        views.forEachIndexed { idx, view ->
            val shape = j.pieces[idx]
            // The transform is cleared so the bounds are set at the board cell size, not the tray
            // scale.
            view.transform = Xf.identity
            view.bounds = Rect(
                0.0,
                0.0,
                (shape.maxOf { it.x } + 1).toDouble() * cell,
                (shape.maxOf { it.y } + 1).toDouble() * cell
            )
            // The piece being dragged is skipped so a layout pass does not pull it away from the
            // finger.
            if (drag != idx) home(idx)
        }
    }

    private fun home(i: Int) {
        val view = views[i]
        val grid = this.grid
        put[i]?.let { (c, r) ->
            view.transform = Xf.identity
            // The centre is offset by half the view size so the bounding box's corner lands on
            // cell (c, r).
            view.center = Pt(
                grid.o.x + c * grid.cell + view.bounds.width / 2.0,
                grid.o.y + r * grid.cell + view.bounds.height / 2.0
            )
        } ?: run {
            // Tray pieces are scaled so their longer side fits the tray cell less 14, capped at
            // 0.7. For a cell of 120 and a 180-wide piece, the scale is 106/180 ≈ 0.59.
            val scale = min(0.7, (tray.cell - 14.0) / max(view.bounds.width, view.bounds.height))
            view.transform = Xf.scale(scale, scale)
            view.center = tray.rect(i).mid
        }
    }

    override fun began(p: Pt) {
        // Placed pieces are hit only on their own cells, so the empty corners of the bounding box
        // do not grab them. Tray pieces are hit anywhere in their slot. The lowest index wins.
        val hit = views.indices.filter { i ->
            val local = convert(p, views[i])
            val cell = grid.cell
            if (put[i] != null) {
                j.pieces[i].any { q -> Rect(q.x * cell, q.y * cell, cell, cell).contains(local) }
            } else {
                tray.rect(i).contains(p)
            }
        }
        hit.firstOrNull()?.let { i ->
            drag = i
            // Clearing the placement frees the piece's board cells for the overlap test in
            // `ended`.
            put[i] = null
            bringSubviewToFront(views[i])
            grab = Pt(views[i].center.x - p.x, views[i].center.y - p.y)
            UIView.animate(0.12) { views[i].transform = Xf.identity }
        }
    }

    override fun moved(p: Pt) {
        drag?.let { i -> views[i].center = Pt(p.x + grab.x, p.y + grab.y) }
    }

    override fun ended(p: Pt) {
        drag?.let { i ->
            drag = null
            val view = views[i]
            val grid = this.grid
            // The box corner relative to the board, in cells, is rounded to the nearest cell. With
            // a cell of 80, an origin x of 20, a centre of 150 and a width of 160: (150−80−20)/80
            // = 0.625, giving column 1.
            val col = ((view.center.x - view.bounds.width / 2 - grid.o.x) / grid.cell).rounded().toInt()
            val row = ((view.center.y - view.bounds.height / 2 - grid.o.y) / grid.cell).rounded().toInt()
            val occupied = mutableSetOf<Int>()
            for (otherIndex in put.indices) {
                val otherP = put[otherIndex] ?: continue
                val oc = otherP.first
                val or = otherP.second
                // Board cells are keyed as row × `j.w` + column. The dragged piece is already null
                // here, so it never blocks itself.
                for (q in j.pieces[otherIndex]) occupied.insert(((or + q.y) * j.w) + oc + q.x)
            }
            val free = j.pieces[i].all { q ->
                (0 until j.w).contains(q.x + col) && (0 until j.h).contains(q.y + row) &&
                    !occupied.contains(((row + q.y) * j.w) + col + q.x)
            }
            // If the fit fails, `put[i]` stays null, so `home` sends the piece back to the tray.
            if (free) {
                put[i] = Pair(col, row)
                Buzz().impactOccurred()
                Sfx.play(Sfx.Sound.place)
            }
            UIView.animate(0.2) { home(i) }
            if (put.all { it != null }) submit(true)
        }
    }

    override fun paint(r: Rect) {
        val grid = this.grid
        panel(grid.frame.insetBy(-16.0, -16.0), C.wood)
        // Draws one rounded slot for each of the board's `j.w`×`j.h` cells.
        for (i in 0 until (j.w * j.h)) {
            Curve(roundedRect = grid.rect(i).insetBy(2.0, 2.0), cornerRadius = 10.0).toon(Color(0x9C6A3D), 0.0)
        }
        panel(tray.frame.insetBy(-4.0, -4.0), Color(0xFFFFFF, 0.5), 30.0, 0.0)
    }

    companion object {
        /**
         * Pieces take these seven colours in turn, by index modulo 7.
         */
        val cols: List<Color> = mutableListOf(
            C.red,
            C.yellow,
            C.green,
            C.blue,
            C.purple,
            C.pink,
            Color(0xFFA652),
        )
    }
}
