/*
 * Builds a vector outline by forwarding move, line, curve and arc calls to an Android Path, and
 * records the latest end point in at. The constructor can seed the path with a rectangle, an oval
 * and a rounded rectangle, each added as its own clockwise contour when given. Drawing uses G.p,
 * G.c, G.fill and G.stroke, so set the colours first, then call fill, stroke or addClip; these
 * draw nothing while G.c is null.
 */
package im.tomo.littleforest

import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import kotlin.math.abs

/** Path wrapper backed by `android.graphics.Path`, with fill, stroke and
 *  clip helpers that draw through the shared graphics state. */
class Curve(
    rect:         Rect? = null,
    ovalIn:       Rect? = null,
    roundedRect:  Rect? = null,
    cornerRadius: Double = 0.0
) {
    val path = Path()
    /**
     * Read only by stroke; toon and line overwrite it before stroking.
     */
    var lineWidth: Double = 1.0
    var butt: Boolean = false

    /**
     * Null means a solid line; set through setLineDash.
     */
    private var dash:  FloatArray? = null
    private var phase: Float = 0f
    private var at:    Pt = Pt.zero

    init {
        if (rect != null) path.addRect(rect.rf(), Path.Direction.CW)
        if (ovalIn != null) path.addOval(ovalIn.rf(), Path.Direction.CW)
        if (roundedRect != null) {
            // The corner radius is clamped to between zero and half the shorter side, e.g. a
            // 100×40 box with radius 30 gets 20.
            val r = kotlin.math.max(0.0,
                        min(cornerRadius, roundedRect.width / 2, roundedRect.height / 2)).toFloat()
            path.addRoundRect(roundedRect.rf(), r, r, Path.Direction.CW)
        }
    }

    fun move(to: Pt) { path.moveTo(to.x.toFloat(), to.y.toFloat()); at = to }
    fun addLine(to: Pt) { path.lineTo(to.x.toFloat(), to.y.toFloat()); at = to }

    fun addQuadCurve(to: Pt, controlPoint: Pt) {
        path.quadTo(controlPoint.x.toFloat(), controlPoint.y.toFloat(), to.x.toFloat(), to.y.toFloat())
        at = to
    }

    fun addCurve(to: Pt, controlPoint1: Pt, controlPoint2: Pt) {
        path.cubicTo(
            controlPoint1.x.toFloat(), controlPoint1.y.toFloat(),
            controlPoint2.x.toFloat(), controlPoint2.y.toFloat(),
            to.x.toFloat(), to.y.toFloat()
        )
        at = to
    }

    /**
     * Add an arc (angles in radians). The sweep is wrapped to the requested
     * direction; a sweep of a full turn (within a small tolerance) becomes
     * exactly one turn and is drawn as two half arcs.
     */
    fun addArc(withCenter: Pt, radius: Double, startAngle: Double, endAngle: Double, clockwise: Boolean) {
        var sweep = endAngle - startAngle
        // The threshold is slightly below one full turn, so a sweep that rounding left just short
        // of a circle still counts as full.
        val full = abs(sweep) >= 6.283184307179586
        // Wraps the sweep into the requested direction, e.g. a clockwise arc from 0 to −π/2
        // becomes a sweep of 3π/2.
        if (clockwise && sweep < 0) sweep += 2 * PI
        if (!clockwise && sweep > 0) sweep -= 2 * PI
        if (full) sweep = if (!clockwise) -2 * PI else 2 * PI

        val box = Rect(withCenter.x - radius, withCenter.y - radius, radius * 2, radius * 2).rf()
        val startDeg = Math.toDegrees(startAngle).toFloat()
        var sweepDeg = Math.toDegrees(sweep).toFloat()

        var sNow = startDeg
        if (full) {
            sweepDeg /= 2
            // A full circle is split into two half sweeps, because a single arcTo of one whole
            // turn may not draw the complete circle.
            path.arcTo(box, sNow, sweepDeg, false)
            sNow += sweepDeg
        }
        // With forceMoveTo false, a line joins the current point to the arc's start when the path
        // already has a contour.
        path.arcTo(box, sNow, sweepDeg, false)

        // The end point uses the wrapped sweep, not endAngle, so following segments start where
        // the arc actually stopped.
        val endRad = startAngle + sweep
        at = Pt(withCenter.x + cos(endRad) * radius, withCenter.y + sin(endRad) * radius)
    }

    fun close() { path.close() }
    fun append(o: Curve) { path.addPath(o.path) }

    fun apply(m: Xf) {
        val mat = android.graphics.Matrix()
        // Scale, then rotate, then translate, all about the origin, so the offset is applied last.
        mat.postScale(m.sx.toFloat(), m.sy.toFloat())
        mat.postRotate(Math.toDegrees(m.rot).toFloat())
        mat.postTranslate(m.tx.toFloat(), m.ty.toFloat())
        path.transform(mat)
    }

    fun setLineDash(p: List<Number>, count: Int = p.size, phase: Number = 0) {
        // A count of zero clears dashing; a count above p.size throws. Android's DashPathEffect
        // rejects fewer than two entries.
        dash = if (count == 0) null else FloatArray(count) { p[it].toFloat() }
        this.phase = phase.toFloat()
    }

    // ---- rendering ----

    fun fill() {
        val p = G.p
        p.style = Paint.Style.FILL
        // Cleared so that a dash left by an earlier stroke does not affect the fill.
        p.pathEffect = null
        p.color = G.fill
        G.c?.drawPath(path, p)
    }

    fun stroke() {
        val p = G.p
        p.style = Paint.Style.STROKE
        p.color = G.stroke
        p.strokeWidth = lineWidth.toFloat()
        p.strokeCap = if (butt) Paint.Cap.BUTT else Paint.Cap.ROUND
        p.strokeJoin = Paint.Join.ROUND
        dash?.let { p.pathEffect = DashPathEffect(it, phase) } ?: run { p.pathEffect = null }
        G.c?.drawPath(path, p)
        // Reset after drawing so that the dash does not leak into later users of G.p.
        p.pathEffect = null
    }

    /** Intersects the current clip with this path. */
    fun addClip() {
        G.c?.clipPath(path)
    }

    val bounds: Rect get() {
        val rf = android.graphics.RectF()
        path.computeBounds(rf, true)
        return Rect(rf.left, rf.top, rf.width(), rf.height())
    }

    fun contains(p: Pt): Boolean {
        val region = android.graphics.Region()
        val bounds = android.graphics.RectF()
        path.computeBounds(bounds, true)
        val scaleMatrix = android.graphics.Matrix()
        // Region works in whole pixels, so the path is enlarged eightfold to test at
        // one-eighth-unit precision, e.g. (10.3, 4.9) is tested as (82, 39).
        val scale = 8f
        scaleMatrix.setScale(scale, scale)
        val scaledPath = android.graphics.Path(path)
        scaledPath.transform(scaleMatrix)
        region.setPath(
            scaledPath,
            android.graphics.Region(
                (bounds.left * scale).toInt() - 1,
                (bounds.top * scale).toInt() - 1,
                (bounds.right * scale).toInt() + 1,
                (bounds.bottom * scale).toInt() + 1
            )
        )
        return region.contains((p.x * scale).toInt(), (p.y * scale).toInt())
    }

    // ---- convenience drawing ----

    fun toon(fill: Color, lw: Double = 2.6) {
        fill.setFill(); fill()
        // A non-positive lw gives a fill with no outline; otherwise lineWidth stays set to lw
        // afterwards.
        if (lw > 0) { C.ink.setStroke(); lineWidth = lw; stroke() }
    }

    fun line(lw: Double, c: Color = C.ink) { c.setStroke(); lineWidth = lw; stroke() }
}
