/*
 * Holds a quest's id, name, pine count and whether it is done.
 */
package im.tomo.littleforest

data class Quest(val id: Int, val name: String, val pines: Int, val done: Boolean)
