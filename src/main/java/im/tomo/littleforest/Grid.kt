/*
 * Fits a cols×rows block of equal square cells, centered in a rectangle, and converts between
 * row-major cell indices and rectangles or points.
 */
package im.tomo.littleforest

/// 在一块区域里居中排布的正方形格子
class Grid(r: Rect, val cols: Int, val rows: Int, maxCell: Double = 120.0) {
    /**
     * The cell is the smaller fitting size, capped at maxCell and never below 1.
     */
    val cell: Double = max(1.0, min(r.width / cols, r.height / rows, maxCell))
    val o: Pt = Pt(
        r.midX - cols.toDouble() * cell / 2.0,
        r.midY - cell * rows.toDouble() / 2.0
    )

    val frame: Rect get() = Rect(o.x, o.y, cell * cols.toDouble(), cell * rows.toDouble())
    fun rect(i: Int): Rect = Rect(o.x + (i % cols).toDouble() * cell,
             o.y + (i / cols).toDouble() * cell, cell, cell)
    fun hit(p: Pt): Int? {
        if (!frame.contains(p)) return null
        // 截断取整，并限制在最后一行、最后一列以内
        val row = min(rows - 1, ((p.y - o.y) / cell).toInt())
        val col = min(cols - 1, ((p.x - o.x) / cell).toInt())
        return row * cols + col
    }
}
