/*
 * Keeps one child's profile in memory and persists it to a single JSON file, so every change ends
 * in a save. Callers change the profile directly or through `edit`, `record`, `addTime` and
 * `finishDaily`; each of these calls `save`, which posts one `flush` to the main thread. `flush`
 * writes the whole profile through a temp file and a rename. The rest reads the profile to derive
 * levels, per-day logs keyed by local calendar date, and the question lists for daily and
 * single-kind sessions.
 */
package im.tomo.littleforest

import android.util.Log
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Locale

/** Holds the child's profile and keeps it saved in one JSON file. */
class Store(private val file: File?) {

    /** Setting a new profile hooks its change notice and saves it. */
    var p: Profile = load()
        set(v) { field = v; v.changed = { save() }; save() }

    init {
        // The initializer for `p` bypasses its setter, so the loaded profile's change notice has
        // to be hooked here.
        p.changed = { save() }
    }

    /**
     * Returns an empty profile when there is no file, when it doesn't exist, or when reading or
     * parsing throws.
     */
    private fun load(): Profile {
        (file ?: return Profile()).takeIf { it.exists() }?.let {
            runCatching { return Profile.from(JSONObject(it.readText())) }
        }
        return Profile()
    }

    /**
     * Saves after the block runs, so changes made inside it need no save of their own.
     */
    fun edit(f: (Profile) -> Unit) { f(p); save() }

    /**
     * Stays true from when a flush is posted until that flush starts.
     */
    private var due = false

    /** Saves asked for before the posted flush runs are coalesced into it. */
    fun save() {
        // With a null file nothing is ever written, so the store is memory-only.
        if (file == null || due) return
        due = true
        App.main.post { flush() }
    }

    /** The write itself. Writes a .tmp file beside this one, syncs it,
     *  then renames it over the file. */
    fun flush() {
        // Cleared before writing, so a save during or after this write posts a fresh flush.
        due = false
        val target = file ?: return
        runCatching {
            target.parentFile?.mkdirs()
            val s = File("${target.path}.tmp")
            FileOutputStream(s).use {
                it.write(p.json().toString().toByteArray())
                it.fd.sync()
            }
            // A failed rename throws here, which `runCatching` turns into the logged error.
            check(s.renameTo(target))
        }.onFailure { Log.e("LittleForest", "存档没写成", it) }
    }

    /**
     * Reading does not insert an entry, unlike `todayLog`, so checks that only look leave the day
     * map unchanged.
     */
    val today: DayLog get() = p.days[key(Date.now)] ?: DayLog()

    fun todayLog(): DayLog = p.days.getOrPut(key(Date.now)) { DayLog() }

    /** True once today's time reaches the daily limit (in minutes). */
    val timeUp: Boolean get() = p.limit > 0 && today.seconds >= p.limit * 60

    /** The last seven days, oldest first. */
    fun week(): List<Pair<Date, DayLog>> = (6 downTo 0).map {
        // Offsets 6 down to 0 give six days ago first and today last.
        val d = dayBefore(Date.now, it)
        d to (p.days[key(d)] ?: DayLog())
    }

    /** Level for a kind; one not yet practiced starts at the grade's start level, or 1. */
    fun level(k: Kind): Int = p.mastery[k.rawValue]?.level ?: p.grade?.startLevel ?: 1

    /** Fold one answer into everything that keeps score. True if the level went up. */
    fun record(q: Question, ok: Boolean): Boolean {
        // Read before the mastery entry exists, so a new kind starts its record at the level it
        // was shown at.
        val before = level(q.kind)
        val m = p.mastery.getOrPut(q.kind.rawValue) { Mastery(before) }
        // A right answer at the top level, with at least two right before, opens the kind's gold.
        if (ok && m.level == maxLevel && m.right >= 2 && q.kind.rawValue !in p.goldOpen)
            p.goldOpen.add(q.kind.rawValue)
        m.record(ok)
        todayLog().apply { count++; if (ok) correct++ }
        // Most recent first, at most 30 kept.
        if (!ok) {
            p.misses.add(0, Miss(q.kind, q.level, q.prompt, Date.now))
            // The newest miss was inserted at index 0, so keeping the first 30 drops the oldest.
            p.misses = p.misses.prefix(30)
        }
        save()
        // Compared with `before` so the result reports only a rise caused by this answer.
        return level(q.kind) > before
    }

