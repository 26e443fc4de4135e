/*
 * Shows a rotatable cube tower and a number pad, and checks the typed count against the puzzle's
 * total. The turn buttons change side at once and animate angle toward it through a FrameLink.
 * finishSpin stops the link and snaps angle to side; it runs on pause, detach and when the puzzle
 * is solved.
 */
package im.tomo.littleforest

import kotlin.math.PI

internal class CubeQuiz(q: Question, private val m: CubePuzzle) : QuizView(q) {
    private val pad = NumPad()
    private val stage = DrawView()
    private var figure = Rect.zero
    /**
     * For side, turning left counts as three clockwise quarter turns, while spin animates it as
     * −90°.
     */
    private val turnLeft = JellyButton(symbol = "arrow.counterclockwise", textColor = C.blue, size = 30.0) { spin(3) }
    private val turnRight = JellyButton(symbol = "arrow.clockwise", textColor = C.blue, size = 30.0) { spin(1) }
    private var link: FrameLink? = null

    private var side = 0 // 已轉過的四分之一圈數（0–3）
    private var angle = 0.0; private var endAngle = 0.0; private var startAngle = 0.0; private var startTime = 0.0

    init {
        addSubview(stage)
        addSubview(turnLeft); addSubview(turnRight); addSubview(pad)
        turnLeft.accessibilityLabel = tr("往左转", "Turn left")
        turnRight.accessibilityLabel = tr("往右转", "Turn right")
        stage.onDraw = { r -> drawTower(r.insetBy(20, 16)) }
        pad.changed = { redraw() }
        // Text that is not a number parses to null and counts as wrong, and any wrong answer
        // clears the pad.
        pad.go = { if (!solved) {
            val ok = pad.text.toIntOrNull() == m.total
            submit(ok); if (!ok) pad.text = ""
        } }
    }

    override val band: Pair<Boolean, Double>
        get() = if (wide) Pair(true, pad.frame.minX - 22.0) else Pair(false, pad.frame.minY - 16.0)

    override fun pause() {
        finishSpin()
    }
    override fun detached() {
        finishSpin()
    }

    private fun finishSpin() {
        link?.invalidate(); link = null
        // Resetting endAngle discards the angle built up over several turns. For example, 2π after
        // turning past side 3 becomes 0 again.
        angle = side.d * PI / 2; endAngle = angle; stage.setNeedsDisplay()
    }
    private fun spin(n: Int) {
        if (solved) return
        side = (side + n) % 4; redraw()
        if (!canAnimateMotion) { finishSpin(); return }
        // Starting from the angle currently drawn and adding to endAngle lets a tap during an
        // animation extend it, so two quick taps aim 180° away. A link that is already running
        // picks up the new values.
        startAngle = angle; endAngle += if (n == 1) PI / 2 else -PI / 2; startTime = System.nanoTime() / 1e9
        if (link != null) return
        // The duration grows with the remaining turn and is clamped to 0.2–0.8 s, so 90° takes
        // about 0.39 s and 180° about 0.79 s.
        link = FrameLink { t ->
            val d = min(0.8, max(0.2, abs(endAngle - startAngle) * 0.25))
            val p = max(0.0, (t.timestamp - startTime) / d)
            // Easing by p²(3 − 2p) makes the turn start and end slowly.
            if (p >= 1) finishSpin() else { angle = startAngle + (endAngle - startAngle) * p * p * (3 - 2 * p); stage.setNeedsDisplay() }
        }.start()
    }

    override fun nudge() = spin(1)
    override fun showHint() {
        // The hint turns once after 0.6 s, and only if the player is still on the first side by
        // then.
        if (side == 0) later(0.6) { if (side == 0) spin(1) }
    }
    override fun showSolved() {
        finishSpin(); pad.isUserInteractionEnabled = false
        turnLeft.isEnabled = false; turnRight.isEnabled = false
        UIView.animate(0.3) { pad.opacity = 0.0 }
    }

