/*
 * Drawing helpers for background cards. scene fills a rounded card with one of six patterns chosen
 * by category, under a clip, then strokes the card outline. curve and chain build simple paths
 * from coordinate pairs, and box strokes a rounded rectangle.
 */
package im.tomo.littleforest

// 绘图小工具
private fun curve(a: Pair<Double, Double>, b: Pair<Double, Double>, m: Pair<Double, Double>): Curve {
    // Starts at a, then adds one quadratic segment given b and then m, in that order.
    val curve = Curve(); curve.move(Pt(a.first, a.second)); curve.addQuadCurve(Pt(b.first, b.second), Pt(m.first, m.second))
    return curve
}

private fun chain(v: List<Pair<Double, Double>>): Curve {
    // v must be non-empty, because v[0] throws on an empty list. Every later point adds a straight
    // line.
    val curve = Curve(); curve.move(Pt(v[0].first, v[0].second))
    v.dropFirst().forEach { curve.addLine(Pt(it.first, it.second)) }
    return curve
}

private fun box(x: Double, y: Double, w: Double, h: Double, r: Double, c: Color, lw: Double = 3.0) {
    Curve(roundedRect = Rect(x, y, w, h), cornerRadius = r).toon(c, lw)
}

/// 按类别画一张圆角背景卡；没有类别或没有绘图上下文时画普通面板。
fun scene(r: Rect, cat: Int?) {
    if (cat == null) { panel(r); return }
    // Without a current graphics context, this falls back to a plain panel, the same as a null
    // category.
    val ctx = UIGraphicsGetCurrentContext() ?: run { panel(r); return }
    val card = Curve(roundedRect = r.insetBy(1.5, 1.5), cornerRadius = 28.0)
    val w = r.width
    val h = r.height
    val x = r.minX
    val y = r.minY
    // Pattern sizes are tuned for a 400-point short side. A 200 by 300 rect gives scale 0.5.
    val scale = min(w, h) / 400.0
    // State is saved before the clip so that restoreGState removes the clip again and the border
    // stroke at the end is not clipped.
    ctx.saveGState()
    card.addClip()
    fun fill(c: Int) { Color(c).setFill(); UIRectFill(r) }
    fun hill(px: Double, hh: Double, c: Int) =
        ell(x + w * px, r.maxY, w * 0.5, h * hh).toon(Color(c), 0.0)
    when (cat) {
        0 -> { // 天空：两团白云 + 两座小山。
            fill(0xDDF2FF)
            // Each triple is an x fraction, a y fraction and a size factor for one cloud. Each
            // cloud has three puffs at offsets -26, 0 and 26 times factor and scale.
            for ((px, py, bh) in listOf(Triple(0.1, 0.12, 1.0), Triple(0.88, 0.17, 0.8))) {
                for ((dx, size) in listOf(-26.0 to 18.0, 0.0 to 26.0, 26.0 to 18.0)) {
                    val s = size * bh * scale
                    ell(x + w * px + dx * bh * scale, y + h * py, s, s).toon(Color.white, 0.0)
                }
            }
            hill(0.15, 0.2, 0xCDEBB5); hill(0.85, 0.17, 0xBFE3A4)
        }
        1 -> { // 底部两行格子布。
            fill(0xFFF3D9)
            // Cells never shrink below 24. At scale 0.5, 40 * 0.5 = 20, so 24 is used.
            val cell = max(24.0, 40.0 * scale)
            // The loop runs to maxX inclusive, so the last partial cell is covered too. With w 300
            // and cell 40, maxX is 7 and columns 0 to 7 reach 320.
            val maxX = (w / cell).toInt()
            var col = 0
            while (col <= maxX) {
                repeat(2) { row ->
                    if ((col + row) % 2 == 0) {
                        Color(0xFFD3C4).setFill()
                        UIRectFill(Rect(x + col.d * cell, r.maxY - (row + 1).d * cell, cell, cell))
                    }
                }
                col += 1
            }
        }
        2 -> { // 水下：底部沙丘、泡泡和两侧水草。
            fill(0xDDF6F4)
            ell(r.midX, r.maxY + 0.02 * h, w * 0.7, h * 0.14).toon(Color(0xFBE8BE), 0.0)
            for ((px, py, size) in listOf(
                Triple(0.05, 0.3, 10.0), Triple(0.08, 0.2, 6.0), Triple(0.95, 0.4, 12.0),
                Triple(0.92, 0.26, 7.0), Triple(0.06, 0.6, 8.0)
            )) {
                ell(x + w * px, y + h * py, size * scale, size * scale).line(3.0, Color(0xA5DEDB))
            }
            for (px in listOf(0.05, 0.95)) { // 两列水草。
                val base = x + w * px
                // Each weed runs from near the bottom to 26% of the height up, with its middle
                // point pushed right by 26 * scale.
                curve(Pair(base, r.maxY - 0.04 * h), Pair(base, r.maxY - h * 0.26), Pair(base + scale * 26.0, r.maxY - 0.15 * h))
                    .line(scale * 9.0, Color(0x8FD3A8))
            }
        }
        3 -> { // 圆点纸。
            fill(0xF1EAFF)
            Color(0xDACDF5).setFill()
            // Dots sit on a 32-point step from 24 in from the top-left. Their size is fixed and
            // not scaled.
            for (px in stride(x + 24.0, r.maxX, by = 32.0)) {
                for (py in stride(y + 24.0, r.maxY, by = 32.0)) {
                    ell(px.toDouble(), py.toDouble(), 2.4, 2.4).fill()
                }
            }
        }
        4 -> { // 顶部条纹遮棚，下沿带半圆花边。
            fill(0xFFF1E6)
            val unit = w / 12.d
            for (i in 0..11) {
                // Stripes alternate, starting with salmon at i = 0. Each stripe gets a scallop of
                // its own color at its lower edge.
                val color = if (i % 2 == 0) Color(0xFFB49F) else Color.white
                color.setFill(); UIRectFill(Rect(x + i.d * unit, y, unit, 12.0))
                ell(x + (i.d + 0.5) * unit, y + 12.0, unit / 2.0, 14.0).toon(color, 0.0)
            }
        }
        else -> { // 星空 + 两座小山。
            fill(0xE6E6FB)
            for ((px, py, s) in listOf(Triple(0.06, 0.12, 9.0), Triple(0.16, 0.07, 5.0), Triple(0.9, 0.1, 10.0),
                                       Triple(0.96, 0.3, 6.0), Triple(0.04, 0.42, 6.0), Triple(0.8, 0.06, 5.0)))
                starPath(x + w * px, y + h * py, s * scale).toon(Color(0xFFE59A), 0.0)
            hill(0.2, 0.14, 0xD5D3F5); hill(0.8, 0.1, 0xDBDBF8)
        }
    }
    ctx.restoreGState()
    card.line(3.0)
}
