/*
 * Runs a stroke-tracing exercise. `layoutSubviews` maps each path in `k.paths` from unit
 * coordinates into a centred square and fills in points about 12 apart. Touches move `pointIndex`
 * along the current stroke, then `lineIndex` to the next. Finishing the last stroke submits a
 * pass. `paint` draws every stroke as a beige track, the traced part in green, and a yellow marker
 * at the next point to reach.
 */
package im.tomo.littleforest

class KitTrace(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private var strokes = mutableListOf<MutableList<Pt>>()
    private var box = Rect.zero
    private var lineIndex = 0
    private var pointIndex = 0

    override fun layoutSubviews() {
        super.layoutSubviews()
        val side = min(bounds.width, bounds.height) - 10.0
        box = Rect(
            bounds.midX - side / 2,
            bounds.midY - side / 2,
            side,
            side,
        )
        val result = mutableListOf<MutableList<Pt>>()
        for (path in k.paths!!) {
            val points =
                path.map { Pt(box.minX + it[0] * side, box.minY + it[1] * side) }
            // The first point is added once. Each segment below then adds only its end points, so
            // shared corners are not duplicated.
            val path = mutableListOf(points[0])
            // Subdivide each segment into steps of about 12 points
            for ((a, b) in zip(points, points.dropFirst())) {
                val steps =
                    max(1, (hypot(b.x - a.x, b.y - a.y) / 12.0).toInt())
                for (i in 1..steps) {
                    val u = i.toDouble() / steps.toDouble()
                    path.add(
                        Pt(
                            a.x + (b.x - a.x) * u,
                            a.y + (b.y - a.y) * u,
                        ),
                    )
                }
            }
            result.add(path)
        }
        strokes = result
        // A smaller layout can shorten the current stroke, so progress is kept within it.
        if (lineIndex < strokes.size) pointIndex = min(pointIndex, strokes[lineIndex].size - 1)
    }

    override fun began(p: Pt) = moved(p)
    override fun moved(p: Pt) {
        if (lineIndex >= strokes.size) return
        val points = strokes[lineIndex]
        var progressed = false
        // Only the next point is tested, so the finger must follow the stroke in order. A fast
        // drag can consume several points at once while each stays within 44.
        while (pointIndex < points.size &&
            hypot(
                points[pointIndex].x - p.x,
                points[pointIndex].y - p.y,
            ) < 44
        ) {
            pointIndex += 1
            progressed = true
        }
        // A touch that reaches no new point causes no redraw.
        if (!progressed) return
        if (pointIndex >= points.size) {
            lineIndex += 1
            pointIndex = 0
            Kit.sfx("pick")
            // Once every stroke is done, the guard on `lineIndex` at the top ignores any further
            // touches.
            if (lineIndex == strokes.size) {
                submit(true)
            }
        }
        redraw()
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        panel(box, Color.white)
        for ((index, points) in strokes.enumerated()) {
            this.paintPath(points).line(34.0, Color(0xE6D9C3.toInt()))
            val count = if (index < lineIndex) {
                points.size
            } else if (index == lineIndex) {
                pointIndex
            } else {
                0
            }
            if (count > 0) {
                this.paintPath(
                    points.prefix(count),
                ).line(34.0, C.green)
            }
        }
        if (lineIndex < strokes.size) {
            // The index is clamped so the marker stays on the last point of the stroke.
            val p =
                strokes[lineIndex][min(pointIndex, strokes[lineIndex].size - 1)]
            ell(p.x, p.y, 24.0, 24.0).toon(C.yellow, 4.0)
            if (pointIndex + 4 < strokes[lineIndex].size) {
                val a = strokes[lineIndex][pointIndex + 4]
                // The red dot sits a fifth of the way toward the point four steps ahead, which
                // hints at the direction of travel.
                ell(p.x + (a.x - p.x) * 0.2, p.y + (a.y - p.y) * 0.2, 7.0, 7.0)
                    .toon(C.red, 0.0)
            }
        }
    }

    private fun paintPath(points: List<Pt>): Curve {
        val path = Curve()
        // An empty list returns an empty curve.
        val first = points.firstOrNull() ?: return path
        path.move(first)
        for (point in points.dropFirst()) {
            path.addLine(point)
        }
        return path
    }
}
