/*
 * Holds an achievement's progress, which counts as won once now reaches goal.
 */
package im.tomo.littleforest

data class Trophy(val name: String, val desc: String, val now: Int, val goal: Int) {
    val won: Boolean get() = now >= goal
}
