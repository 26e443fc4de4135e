/*
 * Runs a three-column block-moving puzzle. The player picks up the top block of one column and
 * puts it on another, within a move limit, until the columns equal the goal drawn in the other
 * panel. Touch handlers set held, press, fingerX and destination. transfer and lift then hand
 * control to a FrameLink, whose tick animates a floating copy in dragView. land finally edits
 * stacks, counts the move and submits. Whenever a hold ends, clearMotion must run, because it
 * resets all of that shared state together.
 */
package im.tomo.littleforest

import kotlin.math.PI

/**
 * Move blocks to match the goal.
 * A held block follows the finger horizontally.
 */
class StackQuiz(q: Question, private val puzzle: StackPuzzle) : QuizView(q) {
    private var stacks = puzzle.start.cp()
    private var left = puzzle.limit
    private val totalBlocks = puzzle.start.joined().count
    /**
     * Index of the column whose top block is picked up, or null when nothing is held.
     */
    private var held: Int? = null
    private var press: Pt? = null
    /**
     * Column the held block is being sent to. While it is set, began ignores new touches until
     * land or clearMotion clears it.
     */
    private var destination: Int? = null

    private var elapsed = 0.0
    private var carryX = 0.0
    /**
     * Finger position as a 0 to 1 fraction of the play field width. It stays null until the press
     * moves more than 16 points, which is how a tap is told apart from a drag.
     */
    private var fingerX: Double? = null

    private val dragView = DrawView()
    private var link: FrameLink? = null
    private val again by lazy {
        JellyButton(
            tr("重来", "Restart"), color = Color(0xD8CBB8), size = 26.0, textColor = C.ink
        ) { restart() }
    }

    init {
        dragView.isHidden = true
        addSubview(dragView)
        addSubview(again)
    }

    override fun showSolved() {
        again.isHidden = true
        clearMotion()
    }

    override fun detached() = clearMotion()

    override fun pause() {
        // A half-finished hold is dropped here. A block already on its way keeps its destination
        // and carries on when the link is unpaused.
        if (destination == null) clearMotion()
        link?.isPaused = true
    }

    override fun resume() {
        link?.isPaused = false
    }

    /**
     * Stops the animation and resets every piece of hold state, including the squash transform
     * left over from the landing wobble.
     */
    private fun clearMotion() {
        link?.invalidate()
        link = null
        held = null
        press = null
        destination = null
        fingerX = null
        dragView.isHidden = true
        dragView.transform = Xf.identity
        redraw()
    }

    private fun restart() {
        if (solved) return
        cancelPending()
        clearMotion()
        stacks = puzzle.start.cp()
        left = puzzle.limit
        redraw()
    }

    /**
     * Wide layouts put the goal and play panels side by side. Otherwise the goal sits in the top
     * third and the play area sits beneath it, above the restart button.
     */
    private val topPanel: Rect
        get() = if (wide) Rect(0.0, 20.0, bounds.width * 0.34, bounds.height - 130.0)
        else Rect(bounds.width * 0.2, 4.0, bounds.width * 0.6, bounds.height * 0.32)

    private val playPanel: Rect
        get() = if (wide) Rect(bounds.width * 0.38, 8.0, bounds.width * 0.62, bounds.height - 16.0)
        else Rect(0.0, bounds.height * 0.34, bounds.width, bounds.height * 0.66 - 100.0)

    override fun layoutSubviews() {
        super.layoutSubviews()
        again.frame = if (wide) {
            Rect(topPanel.midX - 90.0, bounds.height - 92.0, 180.0, 84.0)
        } else {
            Rect(bounds.midX - 90.0, bounds.height - 88.0, 180.0, 84.0)
        }
        // dragView needs resizing only while a block is floating, so that it keeps matching the
        // block size after the bounds change.
        if (link != null) {
            val f = playField
            val m = metrics(f)
            dragView.bounds = Rect(0.0, 0.0, m.blockWidth + 8.0, m.barHeight + 8.0)
        }
    }
    private val playField: Rect get() {
        val p = playPanel
        return Rect(p.minX + 14.0, p.minY + 36.0, p.width - 28.0, p.height - 46.0)
    }

