/*
 * A memory game drawn as a grid of cards. A touch flips one card, and a second flip compares the
 * two ids. A match is added to done after a short delay; a miss is shown for a second and then
 * closed. The quiz submits once every card is found.
 */
package im.tomo.littleforest

// Memory game: flip two cards at a time; cards with the same id stay found.
class FlipQuiz(
    q: Question,
    f: List<Face>,
    id: List<Int>,
) : QuizView(q) {
    private var open = mutableListOf<Int>()
    private var done = mutableSetOf<Int>()
    private val faces: List<Face> = cp(f)
    private val id: List<Int> = cp(id)

    val g: Grid
        get() {
            // The number of rows is rounded up, so 10 cards in 3 columns take 4 rows.
            val cols = if (wide) 4 else 3
            val rows = (faces.count + cols - 1) / cols
            return Grid(bounds, cols, rows, 230.0)
        }

    override fun began(p: Pt) {
        // Touches are ignored while two cards are open, until the delayed check clears them.
        if (open.count >= 2) return
        val hit = g.hit(p) ?: return
        // Touches on empty cells past the last card, on an open card or on a found card do
        // nothing.
        if (hit >= faces.count || hit in open || id[hit] in done) return
        // the pair code is shared by the two twins; matching is by code
        open.append(hit)
        Sfx.play(Sfx.Sound.flip)
        redraw()
        if (open.count == 2) {
            if (id[open[0]] == id[open[1]]) later(0.35) {
                done.insert(id[open[0]])
                open = mutableListOf()
                Sfx.play(Sfx.Sound.star)
                redraw()
                // This assumes each id appears on exactly two cards, so 12 cards finish when 6 ids
                // are found.
                if (done.count * 2 == faces.count) submit(true)
            }
            else later(1.0) { open = mutableListOf(); redraw() }
        }
    }

    override fun paint(r: Rect) {
        for (i in faces.indices) {
            val room = g.rect(i).insetBy(9.0, 9.0)
            // Found cards stay face up and are tinted green; open cards show on white.
            val isShown = i in open || id[i] in done
            card(
                room,
                when {
                    id[i] in done -> Color(0xE4F8D2)
                    isShown -> Color.white
                    else -> C.purple
                },
                26.0
            )
            if (isShown) drawFace(faces[i], room.insetBy(18.0, 18.0))
            else drawSymbol("star.fill", room.mid, room.width * 0.3, Color(0xFFFFFF, 0.6))
        }
    }
}
