/*
 * A QuizView answered with a NumPad. Check parses the pad text and compares it to `answer`; a
 * wrong answer clears the pad. Each keystroke redraws, and `art` receives the figure rect, the
 * current text and the solved flag. Layout splits the bounds into a figure side and a pad side.
 */
package im.tomo.littleforest

/**
 * A question answered on a number pad; the figure is drawn by [art].
 */
open class NumQuiz(q: Question, private val answer: Int, private val art: (Rect, String, Boolean) -> Unit) : QuizView(q) {
    private val pad = NumPad()
    var figure = Rect.zero
        private set

    init {
        addSubview(pad)
        pad.changed = { redraw() }
        // This does nothing once solved. An answer of 12 passes only when the text parses to 12. A
        // wrong answer empties the pad for the next try.
        pad.go = { if (!solved) { val ok = pad.text.toIntOrNull() == answer; checkAnswer(ok); if (!ok) pad.text = "" } }
    }

    /** Hands the result to [submit]; subclasses may override. */
    open fun checkAnswer(ok: Boolean) = submit(ok)

    override fun showSolved() {
        pad.isUserInteractionEnabled = false
        UIView.animate(0.3) { pad.opacity = 0.0 }
    }

    /**
     * When wide, this gives true with an x 22 left of the pad; otherwise false with a y 16 above
     * it.
     */
    override val band get() = if (wide) true to pad.frame.minX - 22 else false to pad.frame.minY - 16
    override fun paint(r: Rect) = art(figure, pad.text, solved)

    override fun layoutSubviews() {
        super.layoutSubviews()
        val (figSide, padSide) = split(min(380.0, bounds.width * 0.36), min(360.0, bounds.height * 0.44))
        // The figure's height is capped at 680 and centred vertically on its side.
        val hh = min(figSide.height, 680.0)
        figure = Rect(figSide.minX, figSide.midY - hh / 2, figSide.width, hh)
        val w = min(440.0, padSide.width)
        // When wide, the pad is no taller than the figure or 560. Otherwise it is capped at 440
        // and the side's height. In both cases it is centred on its side.
        val h = if (wide) min(hh, 560.0) else min(440.0, padSide.height)
        pad.frame = Rect(padSide.midX - w / 2, padSide.midY - h / 2, w, h)
    }
}