    /**
     * Splits playPanel into thirds by x and clamps the result to 2. For example, a panel at x 0
     * with width 300 and a touch at x 250 gives 2.5, so column 2. Touches outside the panel give
     * null.
     */
    private fun col(q: Pt): Int? =
        if (playPanel.contains(q)) min(2, ((q.x - playPanel.minX) / (playPanel.width / 3.0)).toInt()) else null

    private class Metrics(
        val cellWidth: Double,
        val barHeight: Double,
        val blockWidth: Double,
        val base: Double
    )

    private fun metrics(r: Rect): Metrics {
        val cellWidth = r.width / 3.0
        /**
         * Bars shrink so that a column holding every block, plus one spare bar, fits the height.
         * For example, a 300 by 400 field with 6 blocks gives cellWidth 100, barHeight min(46,
         * 340/7 ≈ 48.6) = 46 and blockWidth min(72, 101.2) = 72.
         */
        val barHeight = min(cellWidth * 0.46, (r.height - 60.0) / (totalBlocks + 1).d)
        val blockWidth = min(cellWidth * 0.72, barHeight * 2.2)
        val base = r.maxY - 26.0
        return Metrics(cellWidth, barHeight, blockWidth, base)
    }

    override fun began(q: Pt) {
        // No new picks are taken while a block is in flight, after solving, or with no moves left.
        if (solved || left <= 0 || destination != null) return
        val c = col(q) ?: return
        val current = held
        if (current != null) {
            // Tapping the held column again puts the block back down. Tapping another column sends
            // the block there.
            if (current == c) clearMotion() else transfer(c)
        } else if (!stacks[c].isEmpty) {
            held = c
            press = q
            redraw()
        }
    }

    override fun moved(q: Pt) {
        val p = press ?: return
        // Jitter under 16 points doesn't start a drag, but once a drag has started, every move
        // updates the finger position.
        if (hypot(q.x - p.x, q.y - p.y) <= 16.0 && fingerX == null) return
        val f = playField
        fingerX = min(1.0, max(0.0, (q.x - f.minX) / f.width))
        lift()
    }

    override fun ended(q: Pt) {
        val current = held ?: return
        val p = press ?: return
        press = null
        // Releasing outside the panel counts as the source column, so the block returns home.
        val c = col(q) ?: current
        // A plain tap on the picked column leaves the block held, waiting for a second tap. A
        // drag, or a release over another column, sends the block.
        if (c != current || fingerX != null || hypot(q.x - p.x, q.y - p.y) > 16.0) transfer(c)
    }

    override fun cancelled() {
        if (destination != null) return
        val current = held ?: return
        // With no animation running, the hold is simply dropped. With one running, the floating
        // block is flown back to its own column.
        if (link == null) clearMotion() else {
            press = null
            transfer(current)
        }
    }

    private fun transfer(c: Int) {
        destination = c
        // Without motion, the move happens at once, with the same buzz and sound that the
        // animation plays on impact.
        if (canAnimateMotion) lift() else {
            Buzz().impactOccurred()
            Sfx.play(Sfx.Sound.place)
            land()
        }
    }

    private fun lift() {
        // If a lift is already running, tick picks up the new destination on its next frame.
        if (link != null || !canAnimateMotion) return
        val c = held ?: return
        val value = stacks[c].lastOrNull() ?: return
        elapsed = 0.0
        carryX = (c.d + 0.5) / 3.0
        val f = playField
        val m = metrics(f)
        dragView.onDraw = { r -> drawJelly(value, r.insetBy(4.0, 4.0)) }
        dragView.bounds = Rect(0.0, 0.0, m.blockWidth + 8.0, m.barHeight + 8.0)
        dragView.isHidden = false
        val l = FrameLink { tick(it) }
        link = l
        l.start()
        redraw()
        tick(l)
    }

