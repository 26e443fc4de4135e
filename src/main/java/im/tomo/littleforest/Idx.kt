/*
 * Pairs any element with an Int offset in an immutable data class.
 */
package im.tomo.littleforest

data class Idx<T>(val offset: Int, val element: T)
