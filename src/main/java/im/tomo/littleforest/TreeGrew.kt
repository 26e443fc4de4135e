/*
 * Holds a stage number with a pines count, compared by value.
 */
package im.tomo.littleforest

data class TreeGrew(val stage: Int, val pines: Int)
