/*
 * An undirected line between two dots of a one-stroke puzzle, kept with the smaller index first so
 * that the same line traced either way compares equal.
 */
package im.tomo.littleforest

data class Edge(val a: Int, val b: Int) {
    companion object {
        fun of(x: Int, y: Int) = Edge(minOf(x, y), maxOf(x, y))
    }
}
