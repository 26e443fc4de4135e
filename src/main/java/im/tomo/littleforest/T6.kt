/*
 * Immutable six-field tuple, covariant in each of its component types.
 */
package im.tomo.littleforest

data class T6<out A, out B, out C, out D, out E, out F>(
    val v0: A, val v1: B, val v2: C, val v3: D,
    val v4: E, val v5: F)
