/*
 * Draws named symbols onto the shared canvas `G.c` in a 100x100 coordinate space, using the colour
 * `col` for every fill and stroke. `draw` maps a symbol name to a sequence of helper calls, and
 * any name it does not know falls back to a star. The helpers turn flat coordinate lists into
 * `Curve` paths and then fill, stroke or cut them. Cuts draw with the shared `hole` paint over
 * whatever is already on the canvas, so each cut must come after the shapes it marks. `turned` and
 * `flipped` run a drawing lambda under a canvas transform centred on (50,50) and then undo it.
 */
package im.tomo.littleforest

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.PI

internal class Sign(val col: Color) {

    /**
     * Fills a curve in `col`, because `setFill` is called on the colour just before the fill.
     */
    fun f(b: Curve) {
        col.setFill()
        b.fill()
    }

    /**
     * Returns a rounded rectangle with corner radius `r`, given as a top-left corner plus width
     * and height.
     */
    fun box(x: Number, y: Number, w: Number, h: Number, r: Double = 8.0): Curve {
        return Curve(null, null, Rect(x, y, w, h), r)
    }

    /**
     * Reads `p` as x,y pairs: the first pair starts the path and each later pair adds a straight
     * segment, so `p` needs an even count of at least two values. For example, (50,90,50,14) moves
     * to (50,90) and draws a line to (50,14).
     */
    fun path(p: Array<out Number>, close: Boolean = false): Curve {
        val c = Curve()
        c.move(Pt(p[0], p[1]))
        var i = 2
        while (i < p.size) {
            c.addLine(Pt(p[i], p[i + 1]))
            i += 2
        }
        if (close) {
            c.close()
        }
        return c
    }

    /**
     * Strokes an open polyline of width `w` through the given x,y pairs.
     */
    fun l(w: Double, vararg p: Number) {
        path(p).line(w, col)
    }

    /**
     * Takes its angles in degrees and converts them to radians. It moves to the arc's start point
     * on the circle first, so the stroke begins on the circle. For example, with r=36, a=0 and
     * centre (50,50), the arc starts at (86,50).
     */
    fun arc(r: Double, a: Double, b: Double, w: Double, x: Number = 50, y: Number = 50) {
        val c = Curve()
        val aStart = a * (PI / 180)
        c.move(Pt(x.toDouble() + cos(aStart) * r, y.toDouble() + sin(aStart) * r))
        c.addArc(Pt(x, y), r, aStart, b * (PI / 180), true)
        c.line(w, col)
    }

    /**
     * Closes the polygon, fills it and then outlines it with a 5-wide stroke. The outline adds
     * about 2.5 units beyond each edge of the fill.
     */
    fun solid(vararg p: Number) {
        val c = path(p, true)
        f(c)
        c.line(5.0, col)
    }

    /**
     * Sets the style on every call because `hole` is shared with `cutLine`, which switches it to
     * stroke.
     */
    fun cut(b: Curve) {
        hole.style = Paint.Style.FILL
        G.c?.drawPath(b.path, hole)
    }

    /**
     * Strokes the polyline with `hole` at width `w`. The width stays set on `hole` after the call.
     */
    fun cutLine(w: Double, vararg p: Number) {
        hole.style = Paint.Style.STROKE
        hole.strokeWidth = w.toFloat()
        G.c?.drawPath(path(p).path, hole)
    }

    /**
     * Rotates by `deg` degrees about the centre (50,50) while `g` runs. save/restore keeps the
     * rotation from reaching later shapes. If there is no canvas, `g` is never called.
     */
    fun turned(deg: Float, g: () -> Unit) {
        val canvas: Canvas = G.c ?: return
        canvas.save()
        canvas.rotate(deg, 50f, 50f)
        g()
        canvas.restore()
    }

    /**
     * Mirrors left to right about x=50 while `g` runs, for example to turn the clockwise arrow
     * into the counterclockwise one.
     */
    fun flipped(g: () -> Unit) {
        val canvas: Canvas = G.c ?: return
        canvas.save()
        canvas.scale(-1f, 1f, 50f, 50f)
        g()
        canvas.restore()
    }

