/*
 * The random source that the question builders draw from: r picks a whole number in a range, flip
 * a coin, pick one element. make turns a Kind and a level into a question, and the top-level make
 * turns one of Speed's one-step arithmetic makers into an expression question.
 */
package im.tomo.littleforest

import kotlin.random.Random

class Generator(private val rnd: Random = Random.Default) {
    fun r(range: IntRange): Int = range.random(rnd)
    fun flip(): Boolean = rnd.nextBoolean()
    fun <T> pick(from: List<T>): T = from.random(rnd)

    /** A caterpillar puzzle over [full] with the piece at [hole] missing; the choices hold it and the other pieces. */
    fun tokens(full: List<Token>, hole: Int): WormPuzzle {
        val answer = full[hole]
        val others = full.distinct().filter { it != answer }.shuffled(rnd).take(3).toMutableList()
        // A single repeated piece still gets a wrong choice: the same shape in the next colour.
        if (others.isEmpty()) others.add(answer.copy(color = (answer.color + 1) % 4))
        return WormPuzzle(full, hole, (others + answer).shuffled(rnd))
    }

    fun make(kind: Kind, level: Int): Question = when {
        kind.area.isMath -> math(kind, level)
        kind != Kind.worm -> throw IllegalStateException("no generator for $kind yet")
        else -> {
            // A repeating unit of two or three pieces, eight long, with one of the later pieces hidden.
            val unit = List(r(2..3)) { Token(shape = it, color = r(0..3)) }
            val puzzle = tokens(List(8) { unit[it % unit.size] }, r(4..7))
            Question(Kind.worm, level, tr("猜猜看，缺了哪一节？", "Which piece is missing?"),
                tr("从头念一念，几个一组？", "Say the pattern from the start. How many pieces repeat?"),
                "", Puzzle.worm(puzzle))
        }
    }
}

/** One of Speed's one-step arithmetic makers as an expression question with a numeric answer. */
fun make(g: Generator, m: Make): Question {
    val (expr, ans) = when (m) {
        is Make.add -> { val sum = g.r(maxOf(2, m.v0)..m.v1); val a = g.r(1 until sum); Pair("$a + ${sum - a}", sum) }
        is Make.sub -> { val a = g.r(maxOf(2, m.v0)..m.v1); val b = g.r(1 until a); Pair("$a \u2212 $b", a - b) }
        is Make.tens -> {
            if (m.v0 == "+") { val a = g.r(1..8); val b = g.r(1..(9 - a)); Pair("${a * 10} + ${b * 10}", (a + b) * 10) }
            else { val a = g.r(2..9); val b = g.r(1 until a); Pair("${a * 10} \u2212 ${b * 10}", (a - b) * 10) }
        }
        is Make.mul -> { val a = g.pick(m.v0); val b = g.r(1..9); Pair("$a × $b", a * b) }
        is Make.div -> { val d = g.pick(m.v0); val q = g.r(1..9); Pair("${d * q} ÷ $d", q) }
        else -> throw IllegalArgumentException("not a one-step maker: $m")
    }
    return g.q(Kind.calc, 1, tr("算一算，等于几？", "Work it out."), MathFigure.expr("$expr = ?"),
        MathPuzzle.Answer.num(ans), "", check = expr.replace(" ", "").replace("\u2212", "-").replace("×", "*").replace("÷", "/"))
}
