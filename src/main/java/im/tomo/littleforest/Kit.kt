/*
 * Loads each language's content catalogue lazily from the assets, optionally replacing its string
 * values through a translation table, and adds drawing helpers for icons, a tent and game covers,
 * sound shortcuts and star records kept in the shared store. `data` resolves the entry for
 * `Lang.current`, so the first read parses and later reads reuse the result. `warm` forces that
 * first read on a background thread. `passed` checks `stars` before writing, so each level is
 * recorded at most once per game.
 */
package im.tomo.littleforest

import org.json.JSONArray
import org.json.JSONObject

/** The kit catalogue: per-language content, its art, sounds and earned stars. */
object Kit {

    /**
     * Content per language, parsed lazily. The base file is read from the assets. When the
     * language has a translation table, `<tag>/Play.json` is applied to it before parsing.
     * `warm()` starts the load on a background thread.
     */
    private val banks: Map<Lang, Lazy<KitData?>> = Lang.entries.associateWith { lang ->
        lazy {
            // English starts from its own base file and every other language starts from
            // play.json; a missing base asset gives that language null data.
            val base = asset(if (lang == Lang.enUS) "play.en.json" else "play.json")
                ?: return@lazy null
            val root = JSONObject(base)
            if (lang.usesTable) {
                // A language marked as using a table throws here if its table asset is absent,
                // instead of yielding null like a missing base file.
                val table = JSONObject(
                    requireNotNull(asset("${lang.tag}/Play.json")),
                )
                // The result is discarded because `translate` rewrites `root` itself before
                // `KitData.from` reads it.
                translate(root, table)
            }
            KitData.from(root)
        }
    }

    val data: KitData? get() = banks.getValue(Lang.current).value

    fun warm() {
        // The thread only reads `data` to trigger the load. Kotlin's default `lazy` is
        // synchronized, so a main-thread read during loading waits for this one instead of parsing
        // a second time.
        Thread { data }.start()
    }

    /** Replaces, in place, every string value (keys stay as they are) that the table lists;
     * strings it does not list pass through. */
    private fun translate(value: Any, table: JSONObject): Any {
        // Numbers, booleans and other values fall through unchanged; with the table {"Apple":
        // "苹果"}, the value "Apple" becomes "苹果".
        when (value) {
            is String -> return table.optString(value, value)
            is JSONObject -> for (key in value.keys()) {
                value.put(key, translate(value[key], table))
            }
            is JSONArray -> for (i in 0 until value.length()) {
                value.put(i, translate(value[i], table))
            }
        }
        return value
    }

    // --- art ---

    fun draw(n: String, r: Rect) = drawIcon(n, r)

    /**
     * Returns true when it drew the name and false otherwise, so callers can fall back to other
     * art.
     */
    private fun drawIcon(n: String, r: Rect): Boolean {
        val px = min(r.width, r.height)
        val mid = r.mid
        when {
            n.hasPrefix("mark_") -> {
                // Strips "mark_"; Props art takes precedence, otherwise a symbol is drawn in a
                // tone chosen by name, defaulting to blue.
                val name = str(n.dropFirst(5))
                if (Props.draw(name, r)) return true
                val tone = mutableMapOf(
                    "star.fill" to C.yellow.mix(Color.black, 0.08),
                    "heart.fill" to C.red,
                    "leaf.fill" to C.green,
                    "moon.fill" to C.purple,
                )[name] ?: C.blue
                drawSymbol(name, mid, px * 0.72, tone)
                return true
            }
            // This branch must come before the "ice_" prefix: "cone" is not a number, so that
            // branch would return false for it.
            n == "ice_cone" -> {
                Curve(
                    roundedRect = Rect(mid.x - 0.5 * px, r.minY + 0.1 * px, px, px * 0.24),
                    cornerRadius = 10.0,
                ).toon(C.wood, 4.0)
                return true
            }
            // The numeric suffix picks one of eight scoop colours, e.g. "ice_10" gives 10 % 8 = 2,
            // green; a non-numeric suffix returns false.
            n.hasPrefix("ice_") -> n.dropFirst(4).toIntOrNull()?.let { c ->
                ell(mid.x, mid.y, px * 0.46, px * 0.4).toon(
                    mutableListOf(
                        C.red, C.yellow, C.green, C.blue,
                        C.purple, C.pink, Color.white, Color(0xB97F56),
                    )[c % 8],
                    4.0,
                )
                return true
            }
        }
        return false
    }

    fun tent(r: Rect) {
        // The five stripes, each 0.4 × halfBase wide, together span mid.x ± halfBase, from mid.y
        // down to baseY; the roof, the window circle and the dark door are drawn over them in that
        // order.
        val px = min(r.width, r.height) * 0.9
        val mid = r.mid
        val w = px * 0.45
        val baseY = mid.y + w
        val halfBase = px * 0.42
        mutableListOf(
            C.red, Color.white, C.red, Color.white, C.red,
        ).forEachIndexed { i, fill ->
            val left = mid.x - halfBase + i * halfBase * 0.4
            Curve(
                Rect(left, baseY - w, halfBase * 0.4, w),
            ).toon(fill, 2.5)
        }
        poly(
            mutableListOf(
                mid.x to baseY - px * 0.88,
                mid.x + halfBase * 1.2 to baseY - halfBase,
                mid.x - halfBase * 1.2 to baseY - halfBase,
            ),
        ).toon(C.yellow, 4.0)
        ell(mid.x, baseY - px * 0.62, px * 0.07, px * 0.07).toon(C.blue, 3.0)
        Curve(
            roundedRect = Rect(mid.x - px * 0.1, baseY - px * 0.28, px * 0.2, px * 0.28),
            cornerRadius = px * 0.08,
        ).toon(C.ink, 0.0)
    }

    // --- per-game art ---

    fun cover(g: KitGame, r: Rect) {
        // Game-specific cover art wins; otherwise the game's symbol is drawn at 46% of the height,
        // capped at 120.
        if (Cover.draw(g.id, r)) return
        drawSymbol(g.icon, r.mid, min(r.height * 0.46, 120.0), C.ink)
    }

    /**
     * The category picks a colour cyclically, e.g. cat 7 gives 7 % 6 = 1, red.
     */
    fun tint(g: KitGame): Color = mutableListOf(
        C.yellow, C.red, C.green, C.blue,
        C.pink, C.purple,
    )[g.cat % 6]

    // --- sounds and progress ---

    fun sfx(n: String) {
        // Any name except "wrong" plays the pop sound.
        Sfx.play(if (n == "wrong") Sfx.Sound.wrong else Sfx.Sound.pop)
    }

    /**
     * False when the game has no record yet or the level is not in its list.
     */
    fun stars(g: String, l: Int): Boolean = Store.shared.p.kit[g]?.contains(l) == true

    /** Records a star on the first pass; re-plays change nothing. */
    fun passed(g: String, l: Int) {
        if (stars(g, l)) return
        // `getOrPut` creates the game's list on its first star.
        Store.shared.edit { it.kit.getOrPut(g) { ArrayList() }.add(l) }
    }
}
