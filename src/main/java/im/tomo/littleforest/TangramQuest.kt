/*
 * Pairs a puzzle with a mutable list of turn values and a lines flag.
 */
package im.tomo.littleforest

data class TangramQuest(val puzzle: TangramPuzzle, val turns: MutableList<Int>, val lines: Boolean) {
}
