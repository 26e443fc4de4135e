/*
 * Describes a mirror puzzle: grid size, target colours, editable cells, colour count and bar
 * layout flags.
 */
package im.tomo.littleforest

data class MirrorPuzzle(val cols: Int, val rows: Int, val target: List<Int>, val open: Set<Int>,
                        val colors: Int, val both: Boolean, val sideways: Boolean)
