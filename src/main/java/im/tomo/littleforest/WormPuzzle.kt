/*
 * Holds a fill-in-the-blank puzzle. answer indexes full by hole, so hole must be a valid index.
 */
package im.tomo.littleforest

// `full` = the complete sentence (answer = full[hole]); `choices` = the options offered.

data class WormPuzzle(val full: List<Token>, val hole: Int, val choices: List<Token>) {
    val answer: Token get() = full[hole]
}
