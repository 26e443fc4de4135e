/*
 * Turns a question's puzzle body into a quiz view and supplies the drawing routines several of
 * those views call. makeQuiz switches on the puzzle kind. Worm, matrix, paper and the picking mode
 * of blocks become a ChoiceQuiz, with one drawing closure per choice plus a stem drawer. Ring and
 * the counting modes of blocks become a NumQuiz that draws the typed text into the hole. Every
 * other kind goes to its own quiz type. Each drawer fits a cell size to its rect, centres the
 * layout on the rect's midpoint and paints with toon, and the done flag turns a hole's red
 * question mark into the answer.
 */
package im.tomo.littleforest

import kotlin.math.PI

/** Builds the quiz view that matches the puzzle kind of the question. */
fun makeQuiz(q: Question): QuizView = when (val body = q.body) {
    is Puzzle.kit -> makeKitQuiz(q, body.v0)
    is Puzzle.worm -> {
        val puz = body.v0
        // Each choice becomes a closure that draws its token centred in whatever rect the quiz
        // hands it, at 86% of that rect's shorter side. The answer must appear among the choices,
        // or the !! on firstIndex throws. The worm stem is at most 340 tall and vertically centred.
        ChoiceQuiz(
            q = q, options = puz.choices.map { tok -> { r: Rect -> drawToken(tok, r.mid, min(r.width, r.height) * 0.86) } },
            pick = puz.choices.firstIndex(puz.answer)!!, names = puz.choices.map { tokenName(it) },
            bear = true, art = { r, done ->
                val h = min(r.height, 340.0)
                drawWorm(puz, Rect(r.minX, r.midY - h / 2, r.width, h), done)
            },
        )
    }
    is Puzzle.matrix -> {
        val puz = body.v0
        // A four-token grid is laid out 2 by 2, and any other count is drawn 3 by 3.
        val size = if (puz.full.count == 4) 2 else 3
        ChoiceQuiz(
            q = q, options = puz.choices.map { tok -> { r: Rect -> drawToken(tok, r.mid, min(r.width, r.height) * 0.86) } },
            pick = puz.choices.firstIndex(puz.answer)!!, names = puz.choices.map { tokenName(it) },
            art = { r, done ->
                val a = r.insetBy(24.0, 24.0)
                val g = Grid(a, size, size, 170.0)
                panel(g.frame.insetBy(-18.0, -18.0), C.wood)
                for (i in puz.full.indices) {
                    // The 5-point inset leaves a gap between neighbouring cells.
                    val c = g.rect(i).insetBy(5.0, 5.0)
                    val isHole = i == puz.hole
                    Curve(roundedRect = c, cornerRadius = 18.0)
                        .toon(if (isHole) Color(0xFFF3B8) else Color.white, 3.0)
                    // Until done, the hole shows a red question mark on a yellow tile. After that
                    // it shows full[hole], the answer token.
                    if (isHole && !done) drawText("?", c.mid, c.height * 0.5, C.red)
                    else drawToken(puz.full[i], c.mid, c.height * 0.85)
                }
            },
        )
    }
    is Puzzle.ring -> {
        val puz = body.v0
        // The typed text t reaches drawRing, which writes it into the hole petal.
        NumQuiz(q = q, answer = puz.answer, art = { r, t, _ -> drawRing(puz, r, t) })
    }
    is Puzzle.blocks -> {
        val puz = body.v0
        // Count and fill modes ask for a typed number. Any other mode asks the player to pick one
        // of the grids in choices.
        if (puz.mode == BlocksPuzzle.Mode.count || puz.mode == BlocksPuzzle.Mode.fill) {
            // The blocks area stops 120 points above the bottom, leaving room for the 72-tall
            // answer box placed 86 above the bottom edge. An empty entry shows a red question
            // mark.
            NumQuiz(q = q, answer = puz.answer, art = { r, t, _ ->
                panel(r)
                drawBlocks(puz.heights, Rect(r.minX + 30, r.minY + 24, r.width - 60, r.height - 120))
                val box = Rect(r.midX - 70, r.maxY - 86, 140.0, 72.0)
                Curve(roundedRect = box, cornerRadius = 20.0).toon(Color.white, 4.0)
                drawText(
                    if (t.isEmpty()) "?" else t, box.mid, 42.0,
                    if (t.isEmpty()) C.red else C.ink,
                )
            })
        } else {
            // Each choice is a grid of Booleans: rows of choice.count, columns of choice[0].count.
            ChoiceQuiz(
                q = q,
                options = puz.choices.map { choice -> { r: Rect ->
                    val g = Grid(r, choice[0].count, choice.count, 60.0)
                    for (i in 0 until choice.count * choice[0].count) {
                        // Flat index i maps to row i / width and column i % width. With 3 columns,
                        // i = 7 gives row 2, column 1. True cells are yellow with a thicker
                        // outline.
                        val ok = choice[i / choice[0].count][i % choice[0].count]
                        Curve(g.rect(i))
                            .toon(if (ok) C.yellow else Color(0xF1ECE4), if (ok) 3.0 else 0.8)
                    }
                } },
                pick = puz.pick,
                below = true, art = { r, _ ->
                    panel(r)
                    drawBlocks(puz.heights, r.insetBy(40.0, 46.0))
                },
            )
        }
    }
    is Puzzle.paper -> {
        val puz = body.v0
        ChoiceQuiz(
            q = q,
            options = puz.choices.map { choice -> { r: Rect ->
                val g = Grid(r, choice[0].count, choice.count)
                // Pink sheet behind the holes; true entries of the choice grid become white holes.
                Curve(roundedRect = g.frame, cornerRadius = 4.0).toon(Color(0xFFD9E3), 3.0)
                for (i in choice.indices) for (j in choice[0].indices) {
                    if (choice[i][j]) {
                        // Uses the same row-major numbering as the blocks choices, width times row
                        // plus column.
                        val c = g.rect(choice[0].count * i + j)
                        ell(c.midX, c.midY, g.cell * 0.3, g.cell * 0.3).toon(Color.white, 2.4)
                    }
                }
            } },
            pick = puz.pick,
            art = { r, _ -> drawPaper(puz, r) },
        )
    }
    is Puzzle.memory -> MemoryQuiz(q, body.v0)
    is Puzzle.seat -> SeatQuiz(q, body.v0)
    is Puzzle.sudoku -> SudokuQuiz(q, body.v0)
    is Puzzle.balance -> BalanceQuiz(q, body.v0)
    is Puzzle.target -> TargetQuiz(q, body.v0)
    is Puzzle.train -> TrainQuiz(q, body.v0)
    is Puzzle.stroke -> StrokeQuiz(q, body.v0)
    is Puzzle.parking -> ParkingQuiz(q, body.v0)
    is Puzzle.mirror -> MirrorQuiz(q, body.v0)
    is Puzzle.jigsaw -> JigsawQuiz(q, body.v0)
    is Puzzle.rail -> RailQuiz(q, body.v0)
    is Puzzle.stack -> StackQuiz(q, body.v0)
    is Puzzle.focus -> FocusQuiz(q, body.v0)
    is Puzzle.clock -> ClockQuiz(q, body.v0)
    is Puzzle.tangram -> TangramQuiz(q, body.v0)
    is Puzzle.cube -> CubeQuiz(q, body.v0)
    is Puzzle.farm -> FarmQuiz(q, body.v0)
    is Puzzle.math -> mathQuiz(q, body.v0)
    is Puzzle.hands -> handsQuiz(q, body.v0)
}

