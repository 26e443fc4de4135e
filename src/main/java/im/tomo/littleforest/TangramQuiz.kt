/*
 * Runs a tangram puzzle where the player drags pieces from a tray onto a grid board and taps a
 * piece to turn it a quarter turn. Each piece keeps a working polygon in shape and a grid position
 * in put, which is null while the piece is in the tray or being held. Touches run began, then
 * moved, then ended or cancelled: began lifts the piece off the board, and ended either rotates it
 * (for a tap) or snaps it to a grid cell. A cell is accepted only if canPlace allows it, and
 * submitAfter is called once every piece has a position.
 */
package im.tomo.littleforest

import kotlin.math.PI

/// Move pieces onto the outline.
class TangramQuiz(q: Question, private val quest: TangramQuest) : QuizView(q) {
    /**
     * Each raw piece is passed through norm and then turned quest.turns[i] times. rotate replaces
     * these shapes, and drawing, sizing and canPlace all read them, so quest.turns needs an entry
     * for every piece.
     */
    private var shape: MutableList<List<List<Int>>> =
        quest.puzzle.pieces.enumerated().map { (i, raw) ->
            var s = TangramPuzzle.norm(raw)
            repeat(quest.turns[i]) { s = TangramPuzzle.turn(s) }
            s
        }.toMutableList()
    /**
     * This holds the grid column and row of each piece's top-left corner on the board, or null
     * when the piece is not placed.
     */
    private var put: MutableList<Pair<Int, Int>?> =
        MutableList(quest.puzzle.pieces.size) { null }
    private var views: MutableList<DrawView> = mutableListOf()
    /**
     * This is the index of the held piece. dragging becomes true only after the finger moves 8
     * points, so a touch released before that counts as a tap.
     */
    private var drag: Int? = null
    private var dragging = false
    /**
     * This is the offset from the touch point to the piece center, so the piece does not jump
     * under the finger.
     */
    private var grab = Pt.zero
    private var from = Pt.zero
    /**
     * rotate also reads this to tell whether the tapped piece was on the board.
     */
    private var wasPutPos: Pair<Int, Int>? = null  // position to revert to on cancel
    private var hint: Int? = null
    private var board = Rect.zero
    private lateinit var tray: Grid
    private val target: Set<TangramPuzzle.Cell> = cp(quest.puzzle.target)

    init {
        for (i in shape.indices) {
            val v = DrawView { r ->
                val s = r.width / shape[i].maxOf { it[0] }.toDouble()
                val path = poly(shape[i].map { (it[0] * s) to (it[1] * s) })
                JigsawQuiz.cols[i % 7].setFill()
                path.fill()
                // Clipping to the path before the 7-point stroke keeps only the inner half of the
                // outline visible.
                path.addClip()
                C.ink.setStroke()
                path.lineWidth = 7.0
                path.stroke()
            }
            addSubview(v)
            views.append(v)
        }
    }

    private val grid: Grid
        get() = Grid(board, quest.puzzle.w, quest.puzzle.h, 110.0)

    /**
     * The size is the largest coordinate times the grid cell. For example, max x 2 and max y 1
     * with a 100-point cell give 200 by 100.
     */
    private fun size(i: Int): Size {
        val u = grid.cell
        return Size(shape[i].maxOf { it[0] }.toDouble() * u,
            shape[i].maxOf { it[1] }.toDouble() * u)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val n = views.size
        val ph = split(bounds.width * 0.40, bounds.height * if (n > 4) 0.44 else 0.36)
        board = ph.first.insetBy(30.0, 30.0)
        // For example, a narrow layout with 5 pieces uses 4 columns and (5+3)/4 = 2 rows.
        val cols = if (wide) { if (n > 4) 3 else 2 } else { if (n <= 4) n else 4 }
        tray = Grid(ph.second, cols, (n + cols - 1) / cols, 210.0)
        for (i in views.indices) {
            // The held piece is skipped so a relayout during a drag does not snap it away from the
            // finger.
            if (drag != i) home(i)
        }
    }

