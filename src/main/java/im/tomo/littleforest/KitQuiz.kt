/*
 * Shared base for kit quiz views: a Done button that runs check until solved, a rounded card
 * painter, and a grid chooser subclasses use for layout.
 */
package im.tomo.littleforest

/** Base view for the kit quizzes. */
open class KitQuiz(q: Question, val k: KitProblem) : QuizView(q) {
    val done by lazy {
        JellyButton(tr("好了", "Done"), color = C.green, size = 28.0, textColor = C.ink) {
            if (!solved) check()
        }
    }

    open fun card(r: Rect, c: Color = Color.white, lw: Double = 4.0) {
        Curve(roundedRect = r.insetBy(4.0, 4.0), cornerRadius = 20.0).toon(c, lw)
    }

    /**
     * Lays out n cells in the given Rect, trying every split from 1 to n
     * and keeping the grid with the largest cell.
     */
    open fun best(r: Rect, n: Int, max: Double = 290.0): Grid {
        return (1..max(1, n)).map {
            // For n = 5 and it = 2 the third argument is (5 + 1) / 2 = 3, the smallest count that
            // holds five cells.
            Grid(r, it, (n + it - 1) / it, max)
        }.max { a, b -> a.cell < b.cell }!!
    }

    open fun check() {}
}
