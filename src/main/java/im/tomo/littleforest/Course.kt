/*
 * Keeps the learner's progress in Store.p. It builds question sets for lessons, stage exams and
 * topics, records each answer and each finished set, and hands out stars, pines, quests, stickers
 * and trophies. Question building reads stars and stages from the progress log, so what a lesson
 * or topic offers changes as stars are earned. Every method that changes progress ends with
 * save(). Daily counters are written through todayLog(), and quests read them back through today.
 */
package im.tomo.littleforest

// 各年级对应的起始阶
private val Store.startStage: Int
    get() {
        val t = mutableListOf(1, 3, 5, 8)
        // The grade's rawValue indexes the table, so raw value 2 starts at stage 5; a missing
        // grade counts as Grade.pre.
        return t[(p.grade ?: Grade.pre).rawValue]
    }

fun Store.stars(s: Skill): Int = p.skills[s.id]?.stars ?: 0

// 下一课：未得星的课按阶排序，取第一个不低于起始阶的；没有就取排在最前的
val Store.nextSkill: Skill?
    get() {
        val t = Skill.all.filter { stars(it) == 0 }.sorted { a, b -> a.stage < b.stage }
        // Example: unstarred skills at stages 2, 4 and 6 with a start stage of 3 give the stage 4
        // skill; with a start stage of 8 it falls back to the stage 2 skill.
        return t.firstOrNull { it.stage >= startStage } ?: t.first
    }

// 按计划出题
fun Store.questions(plan: Plan): List<Question> {
    when (plan) {
        is Plan.lesson -> {
            val skill = plan.v0
            // 复习：挑两课已学过的，按星数从低到高、同星数按上次学习时间排序，插到新题中间
            val recent = Skill.all.filter { it.id != skill.id && stars(it) > 0 }
                .sortedWith(
                    compareBy(
                        { stars(it) },
                        { p.skills[it.id]!!.last.t }
                    )
                )
                .prefix(2)
            val arr = arr(Pool.lesson(skill, 6))
            for ((i, s) in recent.enumerated()) {
                // Review questions land at indexes 3 and 5 of the growing list, so eight questions
                // run new, new, new, review, new, review, new, new; with fewer learned skills
                // there are fewer inserts.
                arr.insert(Pool.lesson(s, 1)[0], 3 + i * 2)
            }
            return arr
        }
        is Plan.exam -> {
            val stage = plan.v0
            // 考试：本阶的课随机打乱后取 8 课，每课出一题
            val pool = Skill.stage(stage).shuffled().prefix(8)
            // A stage with fewer than eight skills gives a shorter exam.
            return pool.map { Pool.lesson(it, 1)[0] }
        }
        is Plan.topic -> {
            val inTopic = Skill.all.filter { it.topic == plan.v0 }
            // Skills are limited to stages up to the start stage or the next skill's stage,
            // whichever is higher; with no next skill the bound is 9.
            val arr0 = inTopic.filter { it.stage <= max(startStage, nextSkill?.stage ?: 9) }
            val arr = arr0.ifEmpty { inTopic }
            if (arr.isEmpty()) return arrayListOf()
            // Eight draws with repeats allowed, so one skill can appear several times.
            return (0 until 8).map { Pool.lesson(arr.randomElement()!!, 1)[0] }
        }
    }
}

// 记录一道题的作答
fun Store.recordSkill(q: Question, ok: Boolean) {
    q.skill?.let { sk ->
        val r = p.skills.getOrPut(sk) { SkillLog() }
        // Totals and right counts grow on every answer; stars change only in finish.
        r.total += 1
        if (ok) r.right += 1
    }
    todayLog().count += 1
    if (ok) todayLog().correct += 1
    else {
        // 错题本：新错题放在最前，只留 30 条
        p.misses.insert(Miss(q.kind, q.level, q.prompt, Date.now), 0)
        p.misses = p.misses.prefix(30).arr()
    }
    save()
}

// 一课结束：按首次答对的比例定星数
fun Store.finish(plan: Plan, first: Int, total: Int): Int {
    // max(1, total) keeps an empty set from dividing by zero. Example: 7 of 8 first-try answers is
    // 0.875 for 3 stars, 5 of 8 is 0.625 for 2, and 4 of 8 gets 1.
    val ratio = first.d / max(1, total).d
    var stars = if (ratio >= 0.85) 3 else if (ratio >= 0.6) 2 else 1
    todayLog().lessons += 1
    when (plan) {
        is Plan.lesson -> {
            val r = p.skills.getOrPut(plan.v0.id) { SkillLog() }
            // Stars never drop, so a weaker rerun keeps the earlier count.
            r.stars = max(r.stars, stars)
            p.skills[plan.v0.id]!!.last = Date.now
        }
        is Plan.exam -> {
            val stage = plan.v0
            // The best first-try score per stage is what passed() later checks.
            p.exams[stage] = max(p.exams[stage] ?: 0, first)
            // 考试的结果：通过为 1，否则为 0
            stars = if (first >= total - 1) 1 else 0
            if (stars == 1) {
                // Passing gives one star only to skills of the stage that had none, so stars
                // already earned are left alone.
                for (sk in Skill.stage(stage)) {
                    val r = p.skills[sk.id]
                    if (r == null || r.stars == 0) {
                        p.skills.getOrPut(sk.id) { SkillLog() }.stars = 1
                        p.skills[sk.id]!!.last = Date.now
                    }
                }
            }
        }
        is Plan.topic -> {}
    }
    // A failed exam returns 0 but still adds one pine.
    p.pines += max(1, stars)
    save()
    return stars
}

