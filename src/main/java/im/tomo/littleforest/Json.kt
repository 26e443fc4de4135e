/*
 * Typed accessors over org.json: object getters read through opt, so a missing key or a wrongly
 * typed value yields null, while array converters cast each element and throw on a mismatch; asset
 * returns a whole asset file's text, or null on any failure.
 */
package im.tomo.littleforest

import org.json.JSONArray
import org.json.JSONObject

// 资源文本
fun asset(name: String): String? = try {
    App.act.assets.open(name).bufferedReader().use { it.readText() }
} catch (e: Throwable) { null }

// 通用取值（全部走 opt，缺键安全为 null）
fun JSONObject.any(k: String): Any? = opt(k)?.takeIf { it != JSONObject.NULL }
/**
 * Any Number passes and toInt truncates: 2.9 gives 2, while the string "3" gives null.
 */
fun JSONObject.int(k: String): Int? = (opt(k) as? Number)?.toInt()
fun JSONObject.num(k: String): Double? = (opt(k) as? Number)?.toDouble()
fun JSONObject.str(k: String): String? = opt(k) as? String
fun JSONObject.bool(k: String): Boolean? = opt(k) as? Boolean
fun JSONObject.strs(k: String): List<String>? = list(k) { it.toString() }
val JSONArray.ints: List<Int> get() = list { (it as Number).toInt() }
fun <T> JSONArray.list(f: (Any) -> T): List<T> = (0 until length()).map { f(get(it)) }
fun JSONObject.each(f: (String, JSONObject) -> Unit) {
    for (k in keys()) (opt(k) as? JSONObject)?.let { f(k, it) }
}
fun JSONObject.ints(k: String): List<Int>? = optJSONArray(k)?.ints
fun JSONObject.ints2(k: String): List<List<Int>>? = list(k) { (it as JSONArray).ints }
fun <T> JSONObject.list(k: String, f: (Any) -> T): List<T>? = optJSONArray(k)?.list(f)