/** Draws the worm puzzle as a row of lock slots with a lock symbol at the end. */
fun drawCode(w: WormPuzzle, r: Rect, done: Boolean) {
    val total = w.full.count.d
    // The extra 1.3 cells leave room for the lock after the slots. With width 724 and 5 tokens,
    // 700 / 6.3 gives a cell of about 111.1.
    val cell = min(112.0, (r.width - 24) / (total + 1.3))
    // The frame is total + 1.15 cells wide, so startX centres it. With the numbers above, 111.1 ×
    // 6.15 / 2 puts startX about 341.7 left of midX.
    val startX = r.midX - cell * (total + 1.15) / 2
    Curve(roundedRect = Rect(startX - 12, r.midY - cell * 0.6, cell * (total + 1.15) + 24, cell * 1.2), cornerRadius = 24.0)
        .toon(Color(0x46517C), 4.0)
    for ((i, tok) in w.full.enumerated()) {
        val box = Rect(startX + i.d * cell + 4, r.midY - cell / 2 + 4, cell - 8, cell - 8)
        // A hole counts as open only before done. After that the hole slot turns green and shows
        // its token.
        val isHole = i == w.hole && !done
        Curve(roundedRect = box, cornerRadius = 16.0)
            .toon(if (isHole) Color(0xFFF3B8) else if (i == w.hole) Color(0xD3F2BC) else Color.white, 3.0)
        if (isHole) { drawText("?", box.mid, cell * 0.55, C.red); continue }
        drawToken(tok, box.mid, cell * 0.66)
    }
    // The lock sits 0.55 cells past the last slot, inside the 1.15-cell tail.
    drawSymbol(
        if (done) "lock.open.fill" else "lock.fill",
        Pt(startX + cell * (total + 0.55), r.midY), cell * 0.55, C.yellow,
    )
}