    private fun home(i: Int) {
        val v = views[i]
        val g = grid
        val sz = size(i)
        // The transform is reset before bounds and center are set, so a tray scale or a rotation
        // does not distort the placement.
        v.transform = Xf.identity
        if (v.bounds.size != sz) {
            v.bounds = Rect(Pt.zero, sz)
            v.setNeedsDisplay()
        }
        val p = put[i]
        if (p != null) {
            v.center = Pt(g.o.x + p.first * g.cell + sz.width / 2,
                g.o.y + p.second * g.cell + sz.height / 2)
        } else {
            // The piece shrinks so its longer side fits the tray cell less 16 points, with the
            // scale capped at 0.8. For example, a 300-point piece in a 210-point cell gets
            // min(0.8, 194/300), about 0.65.
            val s = min(0.8, (tray.cell - 16) / max(sz.width, sz.height))
            v.transform = Xf.scale(s, s)
            v.center = tray.rect(i).mid
        }
    }

    override fun began(p: Pt) {
        val g = grid
        // topmost first
        val order = subviews.rev().mapNotNull { views.indexOf(it).takeIf { idx -> idx >= 0 } }
        // A tray piece is hit anywhere in its tray slot. A placed piece is hit only where the
        // touch, converted to grid units relative to its frame, lies inside its shape.
        val hit = order.firstOrNull { i ->
            if (put[i] == null) tray.rect(i).contains(p)
            else {
                val f = views[i].frame
                TangramPuzzle.inside(shape[i], (p.x - f.minX) / g.cell, (p.y - f.minY) / g.cell)
            }
        } ?: return
        drag = hit
        dragging = false
        wasPutPos = put[hit]
        // Clearing put here lets canPlace ignore this piece's own old cells during the drag.
        put[hit] = null
        bringSubviewToFront(views[hit])
        from = p
        hint = null
        redraw()
        grab = Pt(views[hit].center.x - p.x, views[hit].center.y - p.y)
    }

    override fun moved(p: Pt) {
        val d = drag ?: return
        if (!dragging) {
            // Movement under 8 points is still treated as a tap.
            if (hypot(p.x - from.x, p.y - from.y) < 8) return
            dragging = true
            UIView.animate(if (UIAccessibility.isReduceMotionEnabled) 0.0 else 0.12) { views[d].transform = Xf.identity }
        }
        views[d].center = Pt(p.x + grab.x, p.y + grab.y)
    }

    private fun canPlace(i: Int, x: Int, y: Int): Boolean {
        // Cells are legal only if all of them lie in target and none overlap another placed piece.
        // The held piece has put null, so it never blocks itself.
        val cells = TangramPuzzle.cells(TangramPuzzle.move(shape[i], x, y))
        val occupied = mutableSetOf<TangramPuzzle.Cell>()
        for (idx in put.indices) {
            val pp = put[idx] ?: continue
            occupied.formUnion(TangramPuzzle.cells(TangramPuzzle.move(shape[idx], pp.first, pp.second)))
        }
        return cells.isSubset(target) && cells.isDisjoint(occupied)
    }

    private val settleDur get() = if (UIAccessibility.isReduceMotionEnabled) 0.0 else 0.2

