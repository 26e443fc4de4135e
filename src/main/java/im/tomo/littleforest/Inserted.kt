/*
 * Holds one Boolean named first, with data-class equality and copy.
 */
package im.tomo.littleforest

data class Inserted(val first: Boolean)
