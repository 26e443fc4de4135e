/*
 * Draws the game's sprites into the current canvas, G.c, using Curve shapes, ellipses
 * and polygons finished with toon or line. Grid sprites (mushroom, train, bug) draw through fit,
 * which saves the context, maps a 100x100 authoring grid onto the target rect, runs the drawing
 * lambda and then restores the context. Rect-based pieces (loco2, ground, panel, board) work out
 * their coordinates directly from the rect they are given. train reuses loco inside its own nested
 * translate and scale, and bug hands the face to bugHead. Clipped decoration in panel and board
 * sits between saveGState and restoreGState so the clip never reaches later drawing.
 */
package im.tomo.littleforest

/** Hand-drawn sprites drawn with the Curve/ell helpers. */
object Art {
    /** Side-view engine built from rounded blocks, a headlamp bead and three wheels. */
    fun loco2(r: Rect) {
        val w = r.width
        val h = r.height
        val x = r.minX
        val y = r.minY
        // Turns fractions of r into an absolute rect: with w = 200, fx = 0.14 starts 28 points in
        // from r.minX and the stroke is 16 wide. Because it is a local function, it reads x, y, w
        // and h from loco2.
        fun part(fx: Double, fy: Double, fw: Double, fh: Double, color: Color) {
            Curve(roundedRect = Rect(x + w * fx, y + h * fy, w * fw, h * fh), cornerRadius = 0.08 * w)
                .toon(color, 4.0)
        }
        // Parts are painted in call order, so later ones cover earlier ones; the window comes
        // after the blue block so that it shows on top of it.
        part(0.14, 0.12, 0.14, 0.40, Color(0x6B6F80))
        part(0.05, 0.38, 0.55, 0.42, C.red)
        part(0.52, 0.06, 0.42, 0.74, C.blue)
        part(0.60, 0.16, 0.26, 0.24, Color(0xD8F3FF))
        ell(x + w * 0.10, y + h * 0.55, 7.0, 7.0).toon(C.yellow, 3.0)
        for (fx in mutableListOf(0.22, 0.50, 0.78)) {
            // Wheels keep a fixed size of 14 and sit 12 above r.maxY, so unlike the body they do
            // not scale with r.
            ell(x + w * fx, r.maxY - 12, 14.0, 14.0).toon(Color(0x59606F), 4.0)
        }
    }

    /**
     * A soft mound of lightened [c] behind the pad. Returns the pad
     * rectangle that sits on its crest.
     */
    fun ground(r: Rect, c: Color): Rect {
        // A broad, shallow bump so the pad on top stays visible.
        ell(r.midX, r.maxY + r.height * 0.10, r.width * 0.95, r.height * 0.48)
            .toon(c.mix(Color.white, 0.45), 0.0)
        // The pad is inset by 2 and 6, then moved down by 4% of r.height, which is 4 points for a
        // 100-point rect, so it rests on the mound drawn above.
        return r.insetBy(2.0, 6.0).offsetBy(0.0, r.height * 0.04)
    }

    /**
     * Scale-to-fit helper: draw a sprite authored on a 100x100 grid, centred
     * in, and scaled (preserving aspect) to fill the region `r`.
     */
    fun fit(r: Rect, body: () -> Unit) {
        // With no current context it returns before body runs, so nothing at all is drawn.
        val c = UIGraphicsGetCurrentContext() ?: return
        // Dividing by 106 rather than 100 leaves a small margin. For a 212x300 rect s is 2, so the
        // grid covers 200 points, and the translate puts grid point (50,50) at the rect's centre.
        val s = min(r.width, r.height) / 106.0
        // The saved state must be restored after body, or the translate and scale would carry over
        // to everything drawn later.
        c.saveGState()
        c.translateBy(r.midX - 50 * s, r.midY - 50 * s)
        c.scaleBy(s, s)
        body()
        c.restoreGState()
    }

    /** 100x100-grid mushroom sprite. */
    fun mushroom(r: Rect) {
        fit(r) {
            Curve().apply {
                move(Pt(32, 50))
                addCurve(Pt(24, 94), Pt(32, 70), Pt(24, 80))
                addLine(Pt(76, 94))
                addCurve(Pt(68, 50), Pt(76, 80), Pt(68, 70))
                close()
            }.toon(C.cream)
            Curve().apply {
                move(Pt(5, 56))
                // Both control points sit at y = -12, above the grid, which pulls the cap's dome
                // up toward the top edge.
                addCurve(Pt(95, 56), Pt(8, -12), Pt(92, -12))
                addQuadCurve(Pt(5, 56), Pt(50, 72))
                close()
            }.toon(C.red)
            for ((px, py, s) in mutableListOf(
                Triple(28.0, 36.0, 7.0), Triple(52.0, 22.0, 9.0),
                Triple(74.0, 40.0, 7.0), Triple(50.0, 48.0, 5.0),
            )) {
                // The spots are drawn after the cap so they sit on top of the red.
                ell(px, py, s, s * 0.9).toon(Color.white, 0.0)
            }
            Curve().apply {
                move(Pt(41, 94))
                addLine(Pt(41, 80))
                // The arc of radius 9 about (50,80) runs from x = 41 to x = 59 and joins the two
                // vertical sides, giving the door its rounded top.
                addArc(Pt(50, 80), 9.0, kotlin.math.PI, 0.0, true)
                addLine(Pt(59, 94))
                close()
            }.toon(C.wood)
            ell(56.0, 86.0, 1.5, 1.5).toon(C.ink, 0.0)
            // Two round badges at the base, marked "?" and "!".
            for ((px, mark) in mutableListOf(26.0 to "?", 74.0 to "!")) {
                ell(px, 86.0, 10.0, 10.0).toon(C.yellow)
                drawText(mark, Pt(px, 86.0), 16.0)
            }
        }
    }

