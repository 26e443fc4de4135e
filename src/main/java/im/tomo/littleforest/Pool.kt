/*
 * Serves questions for play and lessons: make sends math areas to a JSON pack in the current
 * language's assets and all other areas to Generator, while lesson cycles through a skill's makes
 * and redraws repeats. A pack is parsed once into the LRU cache. next then picks one entry using a
 * per-key bitmask kept in preferences, and decode turns that positional JSON array into a
 * Question. The nested puzzle is handed to figure, hands and faces. Lesson keys are read once per
 * language and kept for as long as the object lives.
 */
package im.tomo.littleforest

import android.content.Context
import android.content.SharedPreferences
import android.util.LruCache
import org.json.JSONArray
import org.json.JSONObject

/// Hands out questions from the bundled packs. A pack is spent in full before any of its
/// questions repeats. Which ones were served is kept in shared preferences, so it lasts across launches.
object Pool {

    /**
     * Fetched again on every access through App.act rather than held; each pack key maps to an int
     * bitmask of the indexes already served.
     */
    private val used: SharedPreferences get() = App.act.getSharedPreferences("question-pool", Context.MODE_PRIVATE)

    /// Start over.
    fun clear() { used.edit().clear().apply() }

    /**
     * Holds up to 12 parsed packs keyed by asset path, so each language's copy of a pack is cached
     * separately.
     */
    private val cache = LruCache<String, JSONArray>(12)
    /**
     * Parsed lessons.json per language; entries are never evicted, unlike the pack cache.
     */
    private val lessonKeys = LinkedHashMap<Lang, JSONObject>()
    private fun lessons(lang: Lang): JSONObject =
        lessonKeys.getOrPut(lang) { JSONObject(requireNotNull(asset("${lang.tag}/lessons.json"))) }

    /// Picks an index of a pack of `size` that was not served yet for `key`, starting over once all were.
    @Synchronized
    private fun next(key: String, size: Int): Int {
        // Mask of the low size bits, e.g. size 4 gives 0b1111; the method is synchronized so the
        // read, pick and write of one key happen together.
        val bits = (1 shl size) - 1
        // Masking drops stored bits beyond the current size, so indexes past the end of the pack
        // are not counted as spent.
        val spent = used.getInt(key, 0) and bits
        // Once every index is spent the set resets, e.g. size 3 with spent 0b111 gives seen 0 and
        // all three are free again.
        val seen = if (spent == bits) 0 else spent
        val free = (0 until size).filter { ((1 shl it) and seen) == 0 }
        // An empty pack leaves free empty, and random then throws.
        val pick = free.random()
        // Saves the pick on top of seen, so right after a reset the mask holds only this one bit;
        // apply writes in the background.
        used.edit().putInt(key, seen or (1 shl pick)).apply()
        return pick
    }

    /// One question of a kind at a level: math areas draw from the bundled pack, the others are generated.
    fun make(kind: Kind, level: Int): Question =
        if (kind.area.isMath) draw("${kind.rawValue}.${level.coerceIn(1, maxLevel)}")
        else Generator().make(kind, level)

    /// n questions for a skill, cycling through its makes in shuffled order.
    fun lesson(skill: Skill, n: Int): List<Question> {
        // Maps each skill id to an array of pack keys whose indexes line up with skill.makes.
        val tags = lessons(Lang.current)
        val keys = tags.getJSONArray(skill.id)
        // Shuffled once per lesson; question i uses order[i % size], e.g. with 3 makes and n = 7
        // that gives order positions 0,1,2,0,1,2,0.
        val order = skill.makes.indices.shuffled()
        val out = mutableListOf<Question>()
        for (i in 0 until n) {
            val at = i % order.size
            val make = skill.makes[order[at]]
            var question = pickLesson(make, keys, order[at])
            // Redraw while the same prompt and body are already in this lesson, at most 20 times.
            var tries = 0
            while (tries++ < 20 &&
                out.any { it.prompt == question.prompt && it.body == question.body })
                question = pickLesson(make, keys, order[at])
            // Overwrites whatever skill the drawn question carried with this lesson's id.
            question.skill = skill.id
            out.add(question)
        }
        return out
    }

