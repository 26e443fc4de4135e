/*
 * Builds text paints and measures strings at a point size and weight, sharing one TextPaint and a
 * per-weight typeface cache.
 */
package im.tomo.littleforest

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint

/** Text paint helper; the default weight is heavy. */
class Font(val pointSize: Double, val w: Weight = Weight.heavy) {
    fun withSize(s: Double) = Font(s, w)

    fun paint(color: Color = C.ink): Paint {
        // Each call reconfigures the shared text object, so a Paint returned earlier changes when
        // any Font calls paint again.
        text.textSize = pointSize.toFloat()
        text.typeface = face(w)
        text.color = color.argb
        text.style = Paint.Style.FILL
        return text
    }

    fun size(s: String): Size {
        val p = paint()
        val m = p.fontMetrics
        return Size(p.measureText(s), m.descent - m.ascent)
    }

    companion object {
        val text = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
        private val faces = HashMap<Weight, Typeface>()
        fun face(w: Weight): Typeface = faces.getOrPut(w) {
            // API 28 and later create a typeface at the exact weight; older versions use bold only
            // above 600.
            if (Build.VERSION.SDK_INT >= 28) {
                Typeface.create(Typeface.DEFAULT, w.v, false)
            } else {
                if (w.v > 600) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
    }
}
