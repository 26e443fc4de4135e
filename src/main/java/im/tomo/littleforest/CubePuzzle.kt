/*
 * Keeps a grid of column heights, counts its cubes, and finds which cells' top faces are hidden in
 * an isometric view. hidden rotates the heights and a grid of cell ids by the same k quarter
 * turns, so each hidden cell is reported by its id in the unrotated grid.
 */
package im.tomo.littleforest

/** 立方體堆疊：部分方塊被堆疊遮住，猜方塊的總數。 */
data class CubePuzzle(val heights: List<List<Int>>) {
    val total: Int get() = heights.joined().sum()

    companion object {
        /** 順時針旋轉 90°。 */
        fun <T> turn(h: List<List<T>>): List<List<T>> {
            return (0 until h[0].size).map { i -> rev(h.indices).map { j -> h[j][i] } }
        }
        /** 旋轉後的矩陣；內容不會被改動。 */
        fun <T> turned(h: List<List<T>>, k: Int): List<List<T>> {
            var a: List<List<T>> = h.map { it.toMutableList() }
            // A negative k leaves a negative remainder, so the loop is skipped and the grid comes
            // back unrotated.
            for (i in 0 until k % 4) a = turn(a)
            return a
        }
        /**
         * 旋轉 k 次後，頂面被後方較高方塊擋住的格子 id。
         * id = 列 × d + 欄。
         */
        fun hidden(h: List<List<Int>>, k: Int): Set<Int> {
            val d = h[0].size
            // Ids are rotated along with the heights, so m[j][i] names the original cell now
            // sitting at rotated position (i, j).
            val id = ArrayList<List<Int>>().apply { for (j in h.indices) add(ArrayList<Int>().apply { for (i in 0 until d) add(j * d + i) }) }
            val m = turned(id, k)
            val a = turned(h, k)
            fun proj(x: Double, y: Double, vh: Double): Pair<Double, Double> {
                val u = (x - y) * 0.866; val v = (x + y) * 0.5 - vh; return Pair(u, v)
            }
            fun covered(x: Double, y: Double, i: Int, j: Int): Boolean {
                val vh = a[j][i]
                val t = proj(x, y, vh.d)
                for (v2 in j..<a.size) {
                    for (u2 in i..<a[0].size) {
                        // Only cells at or past (i, j) on both axes are checked, and only if they
                        // are taller than this top face.
                        if ((u2 != i || v2 != j) && a[v2][u2] > vh) {
                            val h2 = a[v2][u2]
                            for (z in vh..<h2) {
                                val q = proj(u2.d + 0.5, v2.d + 0.5, z.d + 0.5)
                                val du = abs(t.first - q.first)
                                val dv = abs(t.second - q.second)
                                // This tests whether the sample lies inside the cube's screen
                                // hexagon of radius 1. For example, the centre of a height-1 top
                                // at (0,0) projects to (0, −0.5), and layer z=1 of a height-3 cell
                                // at (1,1) projects to (0, 0). That gives dv = 0.5 < 1, so the
                                // sample is covered.
                                if (du < 0.866 && dv < 1.0 - du * 0.577) return true
                            }
                        }
                    }
                }
                return false
            }
            val out = mutableSetOf<Int>()
            // 頂面的左、右、中三個取樣點，任一被擋住就算隱藏
            for (j in a.indices) for (i in a[0].indices) {
                if (covered(i.d + 0.25, j.d + 0.75, i, j) ||
                    covered(i.d + 0.75, j.d + 0.25, i, j) ||
                    covered(i.d + 0.5, j.d + 0.5, i, j)
                ) {
                    out += m[j][i]
                }
            }
            return out
        }
    }
}