    /**
     * A Make.k entry goes through make with its two values; any other make draws the pack key at
     * the same index as the make.
     */
    private fun pickLesson(make: Make, keys: JSONArray, at: Int) =
        if (make is Make.k) Pool.make(make.v0, make.v1) else draw(keys.getString(at))

    private fun draw(key: String): Question {
        // Paths are per language, but the served bitmask in next is keyed only by key, so all
        // languages share one served state per pack.
        val path = "${Lang.current.tag}/$key.json"
        // On a cache miss the asset must exist, otherwise requireNotNull throws with the path as
        // its message.
        val bank = cache.get(path) ?: JSONArray(requireNotNull(asset(path)) { path }).also { cache.put(path, it) }
        return decode(bank.getJSONArray(next(key, bank.length())))
    }

    /**
     * The entry is positional: a Kind name at 0, an int at 1, three strings at 2 to 4 passed in
     * that order, and the tagged puzzle array at 5. Any unknown tag or wrong type throws.
     */
    fun decode(a: JSONArray): Question {
        // The puzzle tag sits at 0. For math, the figure is at 1, the answer at 2, and a string or
        // null at 3; for hands, the payload array is at 1.
        val puzzle = a.getJSONArray(5).let { p ->
            when (p.getString(0)) {
                "math" -> {
                    // Answer tag num carries an int; any other tag is read as a pick, with a
                    // string list at 1 and an int at 2.
                    val answer = p.getJSONArray(2).let { b ->
                        if (b.getString(0) == "num") MathPuzzle.Answer.num(b.getInt(1))
                        else MathPuzzle.Answer.pick(strings(b, 1), b.getInt(2)) }
                    Puzzle.math(MathPuzzle(
                        figure(p.getJSONArray(1)),
                        answer,
                        if (p.isNull(3)) null else p.getString(3)))
                }
                "hands" -> Puzzle.hands(hands(p.getJSONArray(1)))
                else -> error("Unknown question $p")
            }
        }
        return Question(
            Kind.valueOf(a.getString(0)),
            a.getInt(1),
            a.getString(2),
            a.getString(3),
            a.getString(4),
            puzzle)
    }

    /**
     * These helpers read the nested array at index i as strings, ints, or a list of int rows.
     */
    private fun strings(a: JSONArray, i: Int) = a.getJSONArray(i).let { j -> j.list { it as String } }
    private fun numbers(a: JSONArray, i: Int) = a.getJSONArray(i).let { j -> j.ints }
    private fun rows(a: JSONArray, i: Int) = a.getJSONArray(i).let { j -> j.list { (it as JSONArray).ints } }

    /**
     * The figure tag is at 0 and its arguments follow; sequence accepts non-numbers, which become
     * null entries.
     */
    private fun figure(a: JSONArray): MathFigure = when (a.getString(0)) {
        "expr" -> MathFigure.expr(a.getString(1))
        "objects" -> MathFigure.objects(a.getInt(1), a.getInt(2), a.getInt(3))
        "plates" -> MathFigure.plates(numbers(a, 1))
        "clocks" -> MathFigure.clocks(rows(a, 1))
        "blocks" -> MathFigure.blocks(a.getInt(1), a.getInt(2), a.getInt(3))
        "bar" -> MathFigure.bar(strings(a, 1), a.getString(2), a.getBoolean(3))
        "money" -> MathFigure.money(numbers(a, 1))
        "shape" -> MathFigure.shape(a.getInt(1))
        "chart" -> MathFigure.chart(numbers(a, 1), a.getInt(2))
        "rect" -> MathFigure.rect(a.getInt(1), a.getInt(2), a.getString(3))
        "lines" -> MathFigure.lines(numbers(a, 1))
        "fan" -> MathFigure.fan(a.getInt(1))
        "tags" -> MathFigure.tags(strings(a, 1))
        "ruler" -> MathFigure.ruler(a.getInt(1), a.getInt(2))
        "pies" -> MathFigure.pies(rows(a, 1))
        "angle" -> MathFigure.angle(a.getInt(1))
        "sequence" -> MathFigure.sequence(a.getJSONArray(1).list { (it as? Number)?.toInt() })
        else -> error("Unknown figure $a")
    }

