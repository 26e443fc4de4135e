/*
 * Tells whether a set insert added the element, as MutableSet.insert returns it.
 */
package im.tomo.littleforest

data class Inserted(val inserted: Boolean)