    /**
     * Draws a 13-wide arc of radius 36 around the centre from `a` to `b` degrees, then adds a
     * triangular arrowhead at the end angle `b`. (`nx`,`ny`) is the tangent and (cos,sin) is the
     * radial direction. The head's tip lies 20 units along the tangent from the arc end, and its
     * base lies 6 units behind the end, 19 units each side along the radius. Example with b=0: the
     * end is (86,50), the tangent is (0,1) and `xh`,`yh` is (86,44), so the tip is (86,70) and the
     * base corners are (105,44) and (67,44).
     */
    fun spin(a: Double, b: Double) {
        arc(36.0, a, b, 13.0)
        val astart = PI * b / 180
        val xs = 50 + 36 * cos(astart)
        val ys = 50 + 36 * sin(astart)
        // Direction along the arc at its end
        val nx = -sin(astart)
        val ny = cos(astart)
        val xh = xs - 6 * nx
        val yh = ys - 6 * ny
        solid(
            xs + 20 * nx, ys + 20 * ny,
            xh + 19 * cos(astart), yh + 19 * sin(astart),
            xh - 19 * cos(astart), yh - 19 * sin(astart),
        )
    }

    /**
     * Draws the shaft from (50,90) up to (50,14) and a chevron that peaks at (50,12). The down and
     * right arrows are this shape rotated 180 and 90 degrees.
     */
    fun arrowUp() {
        l(14.0, 50, 90, 50, 14)
        l(14.0, 18, 44, 50, 12, 82, 44)
    }

    /**
     * Builds the hand from filled rounded boxes plus a thick thumb stroke. The two cut lines then
     * separate the fingers.
     */
    fun hand() {
        f(box(36, 4, 17, 60, 8.5)) // finger
        f(box(30, 44, 52, 48, 20.0)) // palm
        f(box(52, 34, 14, 40, 7.0)) // finger
        f(box(66, 38, 14, 40, 7.0)) // finger
        l(15.0, 40, 72, 22, 54) // thumb
        cutLine(3.5, 52.5, 42, 52.5, 54)
        cutLine(3.5, 66, 44, 66, 56)
    }

    fun speaker() {
        solid(
            8, 36, 24, 36, 46, 16,
            46, 84, 24, 64, 8, 64
        )
    }

    /**
     * The open shackle is a smaller arc (radius 18, centre 76,28) that ends higher on the right at
     * y=38, so it sits to the right of and above the body. The closed shackle (radius 20, centre
     * 50,30) comes down to the body on both sides. The body box moves with the state: x=4 and
     * width 66 when open, x=16 and width 68 when closed.
     */
    fun lock(open: Boolean) {
        val c = Curve()
        if (open) {
            c.move(Pt(58, 48))
            c.addLine(Pt(58, 28))
            c.addArc(Pt(76, 28), 18.0, PI, 0.0, true)
            c.addLine(Pt(94, 38))
        } else {
            c.move(Pt(30, 50))
            c.addLine(Pt(30, 30))
            c.addArc(Pt(50, 30), 20.0, PI, 0.0, true)
            c.addLine(Pt(70, 50))
        }
        // The shackle is stroked before the body is filled, so the body covers the shackle's lower
        // ends.
        c.line(12.0, col)
        val x = if (open) 4 else 16
        val i = if (open) 66 else 68
        f(box(x, 44, i, 52, 12.0))
    }

    /**
     * Fills the `starPath` shape and then outlines it with the same 5-wide stroke as `solid`.
     */
    fun star(x: Double, y: Double, r: Double) {
        val c = starPath(x, y, r)
        f(c)
        c.line(5.0, col)
    }

