/*
 * Holds a solved Sudoku grid and its clue cells, and checks placements. clash tests a digit
 * against its row, its column and, when n > 3, its box. count calls clash on each empty cell and
 * backtracks from the most constrained one to count completions.
 */
package im.tomo.littleforest

/** A Sudoku: a Latin square, plus box distinctness when n > 3
 *  (boxes are boxW wide and boxH tall). */
data class SudokuPuzzle(val n: Int, val boxW: Int, val boxH: Int,
                        val solution: List<Int>, var given: Set<Int>) {

    /** Starting board: clue cells from `solution`, the rest null. */
    val start: List<Int?> get() = solution.indices.map { if (it in given) solution[it] else null }

    /** Does placing `value` at `cell` conflict with the already-filled board `b`? */
    fun clash(b: List<Int?>, cell: Int, value: Int): Boolean {
        // Cells are numbered row by row, so for n = 4 cell 6 is row 1, column 2. Digits run from 0
        // until n.
        val r = cell / n
        val c = cell % n
        for (i in 0 until n) {
            if (b[r * n + i] == value && i != c) return true   // row
            if (b[i * n + c] == value && i != r) return true   // col
        }
        if (n > 3) {
            val br = (r / boxH) * boxH
            val bc = (c / boxW) * boxW
            for (dr in 0 until boxH) for (dc in 0 until boxW) {
                val j = (br + dr) * n + (bc + dc)
                if (j != cell && b[j] == value) return true
            }
        }
        return false
    }

    /** Count solutions (stops at `cap`). */
    fun count(b: List<Int?>, cap: Int = 2): Int {
        // minimum-remaining-values cell
        var best = -1; var bestOpts = ArrayList<Int>(); var bestSize = Int.MAX_VALUE
        for (i in b.indices) if (b[i] == null) {
            val opts = ArrayList<Int>()
            for (v in 0 until n) if (!clash(b, i, v)) opts.add(v)
            // If an empty cell has no legal digit, the board cannot be finished, so this branch
            // returns 0 at once.
            if (opts.isEmpty()) return 0
            if (opts.size < bestSize) { bestSize = opts.size; bestOpts = opts; best = i }
        }
        if (best < 0) return 1            // full board
        val next = b.toMutableList()
        var sols = 0
        for (v in bestOpts) {
            next[best] = v
            // The remaining cap is passed down so that the subtree stops early. For example, with
            // cap 2 and one solution already found, the next branch is asked for at most 1.
            sols += count(next, cap - sols)
            if (sols >= cap) break
        }
        return sols
    }
}