/** Draws the worm puzzle as a caterpillar of tokens; big screens get the lock row instead. */
fun drawWorm(w: WormPuzzle, r: Rect, done: Boolean) {
    // On big screens the lock row replaces the caterpillar.
    if (isBig) { drawCode(w, r, done); return }
    val total = w.full.count.d
    // The third bound ties the cell to the height: a body of 0.53 cells must fit in (height − 34)
    // / 3.7.
    val cell = min(112.0, (r.width - 24) / (total + 1.3), (r.height - 34) / 3.7 / 0.53)
    val bodySize = cell * 0.53
    // Centres the run of segments plus a little overhang for the head.
    val startX = r.midX - (total * cell + bodySize * 0.27) / 2
    val baseY = r.midY + bodySize * 0.3
    // Segment centres follow a gentle sine wave.
    fun at(i: Double): Pt = Pt(startX + cell * i, baseY + sin(i * 1.25) * 14.0)
    // Green ground shape under the body: two quadratic curves join the same two end points, one
    // bowing 24 up and one 56 down.
    Curve().apply {
        move(Pt(startX - bodySize * 0.9, baseY + bodySize * 0.9))
        addQuadCurve(Pt(startX + total * cell + bodySize * 1.1, baseY + bodySize * 0.9), Pt(r.midX, baseY + bodySize * 0.9 - 24))
        addQuadCurve(Pt(startX - bodySize * 0.9, baseY + bodySize * 0.9), Pt(r.midX, baseY + bodySize * 0.9 + 56))
        close()
    }.toon(Color(0x4FAE4A), 4.0)
    for ((i, tok) in w.full.enumerated()) {
        val p = at(i.d)
        val isHole = i == w.hole && !done
        // Two feet per segment, one on each side, just below the body.
        for (s in listOf(-1.0, 1.0)) {
            ell(p.x + s * bodySize * 0.35, p.y + bodySize * 0.98, bodySize * 0.16, bodySize * 0.2).toon(Color(0xE07B4F), 2.5)
        }
        val dot = ell(p.x, p.y, bodySize, bodySize)
        // An open hole is a white segment with a dashed outline and a red question mark instead of
        // the token.
        if (isHole) { Color.white.setFill(); dot.fill(); dot.setLineDash(listOf(9.0, 7.0), 2, 0.0); dot.line(4.0); drawText("?", p, bodySize, C.red) }
        else {
            // Filled segments alternate between two colours by index parity.
            dot.toon(listOf(Color(0xFFF6DC), Color(0xE6F6C9))[i % 2], 4.0)
            drawToken(tok, p, bodySize * 1.15)
        }
    }
    // at(total) lies one cell past the last segment, whose index is total − 1, so the head caps
    // the row.
    at(total).let { Art.bugHead(it.x + bodySize * 0.12, it.y - bodySize * 0.35, bodySize * 1.15) }
}

