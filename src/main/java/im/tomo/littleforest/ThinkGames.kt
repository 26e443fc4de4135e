/*
 * Draws the icon for a Kind by branching on its ordinal, with every shape placed in a square of
 * roughly 0 to 100 units. Ordinals 15 to 18, 20 and 21 each get their own composition of rounded
 * boxes, ellipses, paths and polygons. Ordinals 22 to 31 are handed to MathArt.icon. Every other
 * ordinal, 19 included, falls to the final branch, which scales seven polygons from a 4-by-4 grid
 * by 22 and offsets them by 6.
 */
package im.tomo.littleforest

import kotlin.math.PI

fun Icon.think(k: Kind) {
    // Local helper that builds a rounded rectangle and passes the colour, line width (default 3)
    // and corner radius (default 8) to toon.
    fun box(x: Double, y: Double, w: Double, h: Double, c: Color, lw: Double = 3.0, r: Double = 8.0) =
        Curve(null, null, Rect(x, y, w, h), r).toon(c, lw)
    // The branch keys on ordinal position, so reordering the Kind entries changes which icon each
    // one gets.
    when (k.ordinal) {
        15 -> {
            box(5.0, 5.0, 90.0, 90.0, Color(0xC8EBA0), 3.0, 14.0)
            val p = Curve()
            // One S-shaped path runs from (8,30) to (92,70) through two quadratic bends, and all
            // four strokes below reuse it.
            p.move(Pt(8, 30)); p.addLine(Pt(30, 30)); p.addQuadCurve(Pt(50, 50), Pt(50, 30))
            p.addQuadCurve(Pt(70, 70), Pt(50, 70)); p.addLine(Pt(92, 70)); p.butt = true
            // The strokes go from widest to narrowest (24, 19, 12, 6) so each one lies inside the
            // last, and this order must stay.
            C.ink.setStroke(); p.lineWidth = 24.0; p.stroke()
            Color(0xC98B52).setStroke(); p.lineWidth = 19.0; p.setLineDash(mutableListOf(6.0, 5.0), 2, 0.0)
            // The empty dash list turns dashing off again, so the 12- and 6-wide strokes are
            // solid.
            p.stroke(); p.setLineDash(mutableListOf()); Color(0x8B94A6).setStroke(); p.lineWidth = 12.0; p.stroke()
            Color(0xF3E3C0).setStroke(); p.lineWidth = 6.0; p.stroke()
            drawSymbol("arrow.clockwise", Pt(76, 26), 24.0, C.red)
        }
        16 -> {
            // Three columns sit at x 6, 38 and 70, each holding a stack of two, three or one
            // coloured blocks.
            for ((x, cs) in mutableListOf(
                Pair(6.0, mutableListOf(C.red, C.yellow)),
                Pair(38.0, mutableListOf(C.blue, C.green, C.pink)),
                Pair(70.0, mutableListOf(C.purple))
            )) {
                box(x, 18.0, 26.0, 72.0, Color(0xE7F6FF), 3.0, 8.0)
                for ((i, c) in cs.enumerated()) {
                    // Blocks stack upward from y 68 in steps of 21, so index 0 is at y 68 and
                    // index 2 at y 26, inside the column's span of 18 to 90.
                    box(x + 3.0, 68.0 - i.d * 21.0, 20.0, 19.0, c, 2.4, 7.0)
                }
            }
        }
        17 -> {
            ell(50.0, 50.0, 44.0, 44.0).toon(Color(0x3C4A7A), 3.0)
            ell(50.0, 50.0, 30.0, 30.0).toon(Color.white, 3.0)
            drawToken(Token(3, 1), Pt(50, 51), 44.0)
            // Four red ticks sit at the top, bottom, left and right edges.
            for ((x, y) in mutableListOf(Pair(50.0, 2.0), Pair(50.0, 84.0), Pair(2.0, 50.0), Pair(84.0, 50.0))) {
                // A tick on the vertical centre line (x 50) is 6 wide and shifted left by 3, and
                // one on the horizontal line is 6 tall. For example (50,2) gives (47,2,6,14) and
                // (2,50) gives (2,47,14,6).
                box(
                    x - (if (x == 50.0) 3.0 else 0.0), y - if (y == 50.0) { 3.0 } else 0.0, if (x == 50.0) { 6.0 } else 14.0,
                    if (y == 50.0) { 6.0 } else 14.0, C.red, 2.0, 3.0
                )
            }
        }
        18 -> {
            ell(50.0, 50.0, 45.0, 45.0).toon(C.wood, 3.0)
            ell(50.0, 50.0, 20.0, 20.0).toon(C.cream, 3.0)
            for (i in 0 until 8) {
                // The angle starts at -π/2 and steps by π/4, so eight dots ring the centre at
                // radius 32, with index 0 at (50,18).
                val a = i.d * PI / 4.0 - PI / 2
                ell(cos(a) * 32.0 + 50.0, sin(a) * 32.0 + 50.0, 9.0, 9.0)
                    .toon(if (mutableListOf(0, 3).contains(i)) { C.blue } else Color(0x6B4A33), 2.4)
            }
        }
        20 -> {
            drawBlocks(mutableListOf(mutableListOf(2, 1), mutableListOf(1, 0)), Rect(14.0, 10.0, 72.0, 72.0), false)
            val r = Curve()
            // The path starts at the arc's own start point, using the same centre (50,62), radius
            // 40 and start angle that addArc gets.
            r.move(Pt(cos(0.47123889803846897) * 40.0 + 50.0, sin(0.47123889803846897) * 40.0 + 62.0))
            r.addArc(Pt(50.0, 62.0), 40.0, 0.47123889803846897, 2.670353755551324, true)
            r.line(5.0, C.blue)
            // This triangle near the arc's lower-left end is drawn with line width 0.
            poly(mutableListOf(Pair(12.0, 74.0), Pair(22.0, 92.0), Pair(28.0, 72.0))).toon(C.blue, 0.0)
        }
        21 -> {
            // A five-point outline with its peak at (50,14) and a flat base at y 92.
            poly(mutableListOf(Pair(14.0, 46.0), Pair(50.0, 14.0), Pair(86.0, 46.0), Pair(86.0, 92.0), Pair(14.0, 92.0)))
                .toon(Color(0xE8574F), 3.0)
            Curve(Rect(34.0, 58.0, 32.0, 34.0)).toon(Color(0x5B3A28), 3.0)
            drawText("?", Pt(50.0, 40.0), 22.0, Color.white)
        }
        in 22..31 -> MathArt.icon(k)
        else -> for ((shape, c) in mutableListOf(
            Pair(
                mutableListOf(Pair(0.0, 0.0), Pair(4.0, 0.0), Pair(2.0, 2.0)),
                C.red
            ),
            Pair(mutableListOf(Pair(0.0, 0.0), Pair(2.0, 2.0), Pair(0.0, 4.0)), C.yellow),
            Pair(mutableListOf(Pair(4.0, 4.0), Pair(2.0, 4.0), Pair(4.0, 2.0)), C.green),
            Pair(mutableListOf(Pair(4.0, 0.0), Pair(4.0, 2.0), Pair(3.0, 1.0)), C.purple),
            Pair(
                mutableListOf(Pair(2.0, 2.0), Pair(3.0, 1.0), Pair(4.0, 2.0), Pair(3.0, 3.0)),
                C.pink
            ),
            Pair(
                mutableListOf(Pair(0.0, 4.0), Pair(1.0, 3.0), Pair(3.0, 3.0), Pair(2.0, 4.0)),
                C.blue
            ),
            Pair(mutableListOf(Pair(1.0, 3.0), Pair(2.0, 2.0), Pair(3.0, 3.0)), Color(0xFFA652))
        )) poly(shape.map { Pair(6 + it.first * 22.0, 6 + it.second * 22.0) }).toon(c, 2.6)
    }
}
