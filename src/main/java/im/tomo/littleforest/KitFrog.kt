/*
 * A number-line quiz with a frog that sits at the start tick line[2]. A correct answer makes it
 * hop toward the goal in steps of line[3] before the result is submitted. Wrong answers submit at
 * once and leave the frog where it is. arrived stops later answers and keeps the frog at the goal
 * on relayout.
 */
package im.tomo.littleforest

internal class KitFrog(q: Question, k: KitProblem, private val line: List<Int>) :
    NumQuiz(q, k.a!!, numberCard(k)) {
    private val goal = k.a!!
    private var arrived = false
    private val frog = DrawView { Props.draw("frog", it) }

    init {
        addSubview(frog)
    }

    private fun point(v: Int): Pt {
        val s = numberStem(figure)
        return Pt(kitTickX(v, line, s), s.midY - 41.0)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val p = point(if (arrived) goal else line[2])
        // Animations are cancelled only when the frog is away from its target, then it snaps
        // there.
        if (hypot(frog.center.x - p.x, frog.center.y - p.y) > 0.01) {
            frog.layer.removeAllAnimations()
        }
        frog.bounds = Rect(0.0, 0.0, 60.0, 60.0)
        frog.center = p
    }

    override fun checkAnswer(ok: Boolean) {
        if (arrived) return
        if (!ok) {
            submit(false)
            return
        }
        arrived = true
        val from = line[2]
        val by = maxOf(1, line[3])
        // 从起点到目标说不定不能整除，得向上取整算跳几下。
        val total = (abs(goal - from) + by - 1) / by
        if (total == 0) {
            submit(true)
            return
        }
        val dir = if (goal >= from) 1 else -1
        // 每一跳的落点，最后一跳不越过目标。
        val land = (0..total).map { i ->
            val v = from + dir * by * i
            point(if (dir > 0) minOf(v, goal) else maxOf(v, goal))
        }
        // Each hop gets 0.27, and the result is submitted when the hops end.
        val dt = total * 0.27
        frog.hop(land, dt)
        submitAfter(true, dt)
    }
}
