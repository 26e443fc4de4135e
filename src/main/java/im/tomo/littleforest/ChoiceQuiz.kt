/*
 * Builds a quiz view where each painter in options becomes a white rounded JellyButton holding a
 * DrawView face, and tapping a card submits whether its index equals pick. Once the quiz is
 * solved, showSolved locks every card and recolours the right one. layoutSubviews places the cards
 * and records the art's area in figure, which paint then uses, so the art lands where the latest
 * layout put it. The optional bear is positioned from that same figure rectangle.
 */
package im.tomo.littleforest

/**
 * A quiz answered by tapping one of several picture cards, shown beside or
 * below the quiz art.
 */
open class ChoiceQuiz(
    q: Question,
    val options: List<(Rect) -> Unit>,           // one painter per choice
    val pick: Int,                               // index of the right card
    names: List<String>? = null,                 // accessibility label per card
    val below: Boolean = false,                  // stack the row under the art
    bear: Boolean = false,                       // show the bear beside the art
    val art: (Rect, Boolean) -> Unit,            // picture + solved layers
) : QuizView(q) {
    /**
     * buttons and faces are parallel lists in options order, and layout sizes faces[i] from
     * buttons[i].
     */
    private val buttons = mutableListOf<JellyButton>()
    private val faces = mutableListOf<DrawView>()

    /** Where the picture art was last drawn. */
    var figure = Rect.zero
        private set

    /** The bear standing on the picture's bottom edge, when asked for. */
    val bear: CritterView? = if (bear) CritterView(Critter.bear) else null

    init {
        for ((i, opt) in options.withIndex()) {
            val button = JellyButton(color = Color.white)
            val face = DrawView(opt)
            button.corner = 30.0
            button.accessibilityLabel =
                names?.get(i) ?: phrase("第 {0} 个", "Choice {0}", i + 1)
            button.onTap {
                // Taps after solving are ignored even before showSolved turns off interaction.
                if (solved) return@onTap
                val correct = i == pick
                if (!correct) button.isEnabled = false  // a wrong card cannot be tapped again
                submit(correct)
            }
            button.addSubview(face)
            addSubview(button)
            buttons += button
            faces += face
        }
        this.bear?.let { addSubview(it) }
    }

    override fun showSolved() {
        for ((i, button) in buttons.withIndex()) {
            button.isUserInteractionEnabled = false
            // The correct card keeps this colour after solving, and wrong cards stay white.
            if (i == pick) button.color = Color(0xD3F2BC)
        }
    }

    /**
     * The art is drawn into figure with the solved flag, not into the passed rectangle.
     */
    override fun paint(r: Rect) { art(figure, solved) }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val count = buttons.size
        val b = bounds
        // Wide layouts put the choices in a 2-column grid to the right of the art.
        if (wide && !below) {
            // Square cards scale with the window height, capped at 250.
            val size = minOf((b.height - 18) / 2, 250.0)
            // block is two cards plus the gap between them; for a height of 500 the size is
            // min(241, 250) = 241 and block is 500, so the art gets the width minus 528.
            val block = 2 * size + 18
            figure = Rect(0.0, 0.0, b.width - block - 28, b.height)
            for ((i, button) in buttons.withIndex()) {
                button.frame = Rect(
                    b.width - block + (i % 2) * (size + 18),
                    b.midY - size - 9 + (i / 2) * (size + 18), size, size,
                )
            }
        } else {
            // Each card shares the width after the 18-point gaps, capped at 200; for 3 cards in
            // 700 points, (700 − 36) / 3 ≈ 221 gives 200, and the card height is 192.
            val card = minOf(200.0, (b.width - 18.0 * (count - 1)) / count)
            val width = card * 0.96
            // For that row the span is 3·200 + 36 = 636, so left = midX − 318 centres it.
            val left = b.midX - (card * count + 18.0 * (count - 1)) / 2
            // The art sits above a single centred row of cards.
            val height = minOf(b.height - width - 24, 620.0)
            // The art, the 24-point gap and the cards are centred as one block; at a height of 900
            // the art is min(684, 620) = 620 tall, top is (900 − 620 − 192 − 24) / 2 = 32, and the
            // cards start at 676.
            val top = (b.height - height - width - 24) / 2
            figure = Rect(0.0, top, b.width, height)
            for ((i, button) in buttons.withIndex()) {
                button.frame = Rect(left + i * (card + 18), figure.maxY + 24, card, width)
            }
        }
        // Inset each face inside its card.
        for ((i, f) in faces.withIndex()) {
            // The face is inset 14 on each side, 12 at the top and 20 at the bottom of its card.
            f.frame = Rect(14.0, 12.0,
                buttons[i].bounds.width - 28, buttons[i].bounds.height - 32)
        }
        // The bear stands near the left of the picture's bottom edge.
        bear?.frame = Rect(
            figure.minX + figure.width * 0.05,
            figure.maxY - minOf(130.0, figure.height * 0.3) - 14,
            minOf(120.0, figure.height * 0.28),
            minOf(120.0, figure.height * 0.28),
        )
    }
}
