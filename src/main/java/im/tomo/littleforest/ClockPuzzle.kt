package im.tomo.littleforest

/**
 * A clock puzzle with [holes] holes and the sequence [seq]; when [back] is set
 * the sequence is answered in reverse.
 */
data class ClockPuzzle(val holes: Int, val seq: List<Int>, val back: Boolean) {
    /** The expected order: [seq], reversed when [back]. */
    val answer: List<Int> get() = if (back) rev(seq) else seq
}
