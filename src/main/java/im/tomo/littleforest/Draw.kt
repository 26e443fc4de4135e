/*
 * Provides canvas drawing shortcuts that read the current canvas, paint and fill color from G; the
 * calls that draw do nothing when G.c is null.
 */
package im.tomo.littleforest

import android.graphics.Paint

/** Drawing helpers on top of the shared graphics state [G]. */
fun UIGraphicsGetCurrentContext(): Ctx? = G.c?.let { Ctx(it) }

fun UIRectFill(r: Rect) {
    val p = G.p
    p.style = Paint.Style.FILL
    p.color = G.fill
    G.c?.drawRect(r.rf(), p)
}

fun cute(size: Double, w: Weight = Weight.heavy) = Font(size, w)

fun textWidth(s: String, f: Font): Double = f.size(s).width

/** Draws text centered on [pt]. */
fun drawText(s: String, pt: Pt, size: Double, color: Color = C.ink) {
    val p = cute(size, Weight.black).paint(color)
    val fm = p.getFontMetrics()
    // Lowering the baseline by minus half of ascent plus descent centers the glyphs on pt.y; with
    // ascent -20 and descent 5, the baseline sits 7.5 below pt.y.
    G.c?.drawText(s, (pt.x - p.measureText(s) / 2).toFloat(), (pt.y - (fm.ascent + fm.descent) / 2).toFloat(), p)
}

/** An ellipse curve centered on (x, y) with radii rx and ry. */
fun ell(x: Double, y: Double, rx: Double, ry: Double) =
    Curve(ovalIn = Rect(x - rx, y - ry, rx * 2, ry * 2))

fun ell(x: Number, y: Number, rx: Number, ry: Number) =
    ell(x.toDouble(), y.toDouble(), rx.toDouble(), ry.toDouble())

/** A closed polygon curve from (x,y) pairs. */
fun poly(p: List<Pair<Double, Double>>) = Curve().also {
    // Needs at least one point, since an empty list throws on p[0].
    it.move(Pt(p[0].first, p[0].second))
    for (i in 1 until p.size) it.addLine(Pt(p[i].first, p[i].second))
    it.close()
}