    fun draw(n: String) {
        // A .fill variant is drawn like the plain symbol
        val name = n.removeSuffix(".fill")
        // Draw 100x100 symbols in the col colour
        when (name) {
            "paintpalette" -> {
                // Fills the palette, then cuts the thumb hole and four paint dots out of it.
                f(ell(50, 50, 47, 42))
                cut(ell(70, 72, 14, 12))
                for ((x, y) in listOf(
                    26 to 54, 34 to 32, 56 to 24, 76 to 40
                )) {
                    cut(ell(x, y, 7, 7))
                }
            }

            "hand.point.up.left" -> turned(-35f) { hand() }

            "speaker.slash" -> {
                speaker()
                l(9.0, 62, 36, 90, 64)
                l(9.0, 90, 36, 62, 64)
            }

            "speaker.wave.2" -> {
                speaker()
                arc(18.0, -48.0, 48.0, 8.0, 48, 50)
                arc(36.0, -48.0, 48.0, 8.0, 48, 50)
            }

            "xmark" -> {
                l(16.0, 18, 18, 82, 82)
                l(16.0, 82, 18, 18, 82)
            }

            "star" -> {
                star(50.0, 54.0, 46.0)
            }

            "plus" -> {
                l(16.0, 50, 10, 50, 90)
                l(16.0, 10, 50, 90, 50)
            }

            "multiply" -> {
                l(16.0, 18, 18, 82, 82)
                l(16.0, 82, 18, 18, 82)
            }

            "minus" -> {
                l(16.0, 10, 50, 90, 50)
            }

            "lightbulb" -> {
                f(ell(50, 38, 33, 33))
                f(box(36, 60, 28, 18, 4.0))
                l(8.0, 38, 84, 62, 84)
                l(8.0, 44, 94, 56, 94)
                cutLine(5.0, 36, 28, 48, 18)
            }

            "map" -> {
                solid(
                    6, 18, 34, 8, 66, 20,
                    94, 8, 94, 82, 66, 94,
                    34, 82, 6, 92
                )
                cutLine(5.0, 34, 8, 34, 82) // line
                cutLine(5.0, 66, 20, 66, 94) // line
            }

            "mic" -> {
                f(box(34, 2, 32, 56, 16.0)) // mic
                arc(30.0, 0.0, 180.0, 9.0, 50, 44) // stand
                l(9.0, 50, 76, 50, 94) // stand
                l(9.0, 32, 95, 68, 95) // base
            }

            "paintbrush" -> {
                l(17.0, 88, 10, 52, 50) // stick
                f(ell(36, 66, 20, 18)) // grip
                val c = Curve()
                c.move(Pt(20, 60))
                c.addQuadCurve(Pt(6, 94), Pt(22, 84))
                c.addQuadCurve(Pt(48, 80), Pt(38, 98))
                c.close()
                f(c)
            }

            "key" -> {
                f(ell(30, 30, 27, 27)) // head
                l(15.0, 46, 46, 88, 88) // stick
                l(12.0, 70, 70, 84, 56) // bits
                cut(ell(25, 25, 8, 8)) // hole
            }

            "book" -> {
                f(box(4, 16, 44, 68, 10.0))
                f(box(52, 16, 44, 68, 10.0))
                for (y in listOf(36, 54)) {
                    cutLine(5.0, 16, y, 36, y) // lines
                    cutLine(5.0, 64, y, 84, y) // lines
                }
            }

            "train.side.front.car", "tram" -> {
                f(box(18, 10, 64, 68, 16.0))
                cut(box(28, 22, 44, 24, 6.0)) // window
                cut(ell(34, 62, 6, 6))
                cut(ell(66, 62, 6, 6))
                l(9.0, 28, 82, 16, 98)
                l(9.0, 72, 82, 84, 98)
            }

            "clock" -> {
                f(ell(50, 50, 47, 47))
                cutLine(8.0, 50, 22, 50, 52, 70, 60)
            }

            "gearshape" -> {
                // Draws eight teeth, rotated in 45-degree steps about the centre. The disc drawn
                // next covers their inner ends, and the centre hole is cut last.
                for (i in 0..7) {
                    turned(45f * i) {
                        f(box(41, 2, 18, 30, 6.0)) // tooth
                    }
                }
                f(ell(50, 50, 37, 37))
                cut(ell(50, 50, 16, 16))
            }

            "moon" -> {
                f(ell(46, 54, 42, 42))
                cut(ell(66, 36, 36, 36))
            }

            "pencil" -> {
                solid(8, 92, 14, 68, 66, 16, 84, 34, 32, 86)
                l(14.0, 74, 10, 90, 26) // tip
                cutLine(4.0, 60, 22, 78, 40) // band
            }

            "bolt" -> {
                solid(
                    60, 4, 18, 56, 46,
                    56, 38, 96, 82, 40, 54, 40
                )
            }

            "fuelpump" -> {
                f(box(10, 6, 52, 88, 10.0)) // body
                cut(box(20, 18, 32, 24, 5.0)) // meter
                l(8.0,
                    62, 52, 74, 52,
                    74, 74, 80, 82, 88, 74, 88, 34, 74, 18
                )
            }

            "leaf" -> {
                val c = Curve()
                c.move(Pt(92, 10))
                c.addCurve(Pt(20, 72), Pt(40, 4), Pt(0, 30))
                c.addCurve(Pt(92, 10), Pt(60, 104), Pt(104, 60))
                c.close()
                f(c)
                l(9.0, 8, 92, 24, 72) // stem
                cutLine(5.0, 26, 70, 66, 36) // vein
            }

            "play" -> {
                solid(22, 10, 88, 50, 22, 90)
            }

            "pawprint" -> {
                f(ell(50, 67, 29, 22))
                for ((x, y) in listOf(
                    16 to 44, 37 to 22, 63 to 22, 84 to 44
                )) {
                    f(ell(x, y, 11, 15))
                }
            }

            "flag", "flag.checkered" -> {
                l(11.0, 18, 8, 18, 96) // pole
                val c = path(
                    arrayOf(
                        18, 10, 92, 10, 80,
                        34, 92, 58, 18, 58
                    ), true
                )
                f(c)
                if (name == "flag.checkered") {
                    // Walks a 4x2 grid of 15x21 cells and cuts a cell only when x+y is even. For
                    // example, i=5 gives x=1, y=1, so it cuts Rect(41,34,15,21). i=1 gives x=1,
                    // y=0, so that cell stays filled.
                    for (i in 0..<8) {
                        val x = i % 4
                        val y = i / 4
                        if ((x + y) % 2 == 0) {
                            cut(Curve(Rect(26 + x * 15, 13 + y * 21, 15, 21)))
                        }
                    }
                }
            }

            "cube" -> {
                solid(
                    50, 4, 92, 26, 92, 74,
                    50, 97, 8, 74, 8, 26
                )
                cutLine(5.0, 8, 26, 50, 50, 92, 26)
                cutLine(5.0, 50, 50, 50, 97)
            }

            "arrow.clockwise" -> spin(0.0, 292.0)
            "arrow.counterclockwise" -> flipped { spin(0.0, 292.0) }

            "arrow.up" -> arrowUp()
            "arrow.down" -> turned(180f) { arrowUp() }
            "arrow.right" -> turned(90f) { arrowUp() }

            "arrow.uturn.left" -> {
                // Unlike the `arc` helper, `addArc` here takes radians. The half circle around
                // (62,59) runs from the top at (62,36) to the bottom at (62,82), joining the upper
                // and lower straight runs.
                val c = path(arrayOf(18, 36, 62, 36))
                c.addArc(Pt(62, 59), 23.0, -PI / 2, PI / 2, true)
                c.addLine(Pt(36, 82))
                c.line(13.0, col)
                l(13.0,
                    38, 12,
                    14, 36,
                    38, 60 // arrowhead
                )
            }

            "arrow.2.squarepath" -> {
                // Two 130-degree arrowed arcs, half a turn apart, form the pair of arrows.
                spin(192.0, 322.0)
                spin(12.0, 142.0)
            }

            "arrow.left.and.right" -> {
                l(13.0, 10, 50, 90, 50) // axis
                l(13.0, 32, 26, 8, 50, 32, 74) // 1st arrowhead
                l(13.0, 68, 26, 92, 50, 68, 74) // 2nd arrowhead
            }

            "magnifyingglass" -> {
                arc(28.0, 0.0, 360.0, 13.0, 40, 40) // ring
                l(15.0, 63, 63, 90, 90) // handle
            }

            "text.bubble" -> {
                f(box(4, 8, 92, 66, 20.0))
                solid(
                    24, 70, 48, 70, 24, 92
                ) // tail
                cutLine(6.0, 24, 32, 76, 32) // line 1
                cutLine(6.0, 24, 50, 60, 50) // line 2
            }

            "delete.left" -> {
                solid(
                    36, 16, 92, 16, 92, 84,
                    36, 84, 8, 50
                )
                cutLine(9.0, 50, 36, 76, 64) // X
                cutLine(9.0, 76, 36, 50, 64) // X
            }

            "lock.open" -> lock(true)
            "lock" -> lock(false)
            "checkmark.seal" -> {
                f(ell(50, 50, 48, 48))
                cutLine(11.0, 28, 52, 44, 69, 73, 33)
            }

            "scalemass" -> {
                arc(13.0, 0.0, 360.0, 9.0, 50, 20) // ring
                solid(
                    26, 34, 74, 34,
                    90, 92, 10, 92
                )
            }

            "checkmark" -> l(16.0, 12, 54, 38, 82, 88, 18)
            "checkmark.circle" -> {
                f(ell(50, 50, 48, 48))
                cutLine(11.0, 28, 52, 44, 69, 73, 33)
            }

            "hand.tap" -> {
                // Unlike `turned`, this branch force-unwraps the canvas, so it throws when `G.c`
                // is null. The hand is scaled to 84% and shifted by (6,18) to leave room above it
                // for the tap waves.
                val canvas: Canvas = G.c!!
                canvas.save()
                canvas.translate(6f, 18f)
                canvas.scale(0.84f, 0.84f)
                hand()
                canvas.restore()
                arc(26.0, 190.0, 350.0, 7.0, 44, 26) // tap waves
            }

            "heart" -> {
                val c = Curve()
                c.move(Pt(50, 92))
                c.addCurve(Pt(50, 26), Pt(-18, 46), Pt(20, -18))
                c.addCurve(Pt(50, 92), Pt(80, -18), Pt(118, 46))
                c.close()
                f(c)
            }

            "trophy" -> {
                val c = Curve()
                c.move(Pt(26, 8))
                c.addLine(Pt(74, 8))
                c.addCurve(Pt(50, 64), Pt(76, 44), Pt(68, 62))
                c.addCurve(Pt(26, 8), Pt(32, 62), Pt(24, 44))
                c.close()
                f(c)
                arc(17.0, 90.0, 270.0, 8.0, 24, 30) // handle left
                arc(17.0, -90.0, 90.0, 8.0, 76, 30) // handle right
                l(11.0, 50, 60, 50, 84)
                f(box(26, 80, 48, 14, 6.0)) // base
            }

            "music.note" -> {
                f(ell(34, 80, 19, 15))
                l(10.0, 48, 80, 48, 12) // stem
                val c = Curve()
                c.move(Pt(46, 8))
                c.addQuadCurve(Pt(82, 48), Pt(84, 22))
                c.addQuadCurve(Pt(46, 32), Pt(72, 32))
                c.close()
                f(c) // flag
            }

            "equal" -> {
                l(14.0, 12, 34, 88, 34)
                l(14.0, 12, 66, 88, 66)
            }

            "person.2" -> {
                f(ell(70, 34, 15, 17)) // head
                // The back figure is filled first. The cuts then clear a margin slightly larger
                // than the front figure, and the front figure is filled inside that gap, which
                // leaves a visible outline between the two people.
                f(Curve(null, null, Rect(46, 56, 50, 34), 16.0)) // body
                cut(ell(34, 30, 23, 24))
                cut(box(-2, 52, 72, 50, 24.0))
                f(ell(34, 30, 18, 20)) // head
                f(box(4, 56, 60, 38, 18.0)) // body
            }

            "scissors" -> {
                arc(13.0, 0.0, 360.0, 9.0, 22, 26) // ring
                arc(13.0, 0.0, 360.0, 9.0, 22, 74) // ring
                l(10.0, 33, 34, 94, 76) // scissor 1
                l(10.0, 33, 66, 94, 24) // scissor 2
            }

            "plus.forwardslash.minus" -> {
                l(11.0, 10, 28, 46, 28)
                l(11.0, 28, 10, 28, 46)
                l(11.0, 24, 88, 78, 12)
                l(11.0, 56, 78, 92, 78)
            }

            else -> star(50.0, 54.0, 46.0)
        }
    }

}