    private fun tick(l: FrameLink) {
        val c = held ?: return
        val dt = l.dt
        elapsed += dt
        val f = playField
        val m = metrics(f)
        // Matches where draw puts the held top block: its centre sits count − 0.5 bars up, raised
        // by a further 0.3 bar.
        val sourceY = m.base - m.barHeight * (stacks[c].count.d - 0.2)
        // The floating height clears a full column's glass, which is totalBlocks bars plus 14
        // tall.
        var restingY = m.base - m.barHeight * totalBlocks.d - 14.0 - m.barHeight / 2.0 - 6.0
        val d = destination
        val handX = fingerX
        // Horizontal position shown this frame; only finger dragging moves the stored carryX.
        var shownX = carryX
        when {
            // The lift phase runs first even when a destination is already set. It eases from the
            // source height to the floating height over 0.16 s.
            elapsed < 0.16 -> {
                val r = 1.0 - elapsed / 0.16
                restingY += (sourceY - restingY) * r * r
            }
            d == null -> if (handX != null) {
                // Pinning elapsed at 0.16 makes the flight phase time itself from the moment a
                // destination is chosen.
                elapsed = 0.16
                val inset = m.blockWidth * 0.5 / f.width
                val goal = min(1.0 - inset, max(inset, handX))
                // Eases toward the finger, clamped so the block stays inside the field. At dt =
                // 1/60, it covers about 47% of the gap each frame.
                carryX += (goal - carryX) * min(1.0, dt * 28.0)
                shownX = carryX
            }
            else -> {
                val goalX = (d.d + 0.5) / 3.0
                val t = min(1.0, (elapsed - 0.16) / 0.16)
                // Smoothstep from the stored carryX, which isn't updated here, so every frame
                // interpolates from the same starting point.
                shownX += (goalX - shownX) * t * t * (3.0 - 2.0 * t)
                // When the block returns to its own column, it is still counted in that stack, so
                // one is subtracted.
                val landingCount = stacks[d].count - if (c == d) 1 else 0
                val targetY = m.base - m.barHeight * (landingCount.d + 0.5)
                val distance = (targetY - restingY) / f.height
                // Fall time grows with the square root of the drop, measured as a fraction of
                // field height. A quarter-height drop takes 0.12 s.
                val fall = sqrt(distance) * 0.24
                val afterFall = elapsed - 0.16 - 0.16 - fall
                if (afterFall >= 0.0) {
                    // Only the first frame past the fall plays the impact.
                    if (afterFall < dt) {
                        Buzz().impactOccurred()
                        Sfx.play(Sfx.Sound.place)
                    }
                    val r = afterFall / 0.14
                    if (r >= 1.0) {
                        land()
                        return
                    }
                    // A 0.14 s squash that fades out. Shifting down by half the squash keeps the
                    // block's bottom edge on the stack.
                    val wobble = sin(PI * r * 2.0) * 0.12 * (1.0 - r)
                    dragView.transform = Xf.scale(1.0 + 0.55 * wobble, 1.0 - wobble)
                    restingY = targetY + m.barHeight * wobble / 2.0
                } else {
                    val r = max(0.0, elapsed - 0.16 - 0.16) / fall
                    restingY += (targetY - restingY) * r * r
                }
            }
        }
        dragView.center = Pt(f.minX + shownX * f.width, restingY)
    }

    private fun land() {
        val c = held ?: return
        val d = destination ?: return
        clearMotion()
        // c and d are read before clearMotion wipes them. A return to the source column ends here
        // without spending a move.
        if (c == d) return
        val block = stacks[c].popEnd()
        stacks[d].append(block)
        left -= 1
        // Compares the columns with the goal. Running out of moves reports failure and restarts
        // after 0.8 s.
        if (stacks == puzzle.goal) submit(true) else if (left == 0) {
            submit(false)
            later(0.8) { restart() }
        }
    }

