/*
 * Draws one line of text twice at the same spot: first a round-joined stroke in edge, then a fill
 * in the text color on top. When the text is too wide for the rect minus the outline on both
 * sides, a smaller copy of the font is used.
 */
package im.tomo.littleforest

import android.graphics.Paint

/// A label in the cute black face, drawn with a thick outline in `edge` under its fill
/// so it stays legible on any ground.
class PopLabel(t: String, size: Double, color: Color = Color.white) :
    Label(t, cute(size, Weight.black), color) {
    var edge: Color = C.ink
    /**
     * Grows at 22 percent of the size, capped at 9, e.g. size 30 gives 6.6 and size 50 gives 9.
     */
    var edgeWidth: Double = min(9.0, size * 0.22)

    override fun draw(rect: Rect) {
        if (text.isEmpty()) return
        var f = font
        val w = f.size(text).width
        // Reserves edgeWidth on each side, e.g. width 100 with edge 6 leaves 88.
        val avail = rect.width - edgeWidth * 2
        // Shrink the font to fit the width inside the outline, down to 8 points.
        if (w > avail && avail > 0) f = f.withSize(maxOf(8.0, f.pointSize * avail / w))
        val paint = f.paint(edge)
        val metrics = paint.fontMetrics
        // Nothing is drawn without a current canvas.
        val c = G.c ?: return
        val x = if (textAlignment == Align.left) rect.minX + edgeWidth
        else rect.midX - paint.measureText(text) / 2
        // Ascent is negative, so subtracting half of ascent plus descent centers the glyphs
        // vertically on midY.
        val y = rect.midY - (metrics.ascent + metrics.descent) / 2
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = edgeWidth.toFloat()
        paint.strokeJoin = Paint.Join.ROUND
        c.drawText(text, x.toFloat(), y.toFloat(), paint)
        // The same paint is reused, so the fill pass covers the inner part of the stroke.
        paint.style = Paint.Style.FILL
        paint.color = textColor.argb
        c.drawText(text, x.toFloat(), y.toFloat(), paint)
    }
}
