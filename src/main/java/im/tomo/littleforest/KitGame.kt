package im.tomo.littleforest

import org.json.JSONArray
import org.json.JSONObject

/** 同一个类型的多个关卡。 */
class KitGame(
    val id: String, val title: String, val cat: Int, val icon: String, val extra: Boolean?,
    val levels: List<List<KitProblem>>
) {
    /** 第一个还没拿到星的关卡；都拿到了就是 null。 */
    val todo: Int? get() = levels.indices.firstOrNull { !Kit.stars(id, it) }

    /** 拿过星的，或者下一个该做的。其他都锁着。 */
    fun unlocked(i: Int) =
        i in levels.indices && (Kit.stars(id, i) || i == todo)

    /** 头 5 个。 */
    fun questions(l: Int): List<Question> = levels[l].prefix(5).map { p ->
        p.cat = cat; p.skin = id; p.level = l
        Question(
            Kind.matrix, 1, p.p,
            p.h ?: tr("再仔细看一看，慢慢想。", "Take your time. Have another look."),
            "", Puzzle.kit(p)
        )
    }

    companion object {
        fun from(o: JSONObject) = KitGame(
            o.getString("id"), o.getString("title"), o.getInt("cat"), o.getString("icon"),
            o.bool("extra"), o.list("levels") { a -> (a as JSONArray).list { KitProblem.from(it as JSONObject) } }!!
        )
    }
}
