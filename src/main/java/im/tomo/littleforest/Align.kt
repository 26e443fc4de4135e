/*
 * Two horizontal alignment choices, left and center.
 */
package im.tomo.littleforest

enum class Align { left, center }
