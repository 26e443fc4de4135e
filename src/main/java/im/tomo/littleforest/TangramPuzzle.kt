/*
 * Models tangram puzzles whose pieces are polygons with integer vertices, loaded lazily from a
 * JSON asset and grouped into levels of puzzles. Each polygon is rasterised into quarter-square
 * triangle cells by point-in-polygon tests, and the target is built from the cells of every piece.
 * The other helpers rotate, translate and normalise vertex lists, each building new mutable lists.
 */
package im.tomo.littleforest

import org.json.JSONArray
import org.json.JSONObject

data class TangramPuzzle(val w: Int, val h: Int, val pieces: List<List<List<Int>>>) {

    /**
     * A unit square at (x, y) split by its diagonals into four triangles; t is the index of the
     * sample point in cells: near low y, high x, high y, low x.
     */
    data class Cell(val x: Int, val y: Int, val t: Int)

    /**
     * Recomputed from pieces on every access, so later edits to pieces show up here.
     */
    val target: MutableSet<Cell> get() {
        val r: MutableSet<Cell> = mutableSetOf()
        (pieces.forEach { p -> r.formUnion(TangramPuzzle.cells(p)) })
        return r
    }

    companion object {
        /**
         * The outer list holds levels and the inner lists hold puzzles; if the asset chain yields
         * null, the bank is empty.
         */
        val bank: List<List<TangramPuzzle>> by lazy { asset("tangram.json")?.let { t -> JSONArray(t).list { lv -> (lv as JSONArray).list pl@ { cv -> from(cv as JSONObject) } } } ?: mutableListOf() }
        private fun from(a: JSONObject): TangramPuzzle = TangramPuzzle(a.getInt("w"), a.getInt("h"), a.list("pieces") { a2 -> (a2 as JSONArray).list p@ { a3 -> (a3 as JSONArray).ints }}!!)

        // Even-odd ray casting test of the point (x, y) against polygon p
        fun inside(p: List<List<Int>>, x: Double, y: Double): Boolean = p.indices.fold(false) { r, i -> r xor ((p[i][1].d > y != (p[if (i == 0) p.count - 1 else i-1][1].d > y)) && (x < (p[if (i == 0) p.count - 1 else i-1][0] - p[i][0]).d * (y - p[i][1].d) / (p[if (i == 0) p.count - 1 else i-1][1] - p[i][1]).d + p[i][0].d)) }

        /**
         * Scans every unit square in the polygon's bounding box, with upper bounds exclusive; a
         * unit square [[0,0],[1,0],[1,1],[0,1]] gives Cell(0,0,0) through Cell(0,0,3).
         */
        fun cells(p: List<List<Int>>): MutableSet<Cell> {
            val r: MutableSet<Cell> = mutableSetOf()
            val x0 = p.minOfOrNull { a -> a[0] }!!
            val x1 = p.maxOfOrNull { a -> a[0] }!!
            for (x in x0 until x1) {
                val y0 = p.minOfOrNull { a -> a[1] }!!
                val y1 = p.maxOfOrNull { a -> a[1] }!!
                for (y in y0 until y1) {
                    // Each triangle is kept only when its interior sample point, one sixth in from
                    // the square's edge, falls inside p.
                    mutableListOf(0.5 to (1.0/6.0), (5.0/6.0) to 0.5, 0.5 to (5.0/6.0), (1.0/6.0) to 0.5).enumerated().forEach ps@ { (i, p2) -> if (!inside(p, x.d + p2.first, y.d + p2.second)) return@ps; r.insert(Cell(x, y, i)) }
                }
            }
            return r
        }

        /**
         * Shifts vertices so the smallest x and the smallest y both become 0.
         */
        fun norm(p: List<List<Int>>): MutableList<MutableList<Int>> {
            val x = p.minOfOrNull { e -> e[0] }!!
            val y = p.minOfOrNull { e -> e[1] }!!
            return p.mapTo(mutableListOf()) { e -> mutableListOf(e[0] - x, e[1] - y) }
        }

        /**
         * Rotates by mapping (x, y) to (-y, x) and then normalises, so [[0,0],[2,1]] becomes
         * [[0,0],[-1,2]] and then [[1,0],[0,2]].
         */
        fun turn(p: List<List<Int>>): MutableList<MutableList<Int>> = norm(p.map { e -> mutableListOf(-e[1], e[0]) })

        /**
         * Adds the offset to every vertex and does no normalisation.
         */
        fun move(p: List<List<Int>>, x: Int, y: Int): MutableList<MutableList<Int>> = p.mapTo(mutableListOf()) { e -> mutableListOf(e[0] + x, e[1] + y) }
    }
}