    /**
     * A small engine in body colour [c], drawn as rounded blocks with a
     * headlamp bead on the front edge.
     */
    fun loco(c: Color) {
        // chimney
        Curve(roundedRect = Rect(60, 8, 14, 26), cornerRadius = 3.0).toon(Color(0x6B6F80), 4.0)
        // front block
        Curve(roundedRect = Rect(40, 30, 54, 44), cornerRadius = 16.0).toon(c, 4.0)
        // cab, slightly darker
        Curve(roundedRect = Rect(6, 10, 42, 64), cornerRadius = 8.0).toon(c.mix(Color.black, 0.10), 4.0)
        // cab window
        Curve(roundedRect = Rect(14, 18, 26, 24), cornerRadius = 6.0).toon(Color(0xD8F3FF), 4.0)
        // tiny headlamp bead on the front edge
        ell(88.0, 48.0, 6.0, 6.0).toon(C.yellow, 3.0)
    }

    /**
     * A side-profile train on a 100x100 grid: two wagons, a scaled-down
     * engine, smoke puffs and a track line.
     */
    fun train(r: Rect) {
        fit(r) {
            // return@fit leaves only the lambda, so fit still restores the graphics state.
            val c = UIGraphicsGetCurrentContext() ?: return@fit
            val big = 5.0   // corner size of the wagon blocks
            val lw = 2.2    // wheel stroke
            val base = 79.0 // wheel centre row (grid units)

            // two wagons (drawn first so the engine sits in front of them)
            for ((i, col) in mutableListOf(C.yellow, C.blue).enumerated()) {
                val cx = i.d * 27.0 + 1.0
                Curve(roundedRect = Rect(cx, 52.0, 25.0, 24.0), cornerRadius = big).toon(col)
                for (wx in mutableListOf(6.0, 19.0)) {
                    ell(cx + wx, base, 5.0, 5.0).toon(Color(0x6B6F80), lw)
                }
            }

            // engine, drawn by loco() in its own frame and scaled down
            c.saveGState()
            // loco's grid is shrunk to about half and shifted, so its front block (x 40 to 94)
            // lands at about 72 to 96.3 in train's grid.
            c.translateBy(54.0, 41.0)
            c.scaleBy(0.45, 0.47)
            loco(C.green)
            // The state is restored before the engine wheels, so they are drawn in plain grid
            // units on the shared base row rather than inside loco's scaled frame.
            c.restoreGState()
            for (wx in mutableListOf(62.0, 76.0, 90.0)) {
                ell(wx, base, 6.0, 6.0).toon(Color(0x6B6F80), lw)
            }

            // smoke puffs
            for ((sx, sy, size) in mutableListOf(
                Triple(84.0, 34.0, 6.0),
                Triple(74.0, 22.0, 8.0),
                Triple(58.0, 14.0, 10.0),
            )) {
                ell(sx, sy, size, size * 0.85).toon(Color.white, 2.0)
            }

            // track
            Curve().apply {
                // The track at y = 87 lies below the wheel row at 79.
                move(Pt(0, 87)); addLine(Pt(100, 87))
            }.line(4.0)
        }
    }

    /** A leaf with spots and the bug face on top, authored on a 100x100 grid. */
    fun bug(r: Rect) {
        fit(r) {
            // leaf
            Curve().apply {
                move(Pt(2, 84)); addQuadCurve(Pt(98, 84), Pt(50, 60))
                addQuadCurve(Pt(2, 84), Pt(50, 106))
            }.toon(Color(0x4FAE4A))
            // four spots in alternating colours
            for ((i, s) in mutableListOf(14.0 to 70.0, 29.0 to 62.0, 45.0 to 68.0, 60.0 to 60.0).enumerated()) {
                // i % 2 alternates the colours: the first and third spots are yellow, the second
                // and fourth pink.
                ell(s.first, s.second, 13.0, 13.0).toon(mutableListOf(C.yellow, C.pink)[i % 2])
            }
            // The head is drawn last so it covers the leaf.
            bugHead(76.0, 46.0, 21.0)
        }
    }

