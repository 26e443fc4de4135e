/*
 * Holds a child's saved state and converts it to and from a JSON object. Each stored property is
 * an observable delegate made by kept, so every reassignment calls the changed callback. json
 * writes the fields out, turning exam keys into strings and dates into their t value. from reads
 * them back, fills in a default for any missing field, and drops gold, goldOpen, mastery and miss
 * entries whose kind Kind.of does not recognise. Assigning grade also rewrites mastery levels, so
 * the order of assignments in from matters.
 */
package im.tomo.littleforest

import kotlin.properties.Delegates
import org.json.JSONArray
import org.json.JSONObject

///
/// 孩子的小档案：名字、年级、世界、每天的记录、每个关卡的进度。
///
/// 存盘直接用 JSON（from/json）。
/// 字段读取有默认值：存档里缺的字段照样能读。
///
class Profile {
    var name by kept("小朋友")
    var named: Boolean by kept(false) // 有没有起过名字
    var world: World? by kept(null) // 选了哪片森林
    private var gradeNow: Grade? by kept(null) // 年级——决定练题起步等级
    var limit by kept(20) // 每日上限
    var readAloud by kept(true) // 读题
    var sound by kept(true) // 音效
    var music by kept(true) // 音乐
    var song: String? by kept(null) // 选的旋律，可为 null
    var skills: MutableMap<String, SkillLog> by kept(mutableMapOf()) // 每关的星星和做题记录
    var speed: MutableList<Int> by kept(mutableListOf()) // 反应时间
    var exams: MutableMap<Int, Int> by kept(mutableMapOf()) // 每场测验的分数
    var pines by kept(0) // 松果数
    var stickers: MutableList<String> by kept(mutableListOf()) // 已得到的贴纸
    var mastery: MutableMap<String, Mastery> by kept(mutableMapOf()) // 每关的掌握程度（等级从 1 起）
    var days: MutableMap<String, DayLog> by kept(mutableMapOf()) // 按天的记录
    var misses: MutableList<Miss> by kept(mutableListOf()) // 错题记录
    var animals by kept(0) // 森林里小动物的数量
    var treeSeen by kept(0) // 上次看到第几棵树
    var decor: MutableList<Int> by kept(mutableListOf()) // 森林装饰
    var goldOpen: MutableList<String> by kept(mutableListOf()) // 已开放金色挑战的关卡
    var gold: MutableMap<String, Int> by kept(mutableMapOf()) // 每关的金色成绩
    var kit: MutableMap<String, MutableList<Int>> by kept(mutableMapOf()) // 每关的装备列表

    /// 任何属性改动都通知一声。
    var changed: () -> Unit = {}

    /**
     * The callback runs after every assignment, even when the new value equals the old one.
     * Changing the contents of a map or list, such as gold[k] = v, does not reassign the property
     * and so does not call changed.
     */
    private fun <T> kept(v: T) = Delegates.observable(v) { _, _, _ -> changed() }

    // 没起名字时换成按语言翻译的称呼。
    val call: String get() = if (name == "小朋友") tr("小朋友", "friend") else name

    /**
     * Callers read and write grade here, while gradeNow holds the value and does the notifying.
     */
    var grade: Grade?
        get() = gradeNow
        set(v) {
            val old = gradeNow
            // gradeNow is set before the equality check, so assigning the same grade still calls
            // changed once but leaves mastery untouched.
            gradeNow = v
            if (v == old) return
            // 年级一变，等级低于起步级或做题不足 3 次的关卡重置为起步级
            val start = v?.startLevel ?: 1
            for (x in mastery.values)
                if (x.level < start || x.total < 3) x.level = start
        }

    ///
    /// 序列化成 JSON。
    ///
    fun json(): JSONObject {
        val o = JSONObject()
        o.put("name", name)
        o.put("named", named)
        world?.let { o.put("world", it.rawValue) }
        grade?.let { o.put("grade", it.rawValue) }
        o.put("limit", limit)
        o.put("readAloud", readAloud)
        o.put("sound", sound)
        o.put("music", music)
        song?.let { o.put("song", it) }
        o.put("pines", pines)
        o.put("animals", animals)
        o.put("speed", JSONArray(speed))
        o.put("stickers", JSONArray(stickers))
        o.put("treeSeen", treeSeen)
        o.put("decor", JSONArray(decor))
        o.put("goldOpen", JSONArray(goldOpen))
        val g = JSONObject()
        for ((k, v) in gold) g.put(k, v)
        o.put("gold", g)
        val ex = JSONObject()
        // Exam keys are Ints but JSON keys are strings. from parses them back with toIntOrNull and
        // skips any key that is not a number.
        for ((k, v) in exams) ex.put(k.toString(), v)
        o.put("exams", ex)
        val km = JSONObject()
        for ((k, v) in kit) km.put(k, JSONArray(v))
        o.put("kit", km)
        val sk = JSONObject()
        for ((k, s) in skills)
            // The last date is stored as its t value. from rebuilds it with Date, using 0.0 when
            // the value is absent.
            sk.put(k, JSONObject().put("stars", s.stars).put("total", s.total)
                .put("right", s.right).put("last", s.last.t))
        o.put("skills", sk)
        val ms = JSONObject()
        for ((k, x) in mastery)
            ms.put(k, JSONObject().put("level", x.level).put("right", x.right)
                .put("wrong", x.wrong).put("total", x.total).put("correct", x.correct))
        o.put("mastery", ms)
        val dy = JSONObject()
        for ((k, x) in days)
            dy.put(k, JSONObject().put("count", x.count).put("correct", x.correct)
                .put("seconds", x.seconds).put("dailyDone", x.dailyDone)
                .put("lessons", x.lessons).put("speeds", x.speeds)
                .put("thinks", x.thinks).put("claimed", JSONArray(x.claimed)))
        o.put("days", dy)
        val ms2 = JSONArray()
        for (x in misses)
            ms2.put(JSONObject().put("kind", x.kind.rawValue).put("level", x.level)
                .put("prompt", x.prompt).put("date", x.date.t))
        o.put("misses", ms2)
        return o
    }

