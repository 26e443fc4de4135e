/*
 * Turns each Hands answer kind into its quiz view, draws answer faces into rectangles, and
 * animates a layer hopping between points. drawFace passes most faces to MathArt figures and draws
 * dominoes itself with the card, seg and ell helpers; hop joins the points with arcs in one
 * Android Path for the layer to follow.
 */
package im.tomo.littleforest

import android.graphics.Path

/** Builds the quiz view that takes the answer for [h]. */
fun handsQuiz(q: Question, h: Hands): QuizView = when (h) {
    is Hands.trace    -> TraceQuiz(q, h.v0)
    is Hands.match    -> MatchQuiz(q, h.v0, h.v1, h.v2)
    is Hands.flip     -> FlipQuiz(q, h.v0, h.v1)
    is Hands.sort     -> SortQuiz(q, h.v0, h.v1, h.v2)
    is Hands.order    -> PieceQuiz(q, MutableList(h.v0.count) { null }, h.v0) { p -> h.v1.enumerated().all { (i, v) -> p[i] == v } }
    // Empty slots (null) are filled in turn by the values picked for them
    is Hands.slots    -> PieceQuiz(q, h.v0, h.v1.map { Face.text(it) }) { p -> var k = -1; Hands.holds(h.v0.map { it ?: h.v1[p[++k]] }) }
    is Hands.line     -> LineQuiz(q, h.v0, h.v1, h.v2, h.v3, h.v4)
    is Hands.board    -> BoardQuiz(q, h.v0, h.v1)
    is Hands.jigsaw   -> CutQuiz(q, h.v0)
    is Hands.times    -> TimesQuiz(q, h.v0, h.v1)
    is Hands.build    -> BuildQuiz(q, h.v0)
    is Hands.column   -> ColumnQuiz(q, h.v0, h.v1, h.v2)
    is Hands.clock    -> SetClockQuiz(q, h.v0, h.v1, h.v2)
    is Hands.pay      -> PayQuiz(q, h.v0)
    is Hands.put      -> PutQuiz(q, h.v0, h.v1)
    is Hands.deal     -> DealQuiz(q, h.v0, h.v1)
    is Hands.paint    -> PaintQuiz(q, h.v0, h.v1)
    is Hands.graph    -> GraphQuiz(q, h.v0)
    is Hands.dots     -> DotsQuiz(q, h.v0)
    is Hands.tap      -> TapQuiz(q, h.v0, h.v1)
    is Hands.array    -> ArrayQuiz(q, h.v0, h.v1)
}
fun drawFace(f: Face, r: Rect) {
    // Blocks split a three-digit value by place, e.g. 253 → 2, 5, 3. Fruit passes a layout value
    // of 1 for one item, 2 up to 4, 3 up to 9, otherwise 5.
    when (f) {
        is Face.text -> MathArt.fitText(f.v0, r, 54.0)
        is Face.token -> drawToken(f.v0, r.mid, min(r.width, r.height))
        is Face.fruit -> MathArt.draw(MathFigure.objects(f.v1, f.v0, if (f.v1 == 1) 1 else if (f.v1 <= 4) 2 else if (f.v1 <= 9) 3 else 5), r, "")
        is Face.clock -> MathArt.draw(MathFigure.clocks(mutableListOf(mutableListOf(f.v0, f.v1))), r.insetBy(-8.0, -8.0), "")
        is Face.pie -> MathArt.draw(MathFigure.pies(mutableListOf(mutableListOf(f.v0, f.v1))), r, "")
        is Face.shape -> MathArt.draw(MathFigure.shape(f.v0), r, "")
        is Face.blocks -> MathArt.draw(MathFigure.blocks(f.v0 / 100, f.v0 / 10 % 10, f.v0 % 10), r, "")
        is Face.domino -> {
            // Width is capped at 1.9 times the height so the two-cell tile fits, e.g. a 200×80
            // rect gives side 152 and cells of 76.
            val side = min(r.width, r.height * 1.9); val cell = side / 2
            // The tile is centred in r, two square cells wide and one cell tall.
            val rect = Rect(r.midX - cell, r.midY - cell / 2, side, cell)
            // Corner radius scales with the tile; the divider runs down the centre, 6 in from the
            // top and bottom edges.
            card(rect, Color.white, 0.07 * side); seg(Pt(rect.midX, rect.minY + 6), Pt(rect.midX, rect.maxY - 6), 3.0)
            // Pip positions in a 3x3 grid for 0..9
            val maps = mutableListOf<List<Int>>(mutableListOf(), mutableListOf(4), mutableListOf(0, 8), mutableListOf(0, 4, 8), mutableListOf(0, 2, 6, 8),
                mutableListOf(0, 2, 4, 6, 8), mutableListOf(0, 2, 3, 5, 6, 8), mutableListOf(0, 2, 3, 4, 5, 6, 8), mutableListOf(0, 1, 2, 3, 5, 6, 7, 8), arr(0 until 9))
            // The left cell shows v0 and the right cell v1; each must be 0..9 to index maps.
            for ((ox, n) in mutableListOf(rect.minX to f.v0, rect.midX to f.v1)) {
                val grid = Grid(Rect(ox, rect.minY, cell, cell).insetBy(0.06 * side, 0.06 * side), 3, 3)
                // Pips fill the listed slots of the 3x3 grid, sized 0.3 of a grid cell.
                for (p in maps[n]) { val mid = grid.rect(p).mid; C.ink.setFill(); ell(mid.x, mid.y, grid.cell * 0.3, grid.cell * 0.3).fill() }
            }
        }
    }
}
internal fun card(r: Rect, c: Color = Color.white, rad: Double = 20.0) { Curve(roundedRect = r, cornerRadius = rad).toon(c, 4.0) }
internal fun dist(a: Pt, b: Pt) = hypot(a.x - b.x, a.y - b.y)
internal fun seg(a: Pt, b: Pt, w: Double, c: Color = C.ink) { Curve().apply { move(a); addLine(b) }.line(w, c) }

/** Moves the layer along arcs through [points] and plays the hop sound. */
fun DrawView.hop(points: List<Pt>, seconds: Double) {
    val path = Path()
    // points must be non-empty; a single point gives a path with no arcs.
    path.moveTo(points[0].x.toFloat(), points[0].y.toFloat())
    for ((a, b) in points.zipWithNext()) {
        // Arc height grows with horizontal distance, clamped to 18..52: a 200-wide hop gives c =
        // 52, so the control point sits 104 above the higher end.
        val c = (abs(b.x - a.x) * 0.5).coerceIn(18.0, 52.0)
        path.quadTo(((a.x + b.x) / 2).toFloat(), (min(a.y, b.y) - c * 2).toFloat(), b.x.toFloat(), b.y.toFloat())
    }
    layer.follow(path, seconds)
    Sfx.play(Sfx.Sound.hop)
}