    /**
     * The bug face: antennae with red tips, a round body, two eyes with
     * highlights, pink cheeks and a smile.
     */
    fun bugHead(x: Double, y: Double, d: Double) {
        val body = Color(0x8FD45A)
        for (dir in mutableListOf(-1.0, 1.0)) {
            Curve().apply {
                move(Pt(x + dir * 0.35 * d, y - 0.8 * d))
                // The antenna curve ends exactly where the red tip is drawn (0.65d out, 1.5d up);
                // with d = 21 that is 13.65 across and 31.5 above y.
                addQuadCurve(Pt(x + dir * 0.65 * d, y - 1.5 * d), Pt(x + dir * 0.3 * d, y - 1.3 * d))
                line(d * 0.12)
                ell(x + dir * 0.65 * d, y - 1.5 * d, d * 0.17, d * 0.17)
                    .toon(C.red, 0.08 * d)
            }
        }
        // The body comes after the antennae so it hides where they start.
        ell(x, y, d, d).toon(body, 0.13 * d)
        for (dir in mutableListOf(-1.0, 1.0)) {
            val ex = x + dir * 0.36 * d
            ell(ex, y - d * 0.12, d * 0.17, d * 0.22).toon(Color(0x3A241A), 0.0)
            // The highlight is nudged up and toward the centre side of each eye.
            ell(ex - d * 0.04, y - d * 0.20, d * 0.07, d * 0.07).toon(Color.white, 0.0)
            ell(x + dir * 0.6 * d, y + d * 0.28, d * 0.15, d * 0.10).toon(C.pink, 0.0)
        }
        Curve().apply {
            move(Pt(x - d * 0.25, y + d * 0.30))
            addQuadCurve(Pt(x + d * 0.25, y + d * 0.30), Pt(x, y + d * 0.62))
            line(d * 0.10)
        }
    }

    /** A rounded panel coloured by the current world state, with faint diagonal stripes. */
    fun panel(r: Rect) {
        // The list has five entries, so World.now.rawValue must be between 0 and 4 or the lookup
        // throws.
        val body = mutableListOf(
            Color(0x2F7562), Color(0x3D5DB8), Color(0xA04F33), Color(0x8C4B66), Color(0x5B4799),
        )[World.now.rawValue]
        val rr = r.insetBy(4.0, 4.0)
        // The shadow uses the full height while the body is 8 shorter, which leaves a dark strip
        // showing along the bottom.
        Curve(roundedRect = rr, cornerRadius = 30.0).toon(body.mix(Color.black, 0.4), 4.0)
        val bodyRect = Rect(rr.minX, rr.minY, rr.width, rr.height - 8)
        val band = Curve(roundedRect = bodyRect, cornerRadius = 30.0)
        band.toon(body, 4.0)
        val c = UIGraphicsGetCurrentContext() ?: return
        c.saveGState()
        band.addClip()
        repeat(5) { i ->
            val x = rr.minX + rr.width * (0.45 + i * 0.14)
            poly(mutableListOf(x to rr.minY, (x + 46) to rr.minY, (x - 70) to rr.maxY, (x - 116) to rr.maxY))
                .toon(Color(0xFFFFFF, 0.06), 0.0)
        }
        // Restoring here removes the clip before the outline is stroked, so the stroke is not cut
        // in half by the band's edge.
        c.restoreGState()
        band.line(4.0)
    }

    /**
     * Rounded board panel in [c] with a darker drop shadow, two grain lines
     * and four rivets.
     */
    fun board(r: Rect, c: Color = C.wood) {
        val pad = 4.0
        val rr = r.insetBy(pad, pad)
        // The shadow is shifted 3 points down so it shows below the body.
        Curve(roundedRect = rr.offsetBy(0.0, 3.0), cornerRadius = 30.0).toon(c.mix(Color.black, 0.25), 5.0)
        val bodyRect = Rect(rr.minX, rr.minY, rr.width, rr.height - 8)
        val panel = Curve(roundedRect = bodyRect, cornerRadius = 30.0)
        panel.toon(c, 5.0)
        val ctx = UIGraphicsGetCurrentContext() ?: return
        ctx.saveGState()
        panel.addClip()
        // grain lines
        for (f in mutableListOf(0.33, 0.66)) {
            val y = bodyRect.minY + bodyRect.height * f
            Curve().apply {
                move(Pt(rr.minX, y))
                // Control points 80 either side of the middle and 8 up or down bend each grain
                // line into a gentle S.
                addCurve(Pt(rr.maxX, y), Pt(rr.midX - 80, y - 8), Pt(rr.midX + 80, y + 8))
            }.line(3.0, c.mix(Color.black, 0.13))
        }
        ctx.restoreGState()
        panel.line(5.0)
        // rivets at the four corners
        for ((dx, dy) in mutableListOf(22.0 to 22.0, -22.0 to 22.0, 22.0 to -22.0, -22.0 to -22.0)) {
            // A positive offset counts in from the min edge and a negative one in from the max
            // edge, so (22,22) lands near the top-left corner and (-22,-22) near the bottom-right.
            val cx = (if (dx > 0) bodyRect.minX else bodyRect.maxX) + dx
            val cy = (if (dy > 0) bodyRect.minY else bodyRect.maxY) + dy
            ell(cx, cy, 5.0, 5.0).toon(c.mix(Color.black, 0.35), 0.0)
        }
    }
}
