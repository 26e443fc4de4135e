/*
 * Pairs a math figure with its answer, either a number or a string list with an index.
 */
package im.tomo.littleforest

data class MathPuzzle(val figure: MathFigure, val answer: Answer, var check: String? = null) {
    sealed class Answer {
        data class num(val v0: Int) : Answer()
        data class pick(val v0: List<String>, val v1: Int) : Answer()
    }
}