fun Store.passed(stage: Int): Boolean =
    (p.exams[stage] ?: 0) >= min(8, Skill.stage(stage).count) - 1

// 速算某一级的最好成绩
fun Store.speedBest(lv: Int) = if (lv in p.speed.indices) p.speed[lv] else 0

val Store.speedLevel: Int
    get() = (0 until Speed.names.count).firstOrNull { speedBest(it) < Speed.pass } ?: (Speed.names.count - 1)

fun Store.finishSpeed(lv: Int, right: Int) {
    // Pads missing levels with zeros so index lv exists; only the best score per level is kept.
    while (p.speed.count <= lv) p.speed.append(0)
    p.speed[lv] = max(p.speed[lv], right)
    todayLog().speeds += 1
    p.pines += 1
    save()
}

fun Store.finishThink() {
    todayLog().thinks += 1
    save()
}

/**
 * Quest ids 0 to 3 are what claim() stores in the day's claimed list; the third value is the pine
 * reward.
 */
val Store.quests: List<Quest>
    get() = mutableListOf(
        Quest(0, tr("完成今日探险", "Finish today's adventure"), 3, today.dailyDone),
        Quest(1, tr("学一课", "Learn a lesson"), 2, today.lessons > 0),
        Quest(2, tr("玩一组思维题", "Play a set of thinking games"), 2, today.thinks > 0),
        Quest(3, tr("速算一次", "Do a speed round"), 2, today.speeds > 0)
    )

fun Store.claim(q: Quest) {
    // Unfinished or already claimed quests are ignored, so each reward is paid at most once per
    // day.
    if (!q.done || today.claimed.contains(q.id)) return
    todayLog().claimed.append(q.id)
    p.pines += q.pines
    save()
}

val stickerPrice = 3

fun Store.buy(k: Kind): Boolean {
    // Each sticker kind can be bought only once.
    if (p.pines < stickerPrice || p.stickers.contains(k.rawValue)) return false
    p.pines -= stickerPrice
    p.stickers.append(k.rawValue)
    save()
    return true
}

val Store.trophies: List<Trophy>
    get() {
        // Answer counts are summed over every logged day.
        val answered = p.days.values.sumOf { it.count }
        val right = p.days.values.sumOf { it.correct }
        // Only logs of skills listed in Skill.all count.
        val skills = Skill.all.mapNotNull { p.skills[it.id] }
        val stars = skills.filter { it.stars > 0 }.count
        val full = skills.filter { it.stars == 3 }.count
        val exams = (1..Skill.stageNames.count).filter { passed(it) }.count
        val spd = p.speed.max() ?: 0
        val modes = p.mastery.values.filter { it.total > 0 }.count
        // A day counts only if at least one answer was recorded.
        val days = p.days.values.filter { it.count > 0 }.count
        val arr = ArrayList<Trophy>()
        arr += trophyGroup(tr("动脑筋", "Brain Worker"), { phrase("做 {0} 道题", "Answer {0} questions", it) }, answered, mutableListOf(20, 100, 300, 1000))
        arr += trophyGroup(tr("想得准", "Sharp Thinker"), { phrase("一次做对 {0} 道", "Get {0} right on the first try", it) }, right, mutableListOf(30, 150, 500))
        arr += trophyGroup(tr("小学士", "Little Scholar"), { phrase("学会 {0} 课", "Learn {1}", it, Grow.n(it, "lesson")) }, stars, mutableListOf(5, 20, 50, Skill.all.count))
        arr += trophyGroup(tr("三星课", "Three-Star Lessons"), { phrase("{0} 课得三星", "Get 3 stars on {1}", it, Grow.n(it, "lesson")) }, full, mutableListOf(5, 30))
        arr += trophyGroup(tr("闯关王", "Challenge Champ"), { phrase("闯过 {0} 站", "Pass {1}", it, Grow.n(it, "stage")) }, exams, mutableListOf(1, 5, 9))
        arr += trophyGroup(tr("快算手", "Quick Counter"), { phrase("一分钟对 {0} 道", "Get {0} right in one minute", it) }, spd, mutableListOf(10, 20, 30))
        arr += trophyGroup(tr("探险家", "Explorer"), { phrase("玩过 {0} 种玩法", "Try {0} different games", it) }, modes, mutableListOf(10, 20, 30))
        arr += trophyGroup(tr("常来玩", "Regular Visitor"), { phrase("练习 {0} 天", "Practice on {0} days", it) }, days, mutableListOf(3, 10, 30))
        arr += trophyGroup(tr("金星手", "Gold Star Hand"), { phrase("拿到 {0} 颗金星", "Earn {1}", it, Grow.n(it, "gold star")) }, goldStars, mutableListOf(3, 15, 45))
        arr += trophyGroup(tr("小园丁", "Little Gardener"), { phrase("树长成「{0}」", "Grow your tree into a {0}", Grow.names[it]) }, treeStage, mutableListOf(3, 6, Grow.top))
        return arr
    }

// 一组奖杯：每个目标一级，名称依次加上二、三、四
private fun trophyGroup(title: String, phrase: (Int) -> String, value: Int, goals: List<Int>): List<Trophy> {
    // The suffix lists have four entries, so a group holds at most four goals; each trophy carries
    // the current value and its goal.
    return goals.enumerated().map { (i, g) ->
        Trophy(title + tr(mutableListOf("", "二", "三", "四")[i], mutableListOf("", " II", " III", " IV")[i]), phrase(g), value, g)
    }
}