    /** Kit answers count toward today's log but not toward any kind's level. */
    fun recordKit(ok: Boolean) {
        todayLog().apply { count++; if (ok) correct++ }
        save()
    }

    /**
     * Each call adds between 0 and 600 seconds; for example 900 adds 600 and -5 adds 0.
     */
    fun addTime(s: Double) { todayLog().seconds += min(max(0.0, s), 600.0); save() }

    /** Marks today's daily done once; a new animal joins while any are left. True if one did. */
    fun finishDaily(): Boolean {
        // Uses the non-inserting `today`, so a repeat call returns false without touching the log.
        if (today.dailyDone) return false
        todayLog().dailyDone = true
        // The animal count never goes past the number of `Critter` cases.
        val grew = p.animals < Critter.allCases.count
        if (grew) p.animals++
        save()
        return grew
    }

    /**
     * Counts the answers stored in the kind's mastery entry; a kind never practiced counts 0.
     */
    private fun sessionDone(k: Kind): Int = p.mastery[k.rawValue]?.total ?: 0
    private fun sessionSum(a: Area): Int = a.kinds.sumOf { sessionDone(it) }

    /** The daily mix: the three non-math areas with the fewest answers per kind,
     *  plus every math area, one least-done kind from each. */
    private fun sessionDaily(): List<Kind> {
        // This shuffled order breaks ties.
        val others = Area.allCases.filter { !it.isMath }.shuffled()
            .sorted { a, b -> sessionSum(a) * b.kinds.count < sessionSum(b) * a.kinds.count }.prefix(3)
        val math = Area.allCases.filter { it.isMath }
        // The indexes below need at least two math areas, so picks has five entries. Each area
        // needs at least one kind, or `!!` throws.
        val picks = others.plus(math).map { a ->
            a.kinds.shuffled().min { k1, k2 -> sessionDone(k1) < sessionDone(k2) }!!
        }
        // Alternate the other areas with the math ones.
        return mutableListOf(picks[0], picks[3], picks[1], picks[4], picks[2])
    }

    /** This session's questions. kind = null gives the daily mix; a single kind
     *  shows up three times. */
    fun session(kind: Kind?): List<Question> =
        (kind?.let { List(3) { _ -> it } } ?: sessionDaily()).map { Pool.make(it, level(it)) }

    /** The daily session with two kit questions woven in, when two fit the grade. */
    fun adventure(): List<Question> {
        val s = session(null)
        val grade = p.grade?.rawValue ?: 0
        val fits = (Kit.data?.games ?: mutableListOf()).filter { it.levels.isNotEmpty() && (grade >= 2 || it.cat != 2) }
        // Picks the game's level from the grade: with 8 levels and grade 2 it is 8*2/4 plus 0 or
        // 1, so 4 or 5, capped at the last level.
        val gs = fits.shuffled().prefix(2).mapNotNull { g -> g.questions(min(g.levels.size - 1, g.levels.size * grade / 4 + (0..1).random())).randomElement() }
        // When woven, the six-item result leaves out `s[3]`, the second math pick.
        return if (gs.size == 2 && s.size == 5) mutableListOf(s[0], gs[0], s[1], s[2], gs[1], s[4]) else s
    }

    /** All correct answers across every kind. */
    val starCount: Int get() = p.mastery.values.sumOf { it.correct }

    companion object {
        /**
         * Created on first access, which needs `App.act` to be available by then.
         */
        val shared: Store by lazy { Store(File(App.act.filesDir, "profile.json")) }

        fun key(d: Date): String {
            val c = Calendar.getInstance()
            // `d.t` is in seconds. The day key uses the device's default time zone.
            c.timeInMillis = (d.t * 1000).toLong()
            // Uses `Locale.ROOT` so the digits stay ASCII whatever the device language.
            return "%04d-%02d-%02d".format(Locale.ROOT, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        }
    }
}
