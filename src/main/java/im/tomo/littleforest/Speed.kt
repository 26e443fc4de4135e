/*
 * Defines ten one-step arithmetic levels as two lists indexed by level number: display names and
 * the problem makers each level draws from. next builds problems through the shared puzzle
 * generator and keeps only expression problems with numeric answers. It returns the prompt text
 * and the answer.
 */
package im.tomo.littleforest

/** Speed levels: one-step arithmetic problems. */
object Speed {
    val names get() = mutableListOf(
        tr("5 以内加", "Add within 5"),
        tr("5 以内减", "Subtract within 5"),
        tr("10 以内加", "Add within 10"),
        tr("10 以内减", "Subtract within 10"),
        tr("20 以内加", "Add within 20"),
        tr("20 以内减", "Subtract within 20"),
        tr("加减整十", "Add & subtract tens"),
        tr("2–5 的口诀", "Times tables 2–5"),
        tr("6–9 的口诀", "Times tables 6–9"),
        tr("表内除法", "Division facts"),
    )

    val pass = 10
    /**
     * Each entry holds the makers for the level at the same index in names; the tens level picks
     * addition or subtraction at random.
     */
    val makes = mutableListOf<List<Make>>(
        mutableListOf(Make.add(1, 5)),
        mutableListOf(Make.sub(1, 5)),
        mutableListOf(Make.add(5, 10)),
        mutableListOf(Make.sub(5, 10)),
        mutableListOf(Make.add(11, 18)),
        mutableListOf(Make.sub(11, 18)),
        mutableListOf(Make.tens("+"), Make.tens("\u2212")),
        mutableListOf(Make.mul(mutableListOf(2, 3, 4, 5))),
        mutableListOf(Make.mul(mutableListOf(6, 7, 8, 9))),
        mutableListOf(Make.div(mutableListOf(2, 3, 4, 5, 6, 7, 8, 9))),
    )

    /** The next problem for level [lv] and its answer; retries until an expression with a numeric answer comes up. */
    fun next(lv: Int): Pair<String, Int> {
        // A new Generator is created on each call; lv must be a valid index into makes.
        val g = Generator()
        while (true) {
            val body = make(g, makes[lv].randomElement()!!).body
            val p = (body as? Puzzle.math)?.v0 ?: continue
            val f = p.figure as? MathFigure.expr ?: continue
            val a = p.answer as? MathPuzzle.Answer.num ?: continue
            // The " = ?" text is removed, so the returned prompt holds only the expression itself.
            return Pair(f.v0.replacingOccurrences(" = ?", ""), a.v0)
        }
    }
}