    private fun rotate(i: Int) {
        val v = views[i]
        val c = v.center
        val t = v.transform
        shape[i] = TangramPuzzle.turn(shape[i])
        if (wasPutPos != null) {
            // Keep a placed piece on the board: try the grid cells around its old center,
            // then its previous slot; if none fits it goes back to the tray.
            val sz = size(i)
            val g = grid
            // The old top-left is computed with the turned shape's size, because a rotation swaps
            // width and height around the same center. The anchors are tried in order: the nearest
            // cell, then the four floor and ceil corners, then the previous slot. If none fits,
            // put is null and the piece returns to the tray.
            val ox = (c.x - sz.width / 2 - g.o.x) / g.cell
            val oy = (c.y - sz.height / 2 - g.o.y) / g.cell
            val anchors = mutableListOf(
                ox.rounded().toInt() to oy.rounded().toInt(),
                floor(ox).toInt() to floor(oy).toInt(),
                floor(ox).toInt() to ceil(oy).toInt(),
                ceil(ox).toInt() to floor(oy).toInt(),
                ceil(ox).toInt() to ceil(oy).toInt(),
                wasPutPos!!.first to wasPutPos!!.second,
            )
            put[i] = anchors.firstOrNull { canPlace(i, it.first, it.second) }
        }
        Sfx.play(Sfx.Sound.tap)
        // home sets the final layout. The view is then put back at its old center with a transform
        // turned by minus 90 degrees and animated forward, so the piece appears to spin into
        // place.
        home(i)
        v.setNeedsDisplay()
        if (settleDur > 0) {
            val c2 = v.center
            val t2 = v.transform
            v.center = c
            v.transform = t.rotated(-PI / 2)
            UIView.animate(settleDur) {
                v.transform = t2
                v.center = c2
            }
        }
    }

    override fun ended(p: Pt) {
        val d = drag ?: return
        // moved runs first so the release point is included in the drop position.
        moved(p)
        drag = null
        if (!dragging) { rotate(d); return }
        val g = grid
        val sz = size(d)
        // The drop snaps to the nearest cell; for example, a top-left corner 2.4 cells right gives
        // x = 2. If canPlace fails, put stays null from began and home sends the piece to the
        // tray.
        val x = ((views[d].center.x - sz.width / 2 - g.o.x) / g.cell).rounded().toInt()
        val y = ((views[d].center.y - sz.height / 2 - g.o.y) / g.cell).rounded().toInt()
        if (canPlace(d, x, y)) put[d] = x to y
        // Feedback only when the piece landed on the board.
        UIView.animate(settleDur, completion = { done ->
            if (done && isAttachedToWindow && put[d] != null) {
                Buzz().impactOccurred()
                Sfx.play(Sfx.Sound.place)
            }
        }) { home(d) }
        if (!put.contains(null)) submitAfter(true, settleDur)
    }

    override fun cancelled() {
        val d = drag ?: return
        drag = null
        // Unlike ended, a cancel always restores the position the piece had before the touch.
        put[d] = wasPutPos
        UIView.animate(settleDur) { home(d) }
    }

    override fun nudge() {
        // The hint is null when every piece is placed.
        hint = put.indexOfFirst { it == null }.takeIf { it >= 0 }
        redraw()
    }

    override fun paint(r: Rect) {
        val g = grid
        panel(tray.frame.insetBy(-4.0, -4.0), Color(0xFFFFFF, 0.6), 30.0, 0.0)
        panel(g.frame.insetBy(-26.0, -26.0), C.cream, 36.0)
        // The outline uses the raw quest pieces, not the turned shapes.
        val shapes = quest.puzzle.pieces.map { piece ->
            poly(piece.map { (g.o.x + it[0] * g.cell) to (g.o.y + it[1] * g.cell) })
        }
        for (s in shapes) {
            C.ink.setStroke()
            s.lineWidth = 8.0
            s.stroke()
        }
        // Filling after all the 8-point strokes covers the inner edges where pieces meet, so only
        // the outer contour stays dark.
        for (s in shapes) {
            Color(0xB9AFA0).setFill()
            s.fill()
            Color(0xB9AFA0).setStroke()
            s.lineWidth = 2.0
            s.stroke()
        }
        if (quest.lines) {
            for (s in shapes) {
                Color(0xFFFFFF, 0.9).setStroke()
                s.lineWidth = 3.0
                s.setLineDash(mutableListOf(9.0, 7.0), 2, 0.0)
                s.stroke()
            }
        }
        // This tints the outline slot of the first unplaced piece in that piece's color.
        hint?.let { i ->
            val s = shapes[i]
            JigsawQuiz.cols[i % 7].withAlphaComponent(0.55).setFill()
            s.fill()
        }
    }
}
