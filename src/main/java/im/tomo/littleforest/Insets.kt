/*
 * Holds four edge distances for the top, left, bottom and right sides.
 */
package im.tomo.littleforest

data class Insets(val top: Double, val left: Double, val bottom: Double, val right: Double)
