/*
 * Reports reduce-motion as on whenever the app's calm setting is set.
 */
package im.tomo.littleforest

object UIAccessibility {
    val isReduceMotionEnabled get() = App.calm
}
