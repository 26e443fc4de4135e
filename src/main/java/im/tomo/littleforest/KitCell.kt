/*
 * Builds a KitCell tree from a JSONObject: from copies each key into a nullable property through
 * the object's typed helpers. It recurses through KitCell::from for the nested "row" list and for
 * each inner array of "tb", and hands each "ch" element to KitChart.from.
 */
package im.tomo.littleforest

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every property is nullable and defaults to null, so a cell can hold just the keys that apply to
 * it.
 */
data class KitCell(
    var s: String? = null,
    var i: String? = null,
    var n: Int? = null,
    var b: Int? = null,
    var v: Int? = null,
    var k: Double? = null,
    var c: List<Int>? = null,
    var nl: List<Int>? = null,
    var dm: List<Int>? = null,
    var ru: List<Int>? = null,
    var ar: List<Int>? = null,
    var fr: List<Int>? = null,
    var vert: List<String>? = null,
    var row: List<KitCell>? = null,
    var ch: List<KitChart>? = null,
    var tk: List<Int>? = null,
    var cr: List<Int>? = null,
    var po: List<Int>? = null,
    var fnl: List<Int>? = null,
    var sd: String? = null,
    var tb: List<List<KitCell>>? = null,
) {
    companion object {
        /**
         * The parameter is Any? so the function can be passed directly as a list element mapper;
         * anything other than a JSONObject makes the cast throw.
         */
        fun from(x: Any?): KitCell {
            val o = x as JSONObject
            return KitCell(
                s = o.str("s"),
                i = o.str("i"),
                n = o.int("n"),
                b = o.int("b"),
                v = o.int("v"),
                k = o.num("k"),
                c = o.ints("c"),
                nl = o.ints("nl"),
                dm = o.ints("dm"),
                ru = o.ints("ru"),
                ar = o.ints("ar"),
                fr = o.ints("fr"),
                vert = o.strs("vert"),
                row = o.list("row", f = KitCell::from),
                ch = o.list("ch") { KitChart.from(it as JSONArray) },
                tk = o.ints("tk"),
                cr = o.ints("cr"),
                po = o.ints("po"),
                fnl = o.ints("fnl"),
                sd = o.str("sd"),
                tb = o.list("tb") { (it as JSONArray).list(f = KitCell::from) },
            )
        }
    }
}
