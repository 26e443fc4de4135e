/*
 * Models a sliding-block board where a state is the list of piece positions. cells maps a position
 * to flat row*n+column indices, and grid and range find where a piece may slide. distances
 * searches every reachable state and rates each by its number of moves to a win. Boards are loaded
 * lazily from a bundled JSON file.
 */
package im.tomo.littleforest

import org.json.JSONArray
import org.json.JSONObject

/**
 * Sliding-block parking puzzle: piece 0 has to reach the far end of its line.
 */
data class ParkingPuzzle(
        /** Board side, cells. */
        val n: Int,

        /** Pieces; index 0 is the one that has to get out. */
        val pieces: List<Piece>,

        /** `start[i]` as the starting position of `pieces[i]` along its line. */
        val start: List<Int>,

        var best: Int = 0
) {
    /** A horizontal or vertical run of cells. */
    data class Piece(
            val horizontal: Boolean,
            val len: Int,
            val line: Int
    )

    /** Cells occupied by `pieces[i]` as placed at `pos`. */
    fun cells(i: Int, pos: Int): List<Int> {
        val piece = pieces[i]
        val ret = mutableListOf<Int>()
        for (x in 0 until piece.len) {
            ret += if (piece.horizontal) pos + x + piece.line * n
            else piece.line + (x + pos) * n
        }
        return ret
    }

    /** Occupancy after placing all but `except`. */
    fun grid(s: List<Int>, except: Int = -1): List<Boolean> {
        val ret = MutableList(n * n) { false }
        for (i in s.indices) {
            if (i == except) continue
            for (c in cells(i, s[i])) {
                ret[c] = true
            }
        }
        return ret
    }

    /** Free range `[lo, hi]` of values `pieces[i]` can slide in. */
    fun range(s: List<Int>, i: Int): IntRange {
        // Piece i is left off the grid so its own cells do not block it. lo moves down while the
        // cell before the piece is free, and hi moves up while the cell just past the piece's end,
        // hi + len, is free.
        val g = grid(s, i)
        val piece = pieces[i]
        var lo = s[i]
        var hi = s[i]
        while (rangeFree(g, piece, lo - 1)) lo--
        while (rangeFree(g, piece, piece.len + hi)) hi++
        return lo..hi
    }

    private fun rangeFree(occ: List<Boolean>, piece: Piece, i: Int): Boolean {
        // Positions off the board count as blocked, which stops the slides in range.
        if (i < 0 || i >= n) return false
        val c = if (piece.horizontal) piece.line * n + i else piece.line + i * n
        return !occ[c]
    }

    /** Whether piece 0 has reached the far end of its line. */
    fun won(s: List<Int>) = s[0] == n - pieces[0].len

    /** Explores the states reachable from `start`, then maps each state to its
     *  number of moves to the nearest won state; won states get `0`.
     *  Null when more than `limit` states are found. */
    fun distances(limit: Int): Map<List<Int>, Int>? {
        val nbr = mutableMapOf<List<Int>, List<List<Int>>>()
        val q = mutableListOf(start)
        val seen = mutableSetOf(start)
        var i = 0
        while (i < q.count) {
            val s = q[i++]
            // The limit is checked before each expansion, so one expansion may push seen past
            // limit before null is returned.
            if (seen.count > limit) return null
            val ns = mutableListOf<List<Int>>()
            for (p in s.indices) {
                val r = range(s, p)
                for (x in r.first..r.last) {
                    if (x == s[p]) continue
                    // A fresh copy is changed so that s, already a key in seen, stays intact.
                    val s2 = s.cp()
                    s2[p] = x
                    ns.append(s2.cp())
                    if (seen.insert(s2).inserted) q.append(s2.cp())
                }
            }
            nbr[s] = ns.cp()
        }
        // Second pass: a breadth-first search from every won state at once. The d[n] == null test
        // keeps the first, smallest count, and states that are never reached get no entry.
        val d = mutableMapOf<List<Int>, Int>()
        val wins = seen.filterTo(LinkedHashSet()) { won(it) }
        for (s in wins) d[s] = 0
        var cur = wins.arr()
        val vis = mutableSetOf<List<Int>>()
        while (!cur.isEmpty) {
            val nn = mutableListOf<List<Int>>()
            for (s in cur) for (n in nbr[s]!!) {
                if (d[n] == null) {
                    d[n] = d[s]!! + 1
                    nn.append(n.cp())
                }
            }
            cur = nn.cp<List<Int>>()
        }
        return d
    }

    companion object {
        /** Boards loaded from the bundled parking.json, in groups. */
        val bank: List<List<ParkingPuzzle>> by lazy {
            asset("parking.json")?.let { s ->
                JSONArray(s).list {
                    (it as JSONArray).list { o -> from(o as JSONObject) }
                }
            } ?: mutableListOf()
        }

        private fun from(o: JSONObject): ParkingPuzzle {
            val n = o.getInt("n")
            val pieces = o.list("pieces") { p ->
                val b = p as JSONObject
                ParkingPuzzle.Piece(
                        b.getBoolean("horizontal"), b.getInt("len"), b.getInt("line")
                )
            }!!
            val start = o.ints("start")!!
            val best = o.optInt("best")
            return ParkingPuzzle(n, pieces, start, best)
        }
    }
}
