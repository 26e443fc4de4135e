/*
 * A point and a size in Double units, the values that Rect is built from.
 */
package im.tomo.littleforest

data class Pt(val x: Double, val y: Double) {
    companion object {
        val zero = Pt(0.0, 0.0)

        // Lets callers pass Int or other Number values.
        operator fun invoke(x: Number, y: Number): Pt = Pt(x.toDouble(), y.toDouble())
    }
}

data class Size(val width: Double, val height: Double) {
    companion object {
        operator fun invoke(width: Number, height: Number): Size = Size(width.toDouble(), height.toDouble())
    }
}
