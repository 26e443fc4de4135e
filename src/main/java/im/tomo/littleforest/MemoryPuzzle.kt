/*
 * Describes a memory puzzle: grid side n, the cells to recall, and whether their order matters.
 */
package im.tomo.littleforest

data class MemoryPuzzle(val n: Int, val cells: List<Int>, val ordered: Boolean)
