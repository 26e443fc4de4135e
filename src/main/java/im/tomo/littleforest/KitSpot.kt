/*
 * Reads a JSON array's two ints and a color string into a spot.
 */
package im.tomo.littleforest

import org.json.JSONArray

/** A colored spot: [y, x, color]. */
data class KitSpot(val y: Int, val x: Int, val col: String) {
    companion object {
        fun from(x: Any?) = (x as JSONArray).let {
            KitSpot(it.getInt(0), it.getInt(1), it.getString(2))
        }
    }
}
