/*
 * A puzzle made of pals moving in or out; inside, who and total are all computed from the moves.
 */
package im.tomo.littleforest

data class FarmPuzzle(
    val moves: List<Move>,
    val pals: List<Int>,
    val count: Boolean,
) {
    data class Move(val pal: Int, val inn: Boolean)

    // net count per pal: moves in minus moves out, keeping only positive counts
    val inside: Map<Int, Int>
        get() {
            val net = mutableMapOf<Int, Int>()
            /**
             * Moves of pal 3 in, in, then out give 3 a net count of 1; a pal that only left gets
             * -1 and is dropped.
             */
            for (m in moves) net[m.pal] = (net[m.pal] ?: 0) + if (m.inn) 1 else -1
            return net.filter { it.value > 0 }
        }

    val who: Set<Int> get() = inside.keys.toMutableSet()
    val total: Int get() = inside.values.sum()
}
