/*
 * Immutable rectangle with derived edges and centre, inset, offset, containment, intersection and
 * union helpers, and a conversion to Android's RectF.
 */
package im.tomo.littleforest

import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

// Axis-aligned rectangle in Double coordinates.
data class Rect(val x: Double, val y: Double, val width: Double, val height: Double) {
    val minX get() = x
    val minY get() = y
    val maxX get() = x + width
    val maxY get() = y + height
    val midX get() = x + width / 2
    val midY get() = y + height / 2
    val mid: Pt get() = Pt(midX, midY)
    val origin: Pt get() = Pt(x, y)
    val size: Size get() = Size(width, height)

    /**
     * Shrinks from both sides, so (0,0,100,50).insetBy(10,5) gives (10,5,80,40); negative values
     * grow the rect.
     */
    fun insetBy(dx: Number, dy: Number): Rect = Rect(
        x + dx.toDouble(), y + dy.toDouble(),
        width - 2.0 * dx.toDouble(), height - 2.0 * dy.toDouble())

    fun offsetBy(dx: Number, dy: Number): Rect = Rect(
        x + dx.toDouble(), y + dy.toDouble(), width, height)

    fun inset(by: Insets): Rect = Rect(
        x + by.left, y + by.top, width - by.left - by.right, height - by.top - by.bottom)

    /**
     * Half-open: points on the max edges count as outside, while contains(Rect) accepts edges that
     * coincide.
     */
    fun contains(p: Pt): Boolean =
            p.x >= x && p.x < maxX && p.y >= y && p.y < maxY

    fun contains(r: Rect): Boolean =
            r.x >= x && r.maxX <= maxX && r.y >= y && r.maxY <= maxY

    /**
     * Disjoint rects give zero width or height, but the origin stays at the larger origins:
     * (0,0,10,10) with (20,0,10,10) gives (20,0,0,10).
     */
    fun intersection(o: Rect): Rect {
        val nx = max(x, o.x)
        val ny = max(y, o.y)
        val nw = max(0.0, min(maxX, o.maxX) - nx)
        val nh = max(0.0, min(maxY, o.maxY) - ny)
        return Rect(nx, ny, nw, nh)
    }

    fun union(o: Rect): Rect {
        val nx = min(x, o.x)
        val ny = min(y, o.y)
        return Rect(nx, ny, max(maxX, o.maxX) - nx, max(maxY, o.maxY) - ny)
    }

    /**
     * RectF takes left, top, right and bottom, not width and height.
     */
    fun rf(): RectF = RectF(x.toFloat(), y.toFloat(), maxX.toFloat(), maxY.toFloat())

    companion object {
        val zero = Rect(0.0, 0.0, 0.0, 0.0)

        operator fun invoke(origin: Pt, size: Size): Rect = Rect(
            origin.x, origin.y, size.width, size.height)

        // Lets callers pass Int or other Number values, which the Double constructor would reject.
        operator fun invoke(x: Number, y: Number, width: Number, height: Number): Rect = Rect(
            x.toDouble(), y.toDouble(), width.toDouble(), height.toDouble())
    }
}