/** Draws six petals around a hub; petal 0 sits at the top. */
fun drawRing(x: RingPuzzle, r: Rect, t: String) {
    val radius = min(r.width, r.height) / 2 - 10
    val center = r.mid
    val palette = listOf(Color(0xFFC4D6), Color(0xFFE27A), Color(0xBFE8A8), Color(0xBFE3FB), Color(0xDCC8F8), Color(0xFFD0A6))
    val petal = radius * 0.29
    val rr = radius * 0.68
    // Petal i sits i × 60° around the hub, starting at −90°. Petal 0 is at the top, and i = 1
    // falls at −30°, upper right.
    fun at(i: Double): Pt { val a = i * PI / 3 - PI / 2; return Pt(center.x + cos(a) * rr, center.y + sin(a) * rr) }
    ell(center.x, center.y, radius, radius).toon(C.cream, 4.0)
    for (i in 0..5) {
        val p = at(i.d)
        val isHole = i == x.hole
        // With arrow set, each petal gets its own colour. Otherwise i % 3 repeats three colours,
        // so petals i and i + 3 match.
        ell(p.x, p.y, petal, petal).toon(if (isHole) Color.white else palette[if (x.arrow) i else i % 3], 4.0)
        drawText(if (isHole) { if (t.isEmpty()) "?" else t } else "${x.petals[i]}", p, petal * 0.95, if (isHole && t.isEmpty()) C.red else C.ink)
    }
    val hub = radius * 0.28
    ell(center.x, center.y, hub, hub).toon(C.yellow, 4.0)
    val cVal = x.center
    // A centre number wins. Otherwise an arrow puzzle shows a turn symbol, small screens show a
    // bug head, and big screens show a gear.
    if (cVal != null) drawText("$cVal", center, hub)
    else if (x.arrow) drawSymbol("arrow.clockwise", center, radius * 0.24)
    else if (!isBig) Art.bugHead(center.x, center.y + radius * 0.05, radius * 0.16)
    else drawSymbol("gearshape.fill", center, radius * 0.26)
    // The flag marks petal 0, up and to the left of it, as the start.
    if (x.arrow) drawSymbol("flag.fill", at(0.0).let { Pt(it.x - petal * 1.1, it.y - petal * 0.8) }, radius * 0.1, C.red)
}

/** Draws isometric block stacks, one stack per height entry. */
fun drawBlocks(h: List<List<Int>>, r: Rect, floor: Boolean = true) {
    val rows = h.count
    val cols = h[0].count
    // At least 1, so a grid of all zeros still gets a height. An empty h throws on h[0] or on the
    // !!.
    val top = max(1, h.joined().max()!!).d
    val span = (cols + rows).d
    val depth = span * 0.5 + top
    // The isometric footprint is 0.866 cell wide per unit of cols + rows, and half a cell plus
    // stack height tall. For a 3 by 2 grid with top 2: span 5, depth 4.5, cell = min(w / 4.33, h /
    // 4.5, 84).
    val cell = min(r.width / (0.866 * span), r.height / depth, 84.0)
    // Shifts the origin sideways so uneven row and column counts stay centred.
    val originX = r.midX - (cols - rows).d * 0.433 * cell
    val originY = top * cell + (r.midY - depth * cell / 2)
    // x runs down and to the right, y down and to the left, and z straight up by one cell.
    fun pt(x: Int, y: Int, z: Int): Pair<Double, Double> =
        Pair(originX + (x - y).d * 0.866 * cell, originY + (x + y).d * 0.5 * cell - z.d * cell)
    if (floor) for (y in 0 until rows) for (x in 0 until cols) {
        poly(listOf(pt(x, y, 0), pt(x + 1, y, 0), pt(x + 1, y + 1, 0), pt(x, y + 1, 0))).toon(Color(0xE3F2CF), 1.5)
    }
    // Painting y, then x, then z goes back to front, so nearer faces cover farther ones.
    for (y in 0 until rows) for (x in 0 until cols) {
        val hh = h[y][x]
        for (z in 0 until hh) {
            // Layer colours cycle yellow, pink, blue.
            val tone = listOf(Color(0xFFCF45), C.pink, Color(0x6FC0F7))[z % 3]
            val s = max(1.5, 0.045 * cell)
            // Front face on the y + 1 side, darkened 8%. The right face is darkened 22% and the
            // top lightened 25%, giving one light direction.
            poly(listOf(pt(x, y + 1, z), pt(x + 1, y + 1, z), pt(x + 1, y + 1, z + 1), pt(x, y + 1, z + 1))).toon(tone.mix(Color.black, 0.08), s)
            poly(listOf(pt(x + 1, y, z), pt(x + 1, y + 1, z), pt(x + 1, y + 1, z + 1), pt(x + 1, y, z + 1))).toon(tone.mix(Color.black, 0.22), s)
            poly(listOf(pt(x, y, z + 1), pt(x + 1, y, z + 1), pt(x + 1, y + 1, z + 1), pt(x, y + 1, z + 1))).toon(tone.mix(Color.white, 0.25), s)
        }
    }
}

