/*
 * Branches on the answer kind: num yields a NumQuiz drawing the figure above a value box, and pick
 * yields a ChoiceQuiz drawing only the figure.
 */
package im.tomo.littleforest

/** Builds a numeric-entry or multiple-choice quiz for a math puzzle, drawing its figure. */
fun mathQuiz(q: Question, m: MathPuzzle): QuizView {
    val answer = m.answer
    return when (answer) {
        is MathPuzzle.Answer.num -> {
            val key = answer.v0
            // For a 400 by 500 panel at the origin, the figure gets 348 by 372 and the box spans y
            // 410 to 484; an empty entry shows a red question mark.
            NumQuiz(q, key, art = { r, shown, _ ->
                panel(r)
                val figRect = Rect(r.minX + 26, r.minY + 22, r.width - 52, r.height - 128)
                MathArt.draw(m.figure, figRect, shown)
                val valRect = Rect(r.midX - 80, r.maxY - 90, 160.0, 74.0)
                Curve(roundedRect = valRect, cornerRadius = 20.0).toon(Color.white, 4.0)
                drawText(if (shown.isEmpty()) "?" else shown, valRect.mid, 42.0,
                    if (shown.isEmpty()) C.red else C.ink)
            })
        }
        is MathPuzzle.Answer.pick -> {
            val options = answer.v0
            // Each option string becomes a closure fitting its text into whatever rect the quiz
            // supplies.
            ChoiceQuiz(
                q,
                options.map { t -> { r: Rect -> MathArt.fitText(t, r) } },
                answer.v1,
                options,
                true,
                art = { r, _ ->
                    panel(r)
                    MathArt.draw(m.figure, r.insetBy(30.0, 26.0), "")
                },
            )
        }
    }
}
