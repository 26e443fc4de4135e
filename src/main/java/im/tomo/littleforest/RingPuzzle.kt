/*
 * Plain value holder for one ring puzzle, compared by its four fields.
 */
package im.tomo.littleforest

// A ring of petals with one hidden; the answer is the value at the hidden petal.
data class RingPuzzle(
    val petals: List<Int>,
    val hole: Int,            // index into petals
    val center: Int?,
    val arrow: Boolean,
) {
    /**
     * Throws if hole is outside the indices of petals.
     */
    val answer: Int get() = petals[hole]
}