/** Draws the paper folding steps side by side, then the holes cut into the folded sheet. */
fun drawPaper(x: PaperPuzzle, r: Rect) {
    panel(r)
    val cols = x.cut[0].count; val rows = x.cut.count
    // A second fold doubles the unfolded sheet's height.
    val maxH = if (x.twice) rows * 2 else rows
    val n = if (x.twice) 3 else 2
    // Strip width after a 60-point margin and 64-point gaps between the n strips.
    val stripW = (r.width - 60 - (n - 1).d * 64.0) / n.d
    // The unfolded sheet is cols × 2 cells wide, so that width bounds the cell.
    val cell = min(stripW / (cols * 2).d, (r.height - 70) / maxH.d, 60.0)
    // One step: the unfolded outline dashed, the current sheet filled.
    fun sheet(strip: Int, width: Int, height: Int): Rect {
        val total = n.d * stripW + (n - 1).d * 64.0
        val x0 = r.midX - total / 2 + strip.d * (stripW + 64.0)
        // The left edge sits cols cells before the strip centre. The full sheet is centred, and
        // folded sheets fill its left half.
        val rect = Rect(x0 + stripW / 2 - cols.d * cell, r.midY - maxH.d * cell / 2, cell * width.d, cell * height.d)
        // Dashed outline of the full unfolded sheet, shown behind every step.
        Curve(Rect(rect.minX, rect.minY, (cols * 2).d * cell, maxH.d * cell))
            .apply { setLineDash(listOf(6.0, 6.0), 2, 0.0) }.line(2.0, Color(0xCDB8A8))
        Curve(rect).toon(Color(0xFFC4D6), 3.5)
        return rect
    }
    fun fold(a: Pt, b: Pt) { Curve().apply { move(a); addLine(b); setLineDash(listOf(9.0, 7.0), 2, 0.0) }.line(4.0, C.red) }
    // Step one is the whole sheet with a fold line down its middle.
    val layout = sheet(0, cols * 2, maxH); fold(Pt(layout.midX, layout.minY), Pt(layout.midX, layout.maxY))
    drawSymbol("arrow.uturn.left", Pt(layout.midX, layout.minY - 20), 24.0, C.red)
    // Step two is folded to the left half. With twice, it is folded again along its middle into a
    // third, cols × rows step.
    var layout2 = sheet(1, cols, maxH)
    if (x.twice) { fold(Pt(layout2.minX, layout2.midY), Pt(layout2.maxX, layout2.midY))
        drawSymbol("arrow.up", Pt(layout2.minX - 20, layout2.midY), 24.0, C.red)
        layout2 = sheet(2, cols, rows)
    }
    // The fold edges of the final sheet are marked red: always its right edge, and with twice its
    // bottom edge too.
    fold(Pt(layout2.maxX, layout2.minY), Pt(layout2.maxX, layout2.maxY))
    if (x.twice) fold(Pt(layout2.minX, layout2.maxY), Pt(layout2.maxX, layout2.maxY))
    // Holes are cut only in the final folded sheet, one cell per true entry of cut.
    for (i in 0 until rows) for (j in 0 until cols) if (x.cut[i][j]) {
        ell(layout2.minX + (j.d + 0.5) * cell, layout2.minY + (i.d + 0.5) * cell, cell * 0.3, cell * 0.3).toon(Color.white, 3.0)
    }
    drawSymbol("scissors", Pt(layout2.minX - 24, layout2.minY + 14), 26.0)
    // One arrow per gap, placed near the gap's middle (32 into the 64-point gap, less 4) below the
    // sheets.
    for (k in 1 until n) drawSymbol("arrow.right", Pt(r.midX - (n.d * stripW + (n - 1).d * 64.0) / 2 + k.d * (stripW + 64.0) - 32 - 4, r.midY + maxH.d * cell / 2 + 30), 26.0)
}
