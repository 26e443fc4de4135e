/*
 * Draws a string inside its bounds, shrinking the font so it fits. A single line is scaled in one
 * step, while several lines are retried one point smaller at a time. Setting text, font, colour or
 * alignment asks for a redraw; numberOfLines and minimumScaleFactor take effect at the next draw.
 */
package im.tomo.littleforest

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.max

/** Minimal UILabel replacement. Changing [text] also updates the content
 *  description when it differs from the accessibility label. */
open class Label(
    t: String = "",
    f: Font = cute(17.0),
    c: Color = C.ink,
) : UIView() {
    /**
     * Only a real change updates the content description and redraws.
     */
    var text: String = t
        set(v) { if (field != v) { field = v; say(); invalidate() } }
    var font: Font = f; set(v) { field = v; invalidate() }
    var textColor: Color = c; set(v) { field = v; invalidate() }
    var textAlignment: Align = Align.center; set(v) { field = v; invalidate() }
    var numberOfLines: Int = 1
    var minimumScaleFactor: Double = 0.5

    init { isUserInteractionEnabled = false; say() }
    private fun say() { if (accessibilityLabel != text) contentDescription = text }

    val intrinsicContentSize: Size get() = font.size(text)

    override fun draw(rect: Rect) {
        if (text.isEmpty() || rect.width <= 0) return
        if (numberOfLines == 1) {
            val f0 = font
            val w = f0.size(text).width
            // The scale is the fit ratio floored at minimumScaleFactor: text 400 wide in 200 gives
            // 0.5, while 800 wide gives 0.25, which is raised to 0.5, so that text overflows.
            val f = if (w > rect.width) f0.withSize(f0.pointSize * max(minimumScaleFactor,
                rect.width / w)) else f0
            val p = f.paint(textColor)
            val m = p.fontMetrics
            // Any alignment other than left is centred.
            val xStart =
                if (textAlignment == Align.left) rect.minX
                else rect.midX - p.measureText(text) / 2
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on midY.
            G.c?.drawText(text, xStart.toFloat(), (rect.midY - (m.ascent + m.descent) / 2).toFloat(), p)
            return
        }
        // Wrapping path: shrink until the paragraph fits.
        var size = font.pointSize
        // Stops when the text fits the line count and height, with one unit of slack, or once the
        // size reaches the floor. From 17 with factor 0.5 it tries 17, 16 and so on, and draws at
        // 8 at the latest, the first size not above 8.5.
        while (true) {
            val f = font.withSize(size).paint(textColor)
            // The width is kept at least 1 for the layout builder.
            val layout = StaticLayout.Builder
                .obtain(text, 0, text.length, TextPaint(f), rect.width.toInt().coerceAtLeast(1))
                .setAlignment(if (textAlignment == Align.left) Layout.Alignment.ALIGN_NORMAL
                              else Layout.Alignment.ALIGN_CENTER)
                .setIncludePad(false).build()
            if (layout.lineCount <= numberOfLines && layout.height <= rect.height + 1 ||
                size <= font.pointSize * minimumScaleFactor) {
                val c = G.c ?: return
                c.save()
                // Shifts so the laid-out block is vertically centred in rect.
                c.translate(rect.minX.toFloat(),
                    (rect.midY - layout.height / 2.0).toFloat())
                layout.draw(c)
                c.restore()
                break
            }
            size -= 1
        }
    }
}