    private fun drawTower(r: Rect) {
        val h = m.heights
        val cols = h[0].count.d; val rows = h.count.d
        var top = 0
        for (row in h) for (v in row) if (v > top) top = v
        val maxH = max(1, top).d
        val span = hypot(cols, rows) * sqrt(2.0)
        // Fits the grid's widest rotated extent into both width and height, capped at 84. For
        // example, a 3×3 grid with top 4 has span 6, so a 300×200 rect gives min(57.7, 28.6) =
        // 28.6.
        val size = min(r.width / (0.866 * span), r.height / (span * 0.5 + maxH), 84.0)
        if (!(size > 0.0)) return
        val ca = cos(angle); val sa = sin(angle)
        // At angle 0, gx = gy = 1 and p matches CubePuzzle.hidden's projection. x and y are
        // measured from the grid centre, so the tower spins in place.
        val gx = ca - sa; val gy = ca + sa
        fun p(i: Int, j: Int, k: Int): Pair<Double, Double> {
            val x = i.d - cols / 2.0; val y = j.d - rows / 2.0
            val v = (x * gy + y * gx + maxH) * 0.5 - k.d
            return Pair(r.midX + (x * gx - y * gy) * 0.866 * size, r.midY + v * size)
        }
        fun surface(i: Int, j: Int, k: Int) =
            poly(mutableListOf(p(i, j, k), p(i + 1, j, k), p(i + 1, j + 1, k), p(i, j + 1, k)))
        // 地面格子
        for (j in h.indices) for (i in h[j].indices) {
            surface(i, j, 0).toon(Color(0xE3F2CF), 1.5)
        }
        // 由遠到近的繪製順序
        val ui = if (gy >= 0) h[0].indices.toList() else rev(h[0].indices)
        val vi = if (gx >= 0) h.indices.toList() else rev(h.indices)
        val colors = mutableListOf(Color(0xFFCF45), C.pink, Color(0x6FC0F7))
        val line = max(1.5, 0.045 * size)
        for (j in vi) for (i in ui) {
            // c and d are the x and y edges facing the viewer at this angle.
            val c = if (gy >= 0) i + 1 else i; val d = if (gx >= 0) j + 1 else j
            val n = h[j][i]
            for (k in 0..<n) {
                val col = colors[k % 3]
                // 兩個側面，依朝向調暗
                if (abs(gx) > 0.0001) {
                    // At angle 0 this face darkens by 0.08 and the other by 0.22, so the two
                    // visible sides differ. A face is skipped when its g is near 0, which means it
                    // is seen edge-on.
                    val fall = 0.15 - (if (gx > 0) gy else -gy) * 0.07
                    poly(mutableListOf(p(i, d, k), p(i + 1, d, k), p(i + 1, d, k + 1), p(i, d, k + 1)))
                        .toon(col.mix(Color.black, fall), line)
                }
                if (abs(gy) > 0.0001) {
                    val fall = 0.15 + (if (gy > 0) gx else -gx) * 0.07
                    poly(mutableListOf(p(c, j, k), p(c, j + 1, k), p(c, j + 1, k + 1), p(c, j, k + 1)))
                        .toon(col.mix(Color.black, fall), line)
                }
                // 最上層方塊畫頂面
                if (k == n - 1) surface(i, j, k + 1).toon(col.mix(Color.white, 0.25), line)
            }
        }
    }

    override fun paint(r: Rect) {
        panel(figure)
        // 四個點標示目前轉到哪一面
        for (i in 0 until 4) {
            // Dots sit at offsets −45, −15, 15 and 45 from the figure's centre.
            val pt = Pt(figure.midX + (i - 2).d * 30.0 + 15.0, figure.maxY - 36.0)
            ell(pt.x, pt.y, 9, 9).toon(if (i == side) C.blue else Color(0xE6DDD0), 2.0)
        }
        val text = pad.text
        val rect = Rect(figure.midX - 70.0, figure.minY + 16.0, 140.0, 68.0)
        Curve(roundedRect = rect, cornerRadius = 20.0).toon(Color.white, 4.0)
        drawText(if (text.isEmpty) "?" else text, rect.mid, 40.0, if (text.isEmpty) C.red else C.ink)
    }
    override fun layoutSubviews() {
        super.layoutSubviews()
        val (figAr, stageR) = split(min(380.0, bounds.width * 0.36), min(360.0, bounds.height * 0.44))
        val baseH = min(figAr.height, 680.0); figure = Rect(figAr.minX, figAr.midY - baseH / 2, figAr.width, baseH)
        // The stage is inset 96 per side to clear the 76-wide turn buttons placed 14 in from the
        // edges.
        stage.frame = Rect(figure.minX + 96.0, figure.minY + 92.0, figure.width - 192.0, figure.height - 150.0)
        turnLeft.frame = Rect(figure.minX + 14.0, figure.midY - 38.0, 76.0, 76.0)
        turnRight.frame = Rect(figure.maxX - 14.0 - 76.0, figure.midY - 38.0, 76.0, 76.0)
        val w = min(440.0, stageR.width)
        val h = if (wide) min(baseH, 560.0) else min(440.0, stageR.height)
        pad.frame = Rect(stageR.midX - w / 2, stageR.midY - h / 2, w, h)
    }
}