    companion object {
        ///
        /// 从存档的 JSON 还原，缺的字段给默认值。
        ///
        fun from(o: JSONObject): Profile {
            // changed is still the empty lambda on this new profile, so the assignments below
            // notify no one until a caller replaces it.
            val p = Profile()
            o.str("name")?.let { p.name = it }
            p.named = o.bool("named") ?: (p.name != "小朋友") // 存档没有这个字段时按名字判断
            p.world = o.int("world")?.let { World.of(it) }
            // grade is assigned before mastery is filled in, so the setter's loop sees an empty
            // map and the saved levels are kept exactly as read.
            p.grade = o.int("grade")?.let { Grade.of(it) } // 经 setter 调整起步等级
            // limit, like name, is assigned only when present, so a missing value keeps the
            // default of 20.
            o.int("limit")?.let { p.limit = it }
            p.readAloud = o.bool("readAloud") ?: true
            p.sound = o.bool("sound") ?: true
            p.music = o.bool("music") ?: true
            p.song = o.str("song")
            p.pines = o.int("pines") ?: 0
            p.animals = o.int("animals") ?: 0
            p.speed = o.ints("speed")?.toMutableList() ?: mutableListOf()
            p.stickers = o.strs("stickers")?.toMutableList() ?: mutableListOf()
            p.treeSeen = o.int("treeSeen") ?: 0
            p.decor = o.ints("decor")?.toMutableList() ?: mutableListOf()
            p.goldOpen = o.strs("goldOpen")?.filter { Kind.of(it) != null }?.toMutableList()
                ?: mutableListOf() // 不认识的关卡丢掉
            o.optJSONObject("gold")?.let { g -> for (k in g.keys()) if (Kind.of(k) != null) p.gold[k] = g.optInt(k) } // 同上：不认识的关不收
            o.optJSONObject("exams")?.let { ex ->
                for (k in ex.keys()) k.toIntOrNull()?.let { p.exams[it] = ex.optInt(k) }
            }
            // Unlike gold and mastery, kit, skills and days keys are not filtered through Kind.of.
            o.optJSONObject("kit")?.let { kr -> for (k in kr.keys()) p.kit[k] = kr.ints(k)?.toMutableList() ?: mutableListOf() }
            o.optJSONObject("skills")?.let { sk ->
                sk.each { k, v -> p.skills[k] = SkillLog(v.optInt("stars"), v.optInt("total"), v.optInt("right"), Date(v.optDouble("last", 0.0))) }
            }
            o.optJSONObject("mastery")?.let { ms ->
                ms.each { k, v -> Kind.of(k)?.let { p.mastery[k] = Mastery(v.optInt("level", 1), v.optInt("right"), v.optInt("wrong"), v.optInt("total"), v.optInt("correct")) } } // 只收认识的关卡
            }
            o.optJSONObject("days")?.let { dy ->
                dy.each { k, v ->
                    p.days[k] = DayLog(v.optInt("count"), v.optInt("correct"), v.optDouble("seconds", 0.0),
                        v.optBoolean("dailyDone"), v.optInt("lessons"), v.optInt("speeds"),
                        v.optInt("thinks"), v.ints("claimed")?.toMutableList() ?: mutableListOf())
                }
            }
            // misses is replaced as a whole list rather than filled in place, so this assignment
            // goes through the delegate.
            o.optJSONArray("misses")?.let { arr ->
                p.misses = arr.list { it as JSONObject }.mapNotNull { v ->
                    Kind.of(v.optString("kind"))?.let {
                        Miss(it, v.optInt("level", 1), v.optString("prompt"), Date(v.optDouble("date", 0.0)))
                    }
                }.toMutableList() // 跳过不认识的关卡
            }
            return p
        }
    }
}
