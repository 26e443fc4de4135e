/*
 * Holds the growth-point thresholds and names for ten tree stages, plus the reward constants the
 * Store extensions use.
 */
package im.tomo.littleforest

/// 树的成长阶段与所需成长分。
object Grow {
    const val goldPoints = 3               // 一颗金星折成几分成长
    const val bonus = 5                    // 树每长一级送的松果

    // need[i] 是长到阶段 i 所需的成长分；names[i] 是该阶段的名字
    val need = mutableListOf(0, 10, 30, 60, 100, 150, 220, 300, 400, 520)
    val names: MutableList<String> get() { return mutableListOf(
        tr("小种子", "Little Seed"), tr("小嫩芽", "Tiny Sprout"), tr("两叶小苗", "Two-Leaf Seedling"),
        tr("小树苗", "Sapling"), tr("小树", "Young Tree"), tr("茂密的大树", "Leafy Big Tree"),
        tr("开花的大树", "Blossoming Tree"), tr("结果的大树", "Fruit Tree"),
        tr("参天大树", "Towering Tree"), tr("森林之心", "Heart of the Forest"))
    }

    /**
     * Picks the last threshold reached, e.g. 65 points gives stage 3 since 60 ≤ 65 < 100; negative
     * points fall back to 0.
     */
    fun stage(points: Int): Int = need.indexOfLast { points >= it }.let { if (it >= 0) it else 0 }

    fun n(count: Int, noun: String): String =
        "$count $noun" + if (count == 1) "" else "s"

    val top: Int get() { return need.size - 1 }
}
