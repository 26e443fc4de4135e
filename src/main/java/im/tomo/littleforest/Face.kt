/*
 * A closed set of card faces, each kind carrying the numbers, token or text it shows.
 */
package im.tomo.littleforest

sealed class Face {
    data class pie(val v0: Int, val v1: Int) : Face()
    data class fruit(val v0: Int, val v1: Int) : Face()
    data class clock(val v0: Int, val v1: Int) : Face()
    data class blocks(val v0: Int) : Face()
    data class domino(val v0: Int, val v1: Int) : Face()
    data class shape(val v0: Int) : Face()
    data class token(val v0: Token) : Face()
    data class text(val v0: String) : Face()
}
