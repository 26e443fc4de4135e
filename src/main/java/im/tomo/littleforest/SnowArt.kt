/*
 * Draws and caches four white snowflake bitmaps sized by a scale factor k: two radial dots with
 * different solid cores and two line-drawn crystals. get() returns the cached list and rebuilds it
 * only when k differs from the last call or nothing is cached yet. Crystals are drawn in a
 * 56-point space that is scaled by k, so their shape stays the same at every scale.
 */
package im.tomo.littleforest

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader

/// Snowflake bitmaps: two soft dots and two 6-armed crystals with side branches.
internal object SnowArt {
    private var density = 0
    private var bits: List<Bitmap> = emptyList()

    /// Cached per scale factor k; rebuilt when k changes.
    fun get(k: Int): List<Bitmap> { if (k != density || bits.isEmpty()) { density = k; bits = listOf(dot(0.40, k), dot(0.10, k), crystal(0, k), crystal(1, k)) }; return bits }

    /// Soft radial dot, solid up to `blur` and fading out to the edge.
    private fun dot(blur: Double, k: Int): Bitmap {
        // The bitmap is n = 24k pixels. For example, dot(0.40, 2) is 48 across and solid white out
        // to 40% of its 24-pixel radius, which is 9.6 pixels, then fades to transparent.
        val n = 24 * k
        val bmp = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The end color is white with its alpha cleared, so only alpha changes across the
            // gradient.
            shader = RadialGradient(n / 2f, n / 2f, n / 2f, intArrayOf(Color.WHITE, Color.WHITE and 0x00FFFFFF),
                floatArrayOf(blur.toFloat(), 1f), Shader.TileMode.CLAMP)
        }
        Canvas(bmp).drawCircle(n / 2f, n / 2f, n / 2f, paint)
        return bmp
    }

    /// Six-armed crystal over a faint glow; variant 0 has two branch pairs per arm, others one.
    private fun crystal(variant: Int, k: Int): Bitmap {
        val n = 56 * k
        val bmp = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp); c.scale(k.toFloat(), k.toFloat())     // the rest in logical points
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE
            // Stroke widths are in points, so at k = 2 the lines are 4.8 or 6.4 pixels wide.
            strokeCap = Paint.Cap.ROUND; strokeWidth = if (variant == 0) 2.4f else 3.2f }
        val g = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = RadialGradient(28f, 28f, 28f,
            intArrayOf(0x59FFFFFF, 0x00FFFFFF), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP) }
        // The glow is centered at 28 with radius 28, so it fills the 56-point square.
        c.drawCircle(28f, 28f, 28f, g)
        // one or two side-branch pairs along each arm: (position on the arm, branch length)
        val branches = if (variant == 0) listOf(0.50 to 0.36, 0.76 to 0.24) else listOf(0.62 to 0.38)
        repeat(6) { i ->
            val a = Math.PI * i / 3.0
            val ux = cos(a); val uy = sin(a)
            c.drawLine(28f, 28f, (28 + 23 * ux).toFloat(), (28 + 23 * uy).toFloat(), p)
            for ((t, len) in branches) {
                // The branch starts at fraction t along the arm. For t = 0.50 it starts 11.5
                // points out, and with len = 0.36 the branch is 0.36 * 23 = 8.28 points long.
                val px = (28 + 23 * ux * t); val py = (28 + 23 * uy * t)
                for (side in doubleArrayOf(-1.0, 1.0)) {
                    val b = a + side * Math.PI / 3.0           // 60° off the arm
                    c.drawLine(px.toFloat(), py.toFloat(), (px + 23 * len * cos(b)).toFloat(), (py + 23 * len * sin(b)).toFloat(), p)
                }
            }
        }
        return bmp
    }
}
