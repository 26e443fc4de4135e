/*
 * Reads the top-level "cats" string list and "games" list into a KitData.
 */
package im.tomo.littleforest

import org.json.JSONObject

class KitData(val cats: List<String>, val games: List<KitGame>) {
    companion object {
        fun from(o: JSONObject): KitData {
            return KitData(
                cats = o.strs("cats")!!,
                games = o.list("games") { KitGame.from(it as JSONObject) }!!,
            )
        }
    }
}
