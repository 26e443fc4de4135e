/*
 * Packs an RGB hex value and a 0–1 alpha into one ARGB int, and derives new colors by mixing
 * channels or replacing alpha. Equality and hashing compare only that packed int.
 */
package im.tomo.littleforest

import kotlin.math.roundToInt

class Color(hex: Int, a: Double = 1.0) {
    /** Packed ARGB int, as used by [android.graphics.Paint.setColor]. */
    val argb: Int

    init {
        // Alpha is scaled to 0–255 and rounded, so 0.5 becomes 128.
        val a8 = (a * 255).roundToInt()
        // The mask drops any alpha already in hex, so withAlphaComponent can pass argb and replace
        // its alpha.
        argb = (hex and 0xFFFFFF) or (a8 shl 24)
    }

    /** linear mix of RGB; alpha from self. t ∈ [0,1] = portion of o */
    fun mix(o: Color, t: Double): Color {
        fun ch(shift: Int): Int {
            val x = (argb ushr shift) and 0xFF
            val y = (o.argb ushr shift) and 0xFF
            // Example: x=0, y=255, t=0.5 gives 127.5, which rounds to 128.
            return (x + t * (y - x)).roundToInt().coerceIn(0, 255)
        }
        val packed = (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
        return Color(packed, (argb ushr 24) / 255.0)
    }

    fun withAlphaComponent(a: Double): Color = Color(argb, a)

    fun setFill() { G.fill = argb }
    fun setStroke() { G.stroke = argb }

    override fun equals(other: Any?): Boolean = other is Color && other.argb == argb
    override fun hashCode(): Int = argb

    companion object {
        val white = Color(0xFFFFFF)
        val black = Color(0x000000)
        val clear = Color(0x000000, 0.0)
        val gray = Color(0x808080)
    }
}
