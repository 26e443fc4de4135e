package im.tomo.littleforest

/** Four values. */
data class T4<A, B, C, D>(val v0: A, val v1: B, val v2: C, val v3: D)
