/*
 * Immutable holder that groups five values of independent types.
 */
package im.tomo.littleforest

data class T5<A, B, C, D, E>(val v0: A, val v1: B, val v2: C, val v3: D, val v4: E)