    /// Decodes the faces at index i; each entry is tagged with its kind.
    private fun faces(a: JSONArray, i: Int): List<Face> = a.getJSONArray(i).let { j ->
        j.list { entry ->
            val e = entry as JSONArray
            // A token carries a nested four-element array: int, int, boolean, int.
            when (e.getString(0)) {
                "text" -> Face.text(e.getString(1))
                "shape" -> Face.shape(e.getInt(1))
                "fruit" -> Face.fruit(e.getInt(1), e.getInt(2))
                "token" -> e.getJSONArray(1).let { k ->
                    Face.token(Token(k.getInt(0), k.getInt(1), k.getBoolean(2), k.getInt(3))) }
                "pie" -> Face.pie(e.getInt(1), e.getInt(2))
                "domino" -> Face.domino(e.getInt(1), e.getInt(2))
                "clock" -> Face.clock(e.getInt(1), e.getInt(2))
                "blocks" -> Face.blocks(e.getInt(1))
                else -> error("Unknown face $entry")
            }
        }
    }

    /**
     * Each point is a two-number array read as doubles.
     */
    private fun points(a: JSONArray) = a.list { p ->
        val pt = p as JSONArray
        Pt(pt.getDouble(0), pt.getDouble(1))
    }

    /**
     * Reads index 1 as a list of point lists; trace and jigsaw both use it.
     */
    private fun paths(a: JSONArray) = a.getJSONArray(1).list { p -> points(p as JSONArray) }

    /**
     * Dispatches on the tag at 0 like figure. line allows null at index 4, slots allows null
     * entries in its first list, and board, tap and times turn their numbers into mutable sets.
     */
    private fun hands(a: JSONArray): Hands = when (a.getString(0)) {
        "paint" -> Hands.paint(a.getInt(1), a.getInt(2))
        "board" -> Hands.board(numbers(a, 1).toMutableSet(), a.getInt(2))
        "dots" -> Hands.dots(points(a.getJSONArray(1)))
        "trace" -> Hands.trace(paths(a))
        "jigsaw" -> Hands.jigsaw(paths(a))
        "line" -> Hands.line(a.getInt(1), a.getInt(2), a.getInt(3),
            if (a.isNull(4)) null else a.getInt(4), a.getInt(5))
        "clock" -> Hands.clock(a.getInt(1), a.getInt(2), a.getInt(3))
        "match" -> Hands.match(faces(a, 1), faces(a, 2), numbers(a, 3))
        "sort" -> Hands.sort(faces(a, 1), faces(a, 2), numbers(a, 3))
        "deal" -> Hands.deal(a.getInt(1), a.getInt(2))
        "build" -> Hands.build(a.getInt(1))
        "pay" -> Hands.pay(a.getInt(1))
        "flip" -> Hands.flip(faces(a, 1), numbers(a, 2))
        "order" -> Hands.order(faces(a, 1), numbers(a, 2))
        "tap" -> Hands.tap(faces(a, 1), numbers(a, 2).toMutableSet())
        "slots" -> Hands.slots(a.getJSONArray(1).list { it as? String }, strings(a, 2))
        "put" -> Hands.put(a.getInt(1), a.getInt(2))
        "array" -> Hands.array(a.getInt(1), a.getInt(2))
        "times" -> Hands.times(numbers(a, 1).toMutableSet(), a.getInt(2))
        "graph" -> Hands.graph(numbers(a, 1))
        "column" -> Hands.column(a.getInt(1), a.getInt(2), a.getString(3))
        else -> error("Unknown hands puzzle $a")
    }
}
