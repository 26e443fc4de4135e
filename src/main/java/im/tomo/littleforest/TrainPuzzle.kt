/*
 * A grid puzzle in which a train moves one cell per command within a w by h grid. Edges and rocks
 * block movement. The goal counts only once the box cell has been visited, or immediately if there
 * is no box. run replays a program and reports where it stopped, and shortest searches the states
 * breadth-first for a minimal command list.
 */
package im.tomo.littleforest

data class TrainPuzzle(
    val w: Int,
    val h: Int,
    val start: P,
    val dir: Int,
    val goal: P,
    val box: P?,
    val rocks: Set<P>,
    var slots: Int = 0,
    var solution: List<Cmd> = listOf<Cmd>().toMutableList(),
) {
    data class P(var x: Int, var y: Int)

    enum class Cmd(val rawValue: Int) {
        up(0), right(1), down(2), left(3);

        companion object {
            fun of(v: Int) = entries.firstOrNull { it.rawValue == v }

            val allCases get() = entries.toMutableList()
        }
    }

    data class State(var p: P, var dir: Int, var box: Boolean)

    /**
     * With no box, the box condition starts out already met.
     */
    val first: State get() = State(start, dir, box == null)
    val cmds get() = listOf(Cmd.left, Cmd.up, Cmd.down, Cmd.right)

    fun done(s: State) = s.p == goal && s.box

    fun step(s: State, c: Cmd): State? {
        // P has mutable fields, so the point is copied too; otherwise moving t would also move s.
        val t = s.copy(p = s.p.copy())
        t.dir = c.rawValue
        // Direction 0 means y-1, 1 means x+1, 2 means y+1 and 3 means x-1.
        t.p.x += mutableListOf(0, 1, 0, -1)[t.dir]
        t.p.y += mutableListOf(-1, 0, 1, 0)[t.dir]
        if (t.p.x !in 0 until w || t.p.y !in 0 until h || rocks.contains(t.p)) return null
        if (t.p == box) t.box = true
        return t
    }

    /** 执行指令序列。返回(轨迹,停步)。 */
    fun run(cs: List<Cmd>): Pair<List<State>, Int?> {
        var st = listOf(first).toMutableList()
        for ((idx, c) in cs.withIndex()) {
            // Commands after reaching the goal are ignored.
            if (done(st.last())) break
            val t = step(st.last(), c)
            // Returns the states reached so far and the index of the blocked command.
            if (t == null) return st to idx
            st.add(t)
        }
        return st to null
    }

    /**
     * Returns an empty list if the start is already done, and null if the goal is unreachable.
     * States are compared by position, direction and box flag.
     */
    fun shortest(s0: State? = null): List<Cmd>? {
        val start = s0 ?: first
        var from = mutableMapOf<State, Pair<State, Cmd>>()
        val seen = mutableSetOf<State>(start)
        var q = listOf(start).toMutableList()
        var qi = 0
        while (qi < q.size) {
            val s = q[qi]
            qi++
            if (done(s)) {
                var path = listOf<Cmd>().toMutableList()
                var at = s
                while (true) {
                    val e = from[at] ?: break
                    path.add(e.second)
                    at = e.first
                }
                return path.reversed()
            }
            // The order of cmds decides which of several equally short paths is found.
            for (c in cmds) {
                val t = step(s, c)
                if (t == null || !seen.add(t)) continue
                from[t] = s to c
                q.add(t)
            }
        }
        return null
    }
}
