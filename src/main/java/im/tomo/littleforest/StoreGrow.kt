/*
 * Extends Store with the tree economy. Growth comes from correct answers plus gold stars, and the
 * stage is derived from it. Pine cones are earned from new stages and better gold runs and are
 * spent on decor. Derived values are recomputed on each read, and celebrateTree, buy and
 * finishGold save after changing state.
 */
package im.tomo.littleforest

/// 金星总数：各主题最佳金星之和。
val Store.goldStars: Int get() { var n = 0; for ((_, v) in p.gold) { n += v }; return n }
/// 成长分：答对的题 + 收集过的金星 × 3。
val Store.growth: Int get() { var n = 0; for ((_, v) in p.days) { n += v.correct }; return n + goldStars * Grow.goldPoints }
val Store.treeStage: Int get() { return Grow.stage(growth) }
/**
 * Null at the last stage; e.g. growth 65 at stage 3 leaves 35.
 */
val Store.toNext: Int? get() = if (treeStage < Grow.top) Grow.need[treeStage + 1] - growth else null

/// 检查树有没有新长出一级。若有，多发一些松果并记一笔。
fun Store.celebrateTree(): TreeGrew? {
    val s = treeStage
    if (s <= p.treeSeen) return null
    // Skipping stages pays the bonus for each, e.g. 2 to 4 gives 10 cones.
    val grew = (s - p.treeSeen) * Grow.bonus
    p.pines = p.pines + grew
    p.treeSeen = s; save()
    return TreeGrew(s, grew)
}

/// 已拥有某样装饰。
fun Store.owns(d: Decor): Boolean { return d.id in p.decor }

/// 用松果买下一样装饰；成功返回 true。
fun Store.buy(d: Decor): Boolean {
    if (owns(d) || treeStage < d.stage || p.pines < d.price) return false
    p.pines = p.pines - d.price
    p.decor.add(d.id); save()
    return true
}

/// 某主题是否曾揭过黄金粒
fun Store.goldOpen(k: Kind): Boolean { return k.rawValue in p.goldOpen }
/// 某主题曾经的最佳金星（没有就是 0）
fun Store.goldBest(k: Kind): Int { return p.gold[k.rawValue] ?: 0 }

/// 新出一场黄金粒的题
fun Store.goldQuestions(k: Kind): MutableList<Question> {
    val list = mutableListOf<Question>()
    while (list.size < Gold.count) {
        var q = Pool.make(k, maxLevel)
        var tries = 0
        // Redraws up to 40 times to avoid a repeated prompt and body. After that a duplicate is
        // kept, so the loop still ends with five.
        while (list.isNotEmpty() && list.any { goldQuestionsSame(it, q) } && tries < 40) {
            q = Pool.make(k, maxLevel); tries += 1
        }
        list.add(q)
    }
    return list
}

private fun goldQuestionsSame(a: Question, b: Question): Boolean =
        a.prompt == b.prompt && a.body.toString() == b.body.toString()

/// 结算一场黄金粒：返回（这次金星数，奖励给的松果）。
/// 松果只给比本主题最佳多出的部分。
fun Store.finishGold(k: Kind, first: Int, total: Int): Pair<Int, Int> {
    val earned = Gold.stars(first, total)
    val best = goldBest(k)
    // Only improvement pays, e.g. best 2 and earned 3 gives 1 cone.
    val grant = max(0, earned - best)
    p.gold[k.rawValue] = max(best, earned)   // 只留最好成绩
    p.pines = p.pines + grant
    save()
    return earned to grant
}
