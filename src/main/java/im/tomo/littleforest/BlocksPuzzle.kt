/*
 * Models a block puzzle on a grid of stack heights and derives its answer and views. The answer is
 * the block total, or in fill mode the blocks still missing from 27. view flattens the heights to
 * a top footprint or to a 3-row silhouette of column maxima. fair projects each cell's top
 * isometrically and asks fairHidden whether taller cells further along both axes cover two sample
 * points.
 */
package im.tomo.littleforest

// --- 三视图积木 ---------------------------------------------------------------

data class BlocksPuzzle(
    val heights: List<List<Int>>,   // 每格积木的高度
    val mode: Mode,                 // 问什么
    var choices: List<List<List<Boolean>>> = mutableListOf(),
    var pick: Int = 0,
) {
    enum class Mode { count, top, front, fill; companion object }
    val total get() = heights.joined().sumOf { it }
    /**
     * Example: 10 blocks in fill mode gives 17.
     */
    val answer get() = if (mode == Mode.fill) 27 - total else total

    companion object {
        // 一个视图，行从上到下：俯视看每格有没有积木；否则按列取最高，画成 3 格高的墙
        fun view(h: List<List<Int>>, m: Mode): List<List<Boolean>> =
            if (m == Mode.top) h.map { it.map { v -> v > 0 } }
            else h[0].indices.map { c -> h.map { it[c] }.max()!! }
                .let { hs -> (0 until 3).map { r -> hs.map { it >= 3 - r } } } // 3 行，从上往下，够高的格子亮

        // 等轴测投影：(x, y, 高度) → 画面上的坐标
        private fun fairProj(x: Double, y: Double, z: Double) = (x - y) * 0.866 to (x + y) * 0.5 - z

        // 格子 (x,y) 顶面上的点 (wx,wy) 是否被 x、y 都不小于它、又更高的积木挡住
        private fun fairHidden(h: List<List<Int>>, wx: Double, wy: Double, x: Int, y: Int): Boolean {
            val (qx, qy) = fairProj(wx, wy, h[y][x].d)
            for (py in y until h.count) for (px in x until h[0].count) {
                // Skips the cell itself and any cell no taller; each unit cube above this cell's
                // height is tested as a possible cover.
                if (px == x && py == y || h[py][px] <= h[y][x]) continue
                for (hz in h[y][x] until h[py][px]) {
                    val (px2, py2) = fairProj(px + 0.5, py + 0.5, hz + 0.5)
                    // Covered when the projected point lies inside the diamond around the cube
                    // centre's projection, narrowing as the horizontal gap grows.
                    if (abs(qx - px2) < 0.866 && abs(qy - py2) < 1.0 - abs(qx - px2) * 0.577) return true
                }
            }
            return false
        }

        // 公平：每格顶面都看得清。strict 时顶面两个点都不能被挡，否则至少要露出一个
        fun fair(h: List<List<Int>>, strict: Boolean): Boolean {
            for (y in h.indices) for (x in h[0].indices) {
                // 顶面上的两个取样点
                val front = fairHidden(h, x + 0.25, y + 0.75, x, y)
                val side = fairHidden(h, x + 0.75, y + 0.25, x, y)
                // Strict mode rejects a cell if either point is covered; otherwise only if both
                // are.
                if (if (strict) front || side else front && side) return false
            }
            return true
        }
    }
}
