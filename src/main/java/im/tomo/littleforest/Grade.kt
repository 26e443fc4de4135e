/*
 * Defines the four starting grades in order; each index 0–3 picks its localized title and subtitle
 * from parallel lists and sets a starting level one above it.
 */
package im.tomo.littleforest

/// 年级
enum class Grade {
    pre,
    g1,
    g2,
    g3;

    val rawValue: Int get() { return when (this) { pre -> 0; g1 -> 1; g2 -> 2; g3 -> 3 } }
    val id: Int get() { return rawValue }

    val title: String get() { return listOf(tr("学前", "Preschool"), tr("一年级", "Grade 1"), tr("二年级", "Grade 2"), tr("三年级", "Grade 3"))[rawValue] }
    val subtitle: String get() {
        return listOf(tr("三只动物，短短的路", "Three animals, short paths"),
                      tr("多想一步", "Think one step further"),
                      tr("条件变多", "More clues to juggle"),
                      tr("要先计划再动手", "Plan before you move"))[rawValue]
    }

    val startLevel: Int get() { return rawValue + 1 }

    companion object {
        /**
         * Returns null for any value outside 0–3, such as of(4).
         */
        fun of(v: Int): Grade? = values().firstOrNull { it.rawValue == v }
        val allCases: MutableList<Grade> get() = values().toMutableList()
    }
}
