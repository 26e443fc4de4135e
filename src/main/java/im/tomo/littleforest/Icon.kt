/*
 * Draws a small picture for each Kind inside the given rectangle. A big worm gets a 2×2 grid of
 * rounded tiles, a plain worm goes to Art.bug, a train goes to Art.train, and every other kind is
 * drawn inside an Art.fit block. In that block a when picks a hand-placed sketch whose coordinates
 * all lie between 0 and 100, and kinds it does not list go to think(k). The box helper draws the
 * rounded rectangles. No state is kept between calls.
 */
package im.tomo.littleforest

import kotlin.math.PI

object Icon {

    /**
     * The big-worm test must come before the plain worm test, or the plain branch would catch
     * every worm.
     */
    fun draw(k: Kind, r: Rect) {
        if (k == Kind.worm && isBig) {
            Art.fit(r) {
                for (i in 0 until 4) {
                    // For i = 0..3 the tile corners are (5,5), (51,5), (5,51) and (51,51); tiles
                    // are 43 wide, so a 3-unit gap is left (5 + 43 = 48, then the next tile starts
                    // at 51).
                    val x = 5.0 + 46.0 * (i % 2).d
                    val y = 5.0 + 46.0 * (i / 2).d
                    Curve(null, null, Rect(x, y, 43.0, 43.0), 10.0).toon(if (i == 3) Color(0xFFF3B8) else Color(0x54608C))
                    if (i == 3) {
                        // 21.5 is half of 43, so the symbol sits in the tile centre.
                        drawSymbol("lock.fill", Pt(x + 21.5, y + 21.5), 22.0, C.ink)
                    } else {
                        // Only i = 0..2 reach here, so both three-item lists are read in range,
                        // giving tokens (3,1), (2,3) and (3,0).
                        drawToken(Token(mutableListOf(3, 2, 3)[i], mutableListOf(1, 3, 0)[i]), Pt(x + 21.5, y + 21.5), 32.0)
                    }
                }
            }
        } else if (k == Kind.worm) {
            Art.bug(r)
        } else if (k == Kind.train) {
            Art.train(r)
        } else {
            Art.fit(r) {
                when (k) {
                    Kind.balance -> {
                        // 支点
                        poly(mutableListOf(Pair(50.0, 46.0), Pair(66.0, 94.0), Pair(34.0, 94.0))).toon(C.wood)
                        // 横梁
                        val beam = Curve()
                        // The beam is stroked twice, 9 wide and then 5 wide; the later stroke
                        // paints over the first, so this order must stay.
                        beam.move(Pt(14, 46))
                        beam.addLine(Pt(86, 46))
                        beam.line(9.0)
                        beam.line(5.0, C.blue)
                        // 支点部の丸
                        ell(50.0, 46.0, 6.0, 6.0).toon(C.yellow)
                        // 皿（小さい長方形）
                        for (cx in mutableListOf(20.0, 80.0)) {
                            // Each pan is centred on cx; for cx = 20 it spans 1 to 39.
                            box(cx - 19.0, 38.0, 38.0, 8.0, C.yellow, 2.4, 4.0)
                        }
                        // 皿の上の果物
                        Fruit.draw(1, Pt(20, 22), 34.0)
                        // The right pan holds two smaller fruit at x = 71 and x = 90.
                        Fruit.draw(0, Pt(71, 26), 24.0)
                        Fruit.draw(0, Pt(90, 26), 24.0)
                    }
                    Kind.matrix -> {
                        for (i in 0 until 4) {
                            val x = 5.0 + 46.0 * (i % 2).d
                            val y = 5.0 + 46.0 * (i / 2).d
                            // This is the same 2×2 grid as the big worm, but with a centre offset
                            // of 21 instead of 21.5.
                            box(x, y, 43.0, 43.0, if (i == 3) Color(0xFFF3B8) else Color.white)
                            if (i == 3) {
                                drawText("?", Pt(x + 21.0, y + 21.0), 28.0, C.red)
                            } else {
                                drawToken(Token(mutableListOf(0, 3, 0)[i], mutableListOf(0, 0, 3)[i]), Pt(x + 21.0, y + 21.0), 32.0)
                            }
                        }
                    }
                    Kind.sudoku -> {
                        box(6.0, 6.0, 88.0, 88.0, Color.white, 3.0)
                        // 既に埋まっているマス
                        val given = mutableListOf<Color?>(C.red, null, C.yellow, null, C.yellow, C.blue, C.blue, C.red, null)
                        for (cell in 0 until 9) {
                            // Cell 5 is column 2, row 1, so x = 64 and y = 36; the cells cover 8
                            // to 92.
                            val x = 8.0 + (cell % 3).d * 28.0
                            val y = 8.0 + (cell / 3).d * 28.0
                            Curve(Rect(x, y, 28.0, 28.0)).line(1.6)
                            val b: Color
                            // A null entry skips the dot and moves on to the next cell.
                            b = given[cell] ?: continue
                            ell(x + 14.0, y + 14.0, 9.0, 9.0).toon(b, 2.0)
                        }
                    }
                    Kind.blocks -> {
                        box(4.0, 4.0, 92.0, 92.0, Color(0xEBDDC3), 3.0, 14.0)
                        box(10.0, 10.0, 22.0, 50.0, C.wood)
                        box(38.0, 10.0, 52.0, 22.0, Color(0xB87A48))
                        box(66.0, 38.0, 22.0, 52.0, C.wood)
                        box(10.0, 66.0, 48.0, 22.0, C.red)
                        ell(50.0, 77.0, 5.0, 5.0).toon(C.yellow, 2.0)
                    }
                    Kind.mirror -> {
                        drawBlocks(
                            mutableListOf(
                                mutableListOf(3, 2, 1),
                                mutableListOf(2, 1, 0),
                                mutableListOf(1, 0, 0)
                            ),
                            Rect(2, 2, 96, 96),
                            false
                        )
                    }
                    Kind.memory -> {
                        box(8.0, 8.0, 84.0, 84.0, Color(0x3C4A7A), 3.0, 18.0)
                        // Each Triple holds a centre x, a centre y and a radius.
                        val spots = mutableListOf(
                            Triple(34.0, 36.0, 15.0),
                            Triple(68.0, 30.0, 9.0),
                            Triple(62.0, 68.0, 17.0),
                            Triple(26.0, 72.0, 8.0)
                        )
                        for ((px, py, rr) in spots) {
                            ell(px, py, rr, rr).toon(Color(0xFFF0A0, 0.4), 0.0)
                            // The core uses 0.6 of the halo radius, so 15 gives 9.
                            ell(px, py, rr * 0.6, rr * 0.6).toon(C.yellow, 2.0)
                        }
                    }
                    Kind.paper -> {
                        box(4.0, 10.0, 92.0, 80.0, Color.white)
                        // side = -1 draws the left half and +1 the mirrored right half, so the top
                        // ellipses land at x = 28 and 72.
                        for (side in mutableListOf(-1.0, 1.0)) {
                            ell(50.0 + 22.0 * side, 38.0, 17.0, 18.0).toon(if (side < 0.0) C.pink else Color(0xFFDCE6))
                            ell(50.0 + 18.0 * side, 66.0, 12.0, 13.0).toon(if (side < 0.0) C.yellow else Color(0xFFF3C4))
                        }
                        // The seam at x = 50 uses the same wide-then-narrow double stroke as the
                        // balance beam.
                        val seam = Curve()
                        seam.move(Pt(50, 4))
                        seam.addLine(Pt(50, 96))
                        seam.line(7.0)
                        seam.line(3.5, Color(0x9FE3FF))
                    }
                    Kind.ring -> {
                        for (cell in 0 until 6) {
                            // Steps are 60°, starting at -90°; cell 0 lands at (50, 20) and cell 3
                            // at (50, 80).
                            val a0 = cell.d * PI / 3.0 - PI / 2.0
                            val px = 50.0 + 30.0 * cos(a0)
                            val py = 50.0 + 30.0 * sin(a0)
                            ell(px, py, 17.0, 17.0).toon(mutableListOf<Color>(C.pink, C.yellow, C.green)[cell % 3])
                            // The labels run 1, 3, 5, 7, ?, 11; cell 4 would be 9 but shows "?".
                            drawText(if (cell == 4) "?" else (1 + cell * 2).toString(), Pt(px, py), 17.0)
                        }
                        ell(50.0, 50.0, 13.0, 13.0).toon(Color.white)
                    }
                    Kind.seat -> {
                        for ((xi, f) in mutableListOf(C.red, C.yellow, C.green).enumerated()) {
                            // The three faces start at x = 4, 36 and 68.
                            val x = 4.0 + xi.d * 32.0
                            ell(x + 14.0, 34.0, 14.0, 14.0).toon(f)
                            for (s in mutableListOf(-1.0, 1.0)) {
                                // The two eyes sit 5 units either side of the face centre.
                                ell(x + 14.0 + 5.0 * s, 32.0, 2.0, 2.6).toon(C.ink, 0.0)
                            }
                            box(x + 1.0, 54.0, 26.0, 34.0, C.wood)
                            ell(x + 14.0, 54.0, 15.0, 6.0).toon(Color(0xF3CF9B))
                        }
                    }
                    Kind.target -> {
                        ell(50.0, 74.0, 46.0, 20.0).toon(Color(0x7CCBF2))
                        poly(mutableListOf(Pair(72.0, 46.0), Pair(94.0, 30.0), Pair(94.0, 62.0))).toon(C.red)
                        ell(46.0, 46.0, 34.0, 24.0).toon(C.red)
                        ell(24.0, 40.0, 3.0, 4.0).toon(C.ink, 0.0)
                        drawText("7", Pt(50, 46), 30.0, Color.white)
                    }
                    Kind.parking -> {
                        val road = Curve()
                        road.move(Pt(18, 90))
                        // From (18,90) the path climbs to (18,42), then the apex (50,10), then
                        // (82,42), goes back across to (18,42), crosses diagonally to (82,90),
                        // rises to (82,42), crosses to (18,90), and ends along the bottom at
                        // (82,90).
                        for (p in mutableListOf(Pair(18.0, 42.0), Pair(50.0, 10.0), Pair(82.0, 42.0), Pair(18.0, 42.0), Pair(82.0, 90.0), Pair(82.0, 42.0), Pair(18.0, 90.0), Pair(82.0, 90.0))) {
                            road.addLine(Pt(p.first, p.second))
                        }
                        road.line(9.0)
                        road.line(5.0, C.blue)
                        // A dot goes on each of the five distinct points the road visits.
                        for (p in mutableListOf(Pair(18.0, 90.0), Pair(18.0, 42.0), Pair(50.0, 10.0), Pair(82.0, 42.0), Pair(82.0, 90.0))) {
                            ell(p.first, p.second, 7.0, 7.0).toon(C.yellow)
                        }
                    }
                    Kind.jigsaw -> {
                        box(8.0, 8.0, 84.0, 84.0, Color(0xFFC4D6), 3.0, 6.0)
                        for (p in mutableListOf(Pair(30.0, 30.0), Pair(70.0, 30.0), Pair(30.0, 70.0), Pair(70.0, 70.0))) {
                            ell(p.first, p.second, 10.0, 10.0).toon(Color.white)
                        }
                        // 点線
                        for ((from, to) in mutableListOf(Pair(Pair(50.0, 10.0), Pair(50.0, 90.0)), Pair(Pair(10.0, 50.0), Pair(90.0, 50.0)))) {
                            val cut = Curve()
                            cut.move(Pt(from.first, from.second))
                            cut.addLine(Pt(to.first, to.second))
                            // The dash pattern is 6 units drawn, 5 units skipped.
                            cut.setLineDash(mutableListOf(6.0, 5.0), 2, 0.0)
                            cut.line(2.5, C.red)
                        }
                    }
                    else -> think(k)
                }
            }
        }
    }

    /**
     * Most calls rely on the defaults, a 2.6 line width and an 8 corner radius.
     */
    private fun box(x: Double, y: Double, width: Double, height: Double, color: Color, lineWidth: Double = 2.6, radius: Double = 8.0) {
        Curve(null, null, Rect(x, y, width, height), radius).toon(color, lineWidth)
    }
}
