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
            str(o, "h"), list(o, "bins", cell), ints(o, "bin"), ints(o, "vals"), bool(o, "vert"),
            list(o, "tan") { g -> list(g as JSONArray) { r -> (r as JSONArray).ints } },
            o.getString("t"), o.getString("p"), any(o, "stem")?.let(cell), list(o, "opts", cell), ints(o, "ok"), list(o, "groups") { KitGroup.from(it) },
            int(o, "a"), int(o, "n"), ints(o, "seq"), bool(o, "flash"),
            int(o, "cols"), list(o, "l", cell), list(o, "r", cell),
            bool(o, "mem"), list(o, "grid") { g -> list(g as JSONArray) { it.toString() } }, strs(o, "bank"), bool(o, "eq"), ints(o, "box"),
            list(o, "toks", cell), str(o, "unit"), list(o, "paths") { p -> list(p as JSONArray) { seg -> list(seg as JSONArray) { pt -> (pt as Number).toDouble() } } }, ints(o, "grid2"),
            list(o, "cells") { KitSpot.from(it) }, bool(o, "right"), list(o, "pieces") { KitPiece.from(it) }, ints(o, "ini"), ints(o, "sol"),
            ints(o, "io"), ints(o, "lock"), any(o, "yes")?.let(cell), any(o, "no")?.let(cell), list(o, "seqb") { it as Boolean },
            ints2(o, "goal"), ints2(o, "start"), ints(o, "caps"),
        )
    }
}
