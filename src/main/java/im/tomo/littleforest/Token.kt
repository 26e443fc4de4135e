/*
 * Mutable value holding a token's shape, colour, big flag and turn.
 */
package im.tomo.littleforest

data class Token(var shape: Int = 0, var color: Int = 0, var big: Boolean = true, var turn: Int = 0)
