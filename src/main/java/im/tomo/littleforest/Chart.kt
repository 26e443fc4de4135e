/*
 * Draws a bar for each entry in w, spread over a width of seven slots. Each bar has a date label
 * under it and its count above it. onDraw swaps this canvas into G.c so the shared Curve and fill
 * helpers draw here, and restores the old value in finally. contentDescription lists the counts
 * for screen readers.
 */
package im.tomo.littleforest

import android.graphics.Canvas
import android.view.View

// 7 天柱图
internal class Chart(val w: List<Pair<Date, DayLog>>) : View(App.act) {
    init {
        contentDescription = tr("最近 7 天做题数：", "Questions answered in the last 7 days: ") +
            w.joinToString("，") { (_, log) -> "${log.count}" }
    }

    override fun onDraw(canvas: Canvas) {
        // The canvas is scaled by App.s, so sizes are divided back to work in unscaled units.
        canvas.scale(App.s, App.s)
        val boundsW = width.toDouble() / App.s
        val boundsH = height.toDouble() / App.s
        val previous = G.c
        G.c = canvas
        try {
            // Bars scale to the largest count, floored at 1 so an all-zero week never divides by
            // zero; counts 5 and 10 give half and full height.
            val maxV = maxOf(1, w.maxOf { it.second.count })
            val slotW = boundsW / 7
            val baseY = boundsH - 28
            for ((i, pair) in w.withIndex()) {
                val (day, log) = pair
                val cx = slotW * (i + 0.5)
                val barH = log.count.toDouble() / maxV * (baseY - 26)
                if (log.count > 0) {
                    canvas.save()
                    // 柱子底部的圆角被基线裁掉
                    canvas.clipRect(0f, 0f, boundsW.toFloat(), baseY.toFloat())
                    Color(0x5FB548).setFill()
                    Curve(roundedRect = Rect(cx - 20, baseY - barH, 40.0, barH + 6), cornerRadius = 6.0).fill()
                    canvas.restore()
                }
                // The label shows the second and third dash-separated fields of the day's key.
                val f = Store.key(day).split("-").map { it.toInt() }
                canvas.drawLabel(cx, "${f[1]}/${f[2]}", baseY + 21)
                if (log.count > 0) canvas.drawLabel(cx, "${log.count}", baseY - barH - 8)
            }
            Color(0xD8D2CA).setFill()
            UIRectFill(Rect(0.0, baseY, boundsW, 1.0))
        } finally {
            G.c = previous
        }
    }

    private fun Canvas.drawLabel(x: Double, t: String, y: Double) {
        val paint = Font(15.0, Weight.medium).paint(Color(0x6B6560))
        drawText(t, (x - paint.measureText(t) / 2).toFloat(), y.toFloat(), paint)
    }
}
