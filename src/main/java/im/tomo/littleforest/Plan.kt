/*
 * Gives each plan stop a title: the skill's name for lessons, the topic's title for topics, and a
 * localized stage label for exams.
 */
package im.tomo.littleforest

/** One stop in a plan: a lesson, a topic or a stage exam. */
sealed class Plan {
    data class lesson(val v0: Skill) : Plan()
    data class topic(val v0: Topic) : Plan()
    data class exam(val v0: Int) : Plan()

    val title: String
        get() = when (val p = this) {
            is lesson -> p.v0.name
            is topic -> p.v0.title
            is exam -> phrase("第 {0} 站闯关", "Stage {0} Challenge", p.v0)
        }
}
