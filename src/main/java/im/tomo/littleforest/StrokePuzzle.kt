/*
 * Grid size in dots, the edge set to trace, and a dot path.
 */
package im.tomo.littleforest

data class StrokePuzzle(val cols: Int, val rows: Int, val edges: Set<Edge>, val path: List<Int>)
