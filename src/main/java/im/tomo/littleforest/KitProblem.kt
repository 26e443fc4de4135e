/*
 * Holds one problem's game data as mostly nullable fields and builds it from a JSONObject in the
 * companion's parser. Each JSON key feeds one constructor argument, and nested arrays are
 * converted element by element with casts. "t" and "p" are read with getString, which throws a
 * JSONException when either key is absent. The parser leaves cat, skin and level null, so callers
 * set them after building.
 */
package im.tomo.littleforest

import org.json.JSONArray
import org.json.JSONObject

/** One problem's structured game data. */
data class KitProblem(
    val h: String?, val bins: List<KitCell>?, val bin: List<Int>?, val vals: List<Int>?,
    val vert: Boolean?, val tan: List<List<List<Int>>>?,
    val t: String, val p: String, val stem: KitCell?, val opts: List<KitCell>?, val ok: List<Int>?,
    val groups: List<KitGroup>?,
    val a: Int?, val n: Int?, val seq: List<Int>?, val flash: Boolean?,
    val cols: Int?, val l: List<KitCell>?, val r: List<KitCell>?,
    val mem: Boolean?, val grid: List<List<String>>?, val bank: List<String>?, val eq: Boolean?, val box: List<Int>?,
    val toks: List<KitCell>?, val unit: String?, val paths: List<List<List<Double>>>?,
    val grid2: List<Int>?, val cells: List<KitSpot>?, val right: Boolean?, val pieces: List<KitPiece>?,
    val ini: List<Int>?, val sol: List<Int>?,
    val io: List<Int>?, val lock: List<Int>?, val yes: KitCell?, val no: KitCell?,
    val seqb: List<Boolean>?,
    val goal: List<List<Int>>?, val start: List<List<Int>>?, val caps: List<Int>?,
    // curriculum metadata: the concept ID, the visual skin id and the difficulty level.
    // Null when built by [from]; set afterwards.
    var cat: Int? = null, var skin: String? = null, var level: Int? = null,
) {
    /**
     * from passes its arguments by position, so each parse call must stay in constructor order. A
     * mismatch between same-typed neighbours still compiles but fills the wrong field. In "paths",
     * every point is cast to Number and widened, so [[[0, 1.5]]] becomes [[[0.0, 1.5]]]. A
     * non-array where a JSONArray is cast throws ClassCastException.
     */
    companion object {
        /**
         * This single converter is shared by every KitCell-typed field, so bins, stem, opts, l, r,
         * toks, yes and no all parse the same way. Typed on Any, it works both as a list element
         * mapper and through ?.let on a single value.
         */
        private val cell = { o: Any -> KitCell.from(o) }
        /** Build from a JSONObject of the problem data; only "t" and "p" are required. */
        fun from(o: JSONObject) = KitProblem(
            o.str("h"), o.list("bins", cell), o.ints("bin"), o.ints("vals"), o.bool("vert"),
            o.list("tan") { g -> (g as JSONArray).list { r -> (r as JSONArray).ints } },
            o.getString("t"), o.getString("p"), o.any("stem")?.let(cell), o.list("opts", cell), o.ints("ok"), o.list("groups") { KitGroup.from(it) },
            o.int("a"), o.int("n"), o.ints("seq"), o.bool("flash"),
            o.int("cols"), o.list("l", cell), o.list("r", cell),
            o.bool("mem"), o.list("grid") { g -> (g as JSONArray).list { it.toString() } }, o.strs("bank"), o.bool("eq"), o.ints("box"),
            o.list("toks", cell), o.str("unit"), o.list("paths") { p -> (p as JSONArray).list { seg -> (seg as JSONArray).list { pt -> (pt as Number).toDouble() } } }, o.ints("grid2"),
            o.list("cells") { KitSpot.from(it) }, o.bool("right"), o.list("pieces") { KitPiece.from(it) }, o.ints("ini"), o.ints("sol"),
            o.ints("io"), o.ints("lock"), o.any("yes")?.let(cell), o.any("no")?.let(cell), o.list("seqb") { it as Boolean },
            o.ints2("goal"), o.ints2("start"), o.ints("caps"),
        )
    }
}
