/*
 * Maps each named font weight to its numeric value, from 500 to 900.
 */
package im.tomo.littleforest

/** Numeric font weights used by the app. */
enum class Weight(val v: Int) {
    medium(500), bold(700), heavy(800), black(900),
}
