/*
 * Models a three-stack puzzle and explores its states. moves lists every one-item move from an
 * arrangement. distances runs a breadth-first search over those moves to give the fewest moves
 * from a start to each reachable arrangement. States are lists of stacks compared by value as map
 * keys.
 */
package im.tomo.littleforest

// Three-stack puzzle: start and goal arrangements, the best move count and a move limit.
data class StackPuzzle(
    val start: List<List<Int>>,
    val goal: List<List<Int>>,
    val best: Int,
    val limit: Int,
) {
    companion object {
        // Every state reachable by moving the top item of a non-empty stack
        // onto another stack.
        fun moves(s: List<List<Int>>): List<List<List<Int>>> {
            val out = mutableListOf<List<List<Int>>>()
            // Only stacks 0 to 2 are used, giving up to six successors.
            for (a in 0..2) for (b in 0..2) {
                if (a == b || s[a].isEmpty()) continue
                val next = cp(s)
                // The end of each list is the top of its stack.
                next[b].add(next[a].popEnd())
                out.add(cp(next))
            }
            return out
        }

        // Breadth-first search from s: the move count to every reachable state.
        fun distances(s: List<List<Int>>): MutableMap<List<List<Int>>, Int> {
            val seen = mutableMapOf<List<List<Int>>, Int>()
            seen[s] = 0
            val queue = mutableListOf(s)
            var i = 0
            // The list is used as a queue with a read index, so states are visited in first-in,
            // first-out order.
            while (i < queue.size) {
                val here = queue[i]; i++
                for (next in moves(here)) if (seen[next] == null) {
                    seen[next] = seen[here]!! + 1
                    queue.add(cp(next))
                }
            }
            // The start state is included with distance 0.
            return seen
        }
    }
}
