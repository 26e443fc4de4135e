/*
 * Reads a group's ids list and its count n from JSON.
 */
package im.tomo.littleforest

import org.json.JSONObject

data class KitGroup(val ids: List<Int>, val n: Int) {
	companion object {
		fun from(x: Any?): KitGroup {
			val o = x as JSONObject
			return KitGroup(o.ints("ids")!!, o.getInt("n"))
		}
	}
}
