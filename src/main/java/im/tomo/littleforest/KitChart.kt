/*
 * Decodes a three-entry JSON array by position into a KitChart.
 */
package im.tomo.littleforest

import org.json.JSONArray

data class KitChart(val img: String, val name: String, val n: Int) {
    companion object {
        /**
         * getString and getInt throw JSONException on missing entries.
         */
        fun from(a: JSONArray): KitChart {
            return KitChart(
                a.getString(0),
                a.getString(1),
                a.getInt(2)
            )
        }
    }
}
