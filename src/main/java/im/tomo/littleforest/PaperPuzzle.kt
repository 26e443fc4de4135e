/*
 * Holds a paper-folding puzzle; unfold builds the full pattern from the folded cut.
 */
package im.tomo.littleforest

/**
 * Paper-folding puzzle: a cut pattern on folded paper, unfolded along x = 0
 * and, if `twice`, also along y = 0.
 * `true` marks a hole.
 */
data class PaperPuzzle (
    /** The cut on the folded paper. */
    val cut: List<List<Boolean>>,

    /** Whether the paper is also folded along y = 0. */
    val twice: Boolean,

    /** Candidate unfolded patterns. */
    val choices: List<List<List<Boolean>>>,

    /** Index into `choices` as the right unfold. */
    val pick: Int
) {
    companion object {
        /**
         * Unfolds `c` by mirroring each row along x = 0 and, if `twice`,
         * by also mirroring the rows along y = 0.
         */
        fun unfold(c: List<List<Boolean>>, twice: Boolean): List<List<Boolean>> {
            val xs = mutableListOf<List<Boolean>>()
            // Each row is followed by its own reverse, so [hole, paper] becomes [hole, paper,
            // paper, hole] and the width doubles.
            for (r in c) xs += r + r.rev()
            // The list of rows then repeats in reverse, which doubles the height too.
            return if (twice) xs + xs.rev() else xs
        }
    }
}
