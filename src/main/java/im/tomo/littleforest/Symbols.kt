/*
 * Draws a named symbol through Sign in a 100-unit box that is scaled to size and centred on c. The
 * drawing goes into an offscreen layer whose paint carries the colour's alpha, so the whole symbol
 * fades as one.
 */
package im.tomo.littleforest

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/** Layer paint that carries the symbol colour's alpha. */
private val sheet = Paint()

/** Paint that clears pixels, for cutting holes in a layer. */
internal val hole = Paint().apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    isAntiAlias = true; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
}

fun drawSymbol(n: String, c: Pt, size: Double, color: Color = C.ink) {
    val canvas = G.c ?: return
    val s = size * 1.06 / 100

    canvas.save()
    canvas.translate(
        (c.x - 50 * s).toFloat(),
        (c.y - 50 * s).toFloat()
    )
    canvas.scale(s.toFloat(), s.toFloat())
    sheet.alpha = (color.argb ushr 24)
    canvas.saveLayer(-30f, -30f, 130f, 130f, sheet)
    color.setFill()
    Sign(Color(color.argb)).draw(n)
    // The first restore ends the layer, and the second undoes the translate and scale.
    canvas.restore()
    canvas.restore()
}
