/*
 * The factories each set one part of the transform. rotated adds angles and scaledBy multiplies
 * scales, and both leave the other fields unchanged.
 */
package im.tomo.littleforest

// 2D transform: scale, rotation and translation. Value type: modifiers return a copy.
data class Xf(
    val sx: Double = 1.0,
    val sy: Double = 1.0,
    val rot: Double = 0.0,
    val tx: Double = 0.0,
    val ty: Double = 0.0,
) {
    /**
     * For example, rot 0.5 rotated by 0.25 gives 0.75, and translation is kept.
     */
    fun rotated(by: Number): Xf = copy(rot = rot + by.toDouble())
    fun scaledBy(x: Number, y: Number): Xf = copy(sx = sx * x.toDouble(), sy = sy * y.toDouble())

    companion object {
        val identity = Xf()
        fun scale(x: Number, y: Number) = Xf(x.toDouble(), y.toDouble())
        fun rotate(a: Number) = Xf(rot = a.toDouble())
        fun move(x: Number, y: Number) = Xf(tx = x.toDouble(), ty = y.toDouble())
    }
}
