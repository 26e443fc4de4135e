/*
 * Holds one piece's position, size, rotation and two string fields, read from JSON.
 */
package im.tomo.littleforest

import org.json.JSONObject

data class KitPiece(
    val i: String, val x: Double, val y: Double, val w: Double, val h: Double, val r: Double, val key: String
) {
    companion object {
        /**
         * r defaults to 0 when absent; other missing numbers give NaN.
         */
        fun from(x: Any?): KitPiece = (x as JSONObject).let {
            KitPiece(
                it.optString("i"), it.optDouble("x"), it.optDouble("y"),
                it.optDouble("w"), it.optDouble("h"), it.optDouble("r", 0.0), it.optString("key")
            )
        }
    }
}