    private fun draw(stacks: List<List<Int>>, r: Rect, hold: Int?) {
        val m = metrics(r)
        val cellWidth = m.cellWidth
        val barHeight = m.barHeight
        val blockWidth = m.blockWidth
        val base = m.base
        for (c in 0..2) {
            val x = r.minX + (c.d + 0.5) * cellWidth
            Curve(
                roundedRect = Rect(
                    x - blockWidth / 2.0 - 9.0,
                    base - (totalBlocks.d * barHeight + 14.0),
                    blockWidth + 18.0,
                    totalBlocks.d * barHeight + 14.0 + 10.0
                ), cornerRadius = 18.0
            )
                .toon(Color(0xE7F6FF, 0.75), 3.5)
            Curve(
                roundedRect = Rect(
                    x - min(blockWidth + 40.0, cellWidth - 6.0) / 2.0,
                    base + 4.0, min(blockWidth + 40.0, cellWidth - 6.0), 16.0
                ), cornerRadius = 8.0
            )
                .toon(C.wood, 3.5)
            for ((i, v) in stacks[c].enumerated()) {
                val held = hold == c && i == stacks[c].count - 1
                // While dragView shows the block, the copy in the stack is skipped so it isn't
                // drawn twice. Otherwise the picked block is drawn raised and outlined in yellow.
                if (held && !dragView.isHidden) continue
                var centre = Pt(x, base - (i.d + 0.5) * barHeight)
                if (held) centre = Pt(centre.x, centre.y - barHeight * 0.3)
                if (held) Curve(
                    roundedRect = Rect(
                        centre.x - blockWidth / 2.0 - 7.0,
                        centre.y - barHeight / 2.0 - 5.5,
                        blockWidth + 14.0,
                        barHeight + 11.0
                    ), cornerRadius = barHeight * 0.45
                )
                    .toon(Color(0xFFE45C, 0.75), 0.0)
                drawJelly(v, Rect(centre.x - blockWidth / 2.0, centre.y - barHeight / 2.0, blockWidth, barHeight))
            }
        }
    }

    override fun paint(r: Rect) {
        panel(topPanel, Color(0xFFF3B8))
        drawText(
            tr("要摆成这样", "Make it look like this"),
            Pt(topPanel.midX, topPanel.minY + 24.0), 22.0
        )
        draw(
            puzzle.goal,
            Rect(
                topPanel.minX + 12.0, topPanel.minY + 40.0,
                topPanel.width - 24.0, topPanel.height - 46.0
            ),
            null
        )
        panel(playPanel, C.cream)
        draw(stacks, playField, held)
        drawText(
            phrase("还能走 {0} 步", "{1} left", left, Grow.n(left, "move")),
            Pt(playPanel.midX, playPanel.minY + 28.0), 24.0,
            if (left <= 1) C.red else C.ink
        )
    }

    companion object {
        /**
         * Block values index this list directly, so each value picks one of these six colours.
         */
        private val cols = mutableListOf(
            C.red, C.yellow, C.green, C.blue,
            C.purple, C.pink
        )

        /**
         * Draws a rounded body, a white highlight and two eyes, all sized from the rect height.
         */
        private fun drawJelly(v: Int, r: Rect) {
            val w = r.width
            val h = r.height
            val c = r.mid
            Curve(roundedRect = Rect(c.x - w / 2.0, c.y - h / 2.0 + 1.5, w, h - 3.0), cornerRadius = h * 0.36)
                .toon(cols[v], 3.5)
            Curve(
                roundedRect = Rect(c.x - w * 0.34, c.y - h * 0.32, w * 0.3, h * 0.14)
                , cornerRadius = 4.0
            )
                .toon(Color(0xFFFFFF, 0.55), 0.0)
            mutableListOf(-1.0, 1.0).forEach { s -> ell(c.x + s * h * 0.22, c.y + h * 0.04, h * 0.06, h * 0.09)
                .toon(C.ink, 0.0) }
        }
    }
}
