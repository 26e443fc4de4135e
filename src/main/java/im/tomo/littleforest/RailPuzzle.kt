/*
 * Holds a track puzzle grid and checks it. fixed gives the tile each solution cell needs, trace
 * follows track from the west entry to where it stops, and turn rotates a tile's bit mask. Cells
 * are numbered row by row, with index = w * row + col.
 */
package im.tomo.littleforest

// The track game.
data class RailPuzzle(
    val w: Int, val h: Int,
    val start: Int, val goal: Int,      // entry row on the west edge, exit row on the east edge
    val tiles: List<Int>,               // per cell, bits 1N 2E 4S 8W
    val solution: List<Int>             // one path, start to goal
) {
    /**
     * Assumes the two cells are neighbours: a difference of one is east or west, any other smaller
     * index is north, and larger is south.
     */
    private fun dirToward(from: Int, to: Int): Int =
        when (to) { from + 1 -> 2; from - 1 -> 8; else -> if (to < from) 1 else 4 }

    // The tile each cell of the solution needs, keyed by cell index.
    fun fixed(): Map<Int, Int> = solution.mapIndexed { i, c ->
        val inD = if (i == 0) 8 else dirToward(c, solution[i - 1])
        val outD = if (i == solution.lastIndex) 2 else dirToward(c, solution[i + 1])
        c to (inD or outD)
    }.toMap()

    fun trace(t: List<Int>): Pair<List<Int>, Boolean> {
        val path = ArrayList<Int>()
        var row = start; var col = 0; var incoming = 8  // enter from the west edge
        do {
            // More visited cells than the grid holds means the track runs in a loop.
            if (path.count > h * w) return path to false
            val v = t[w * row + col]
            if (v and incoming == 0) return path to false   // the cell has no track on the entry side
            path.append(w * row + col)
            // Clearing the entry bit leaves the exit side: tile 10 entered from the west (8)
            // leaves east (2).
            val out = incoming.inv() and v
            if (out == 0) return path to false              // dead end
            if (out == 2 && col == w - 1) return path to (row == goal)
            val (dx, dy, back) = mutableMapOf(
                1 to Triple(0, -1, 4), 2 to Triple(1, 0, 8), 4 to Triple(0, 1, 1), 8 to Triple(-1, 0, 2)
            )[out]!!
            col += dx; row += dy; incoming = back
        } while (col in 0 until w && row in 0 until h)
        return path to false
    }

    companion object {
        // Rotates a tile's bits a quarter turn clockwise.
        fun turn(m: Int) = ((m shl 1) and 0xF) or (m shr 3)
    }
}
