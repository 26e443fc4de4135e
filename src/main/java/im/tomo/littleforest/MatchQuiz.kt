/*
 * Runs a two-column matching quiz. A touch picks a card, and a drag draws a line from it; a
 * release or a tap on the other column calls link, which checks the pair against the to table.
 * Correct pairs go into done and are painted as colored lines; a wrong pair is kept in bad,
 * reported with submit(false), and cleared after 0.7 seconds. Hit testing and painting both use
 * box, so cards are found where they are drawn.
 */
package im.tomo.littleforest

// 連連看 — two columns of cards. Tap a card, or drag a line from it, then pick a card in the
// other column to link the two. A correct pair stays drawn; a wrong one flashes briefly.
class MatchQuiz(
    q: Question,
    l: List<Face>,
    r: List<Face>,
    t: List<Int>,
) : QuizView(q) {

    /** Wrong link (left index, right index), shown briefly. */
    private var bad: Pair<Int, Int>? = null
    /** Where the current link started: (left column?, index within the column). */
    private var from: Pair<Boolean, Int>? = null
    /** Left cards already linked correctly. */
    private val done = mutableSetOf<Int>()
    /** Loose end of the line being dragged. */
    private var tip: Pt = Pt.zero

    /** Left cards. */
    private val L: List<Face> = l.cp()
    /** Right cards. */
    private val R: List<Face> = r.cp()
    /** For left card i, the index of its matching right card. */
    private val to: List<Int> = t.cp()

    /** Frame of card i in the left or right column. */
    fun box(left: Boolean, i: Int): Rect {
        val n = L.size
        val lh = 190.0; val gap = 16.0
        // Card height is the free height minus the gaps, split over n rows and capped at 190. For
        // example, a height of 808 with n = 4 gives (808 - 8 - 48) / 4 = 188. Both columns use L's
        // count for their rows.
        val h = min((bounds.height - 8 - gap * (n - 1)) / n, lh)
        val w = min(bounds.width * 0.3, 320.0)
        val span = min(bounds.width - 10, 1000.0)
        val midGap = span / 2
        // With a width of 1200, span is 1000 and w is 320. The left column then starts at midX -
        // 500, and the right column starts at midX + 180, so its edge ends at midX + 500.
        val lx = if (left) bounds.midX - midGap else bounds.midX + midGap - w
        val total = n * h + (n - 1) * gap
        val y0 = bounds.midY - total / 2
        val y = y0 + i * (h + gap)
        return Rect(lx, y, w, h)
    }

    /** Card under p (with a margin) as (left column?, index), or null. */
    private fun hit(p: Pt): Pair<Boolean, Int>? {
        for (side in listOf(true, false)) {
            for (i in L.indices) {
                // The frame grows by 20 on each side and 6 above and below. Because the left
                // column is checked first, an overlap resolves to the left card.
                if (box(side, i).insetBy(-20.0, -6.0).contains(p)) return side to i
            }
        }
        return null
    }

    override fun began(p: Pt) {
        val hitVal = hit(p) ?: return
        val (left, i) = hitVal
        // A right card counts as linked when any linked left card maps to it.
        val alreadyOn = if (left) i in done else done.any { to[it] == i }
        if (alreadyOn) return
        val fromVal = from
        // A pick already made on the other column is completed by this tap. A tap on the same
        // column replaces the pick instead.
        if (fromVal != null && fromVal.first != left) { link(fromVal!!, left to i); return }
        from = left to i; tip = p
        Sfx.play(Sfx.Sound.tap)
        redraw()
        // Text made only of ASCII letters is read aloud when picked.
        val face = (if (left) L else R)[i]
        if (face is Face.text) {
            val v = face.v0
            if (v.all { it.toString().isASCII && it.toString().isLetter }) Voice.shared.english(v)
        }
    }

    override fun moved(p: Pt) {
        if (from != null) {
            tip = p
            redraw()
        }
    }

    override fun ended(p: Pt) {
        if (solved) { if (from != null) { from = null; redraw() }; return }
        // A release made off any card drops the pick.
        val fromVal = from ?: run { if (from != null) { from = null; redraw() }; return }
        val to = hit(p) ?: run { if (from != null) { from = null; redraw() }; return }
        // A release on the same column keeps the pick but snaps tip to the card's center. Paint
        // treats that as no drag line, so a later tap can still finish the link.
        if (to.first != fromVal.first) link(fromVal, to)
        else { tip = box(fromVal.first, fromVal.second).mid; redraw() }
    }

    /** Tries to link two cards from different columns. */
    private fun link(a: Pair<Boolean, Int>, b: Pair<Boolean, Int>) {
        // Orders the pair as left and right, whichever side the link started from.
        val l = if (a.first) a.second else b.second
        val r = if (a.first) b.second else a.second
        from = null
        if (l in done) { redraw(); return }          // already linked
        if (to[l] == r) {
            done.insert(l)
            Sfx.play(Sfx.Sound.place)
            redraw()
            if (done.size == L.size) submit(true)
        } else {                                     // wrong pair
            // Every wrong attempt reports submit(false).
            bad = l to r; redraw(); submit(false)
            later(0.7) { bad = null; redraw() }
        }
    }

    /** Line anchor on the inner edge of left card i / right card i. */
    private fun paintA(i: Int) = Pt(box(true, i).maxX, box(true, i).midY)
    private fun paintB(i: Int) = Pt(box(false, i).minX, box(false, i).midY)

    override fun paint(r: Rect) {
        // Correct links: wide outline, then a colored line.
        for (i in done) {
            seg(paintA(i), paintB(to[i]), 14.0)
            // Colors cycle by left index, so i = 5 gets blue.
            seg(paintA(i), paintB(to[i]), 8.0, listOf(C.red, C.blue, C.green, C.yellow)[i % 4])
        }
        // Wrong link, shown briefly.
        bad?.let { seg(paintA(it.first), paintB(it.second), 8.0, Color(0xB7A58E)) }
        // Line being dragged.
        from?.let { src ->
            if (tip != box(src.first, src.second).mid) {
                // The left anchor is on the card's right edge, and the right anchor is on its left
                // edge.
                val a = if (src.first) paintA(src.second) else paintB(src.second)
                seg(a, tip, 14.0); seg(a, tip, 8.0, C.purple)
            }
        }
        // Cards; linked ones and the picked one get their own fill.
        for (side in listOf(true, false)) {
            for (i in L.indices) {
                val b = box(side, i)
                val linked = if (side) i in done else done.any { to[it] == i }   // a right card is linked when a linked left card points to it
                val active = from?.let { it.first == side && it.second == i } == true
                // Linked takes precedence over picked.
                val fill = when { linked -> Color(0xE4F8D2); active -> Color(0xFFF0B8); else -> C.cream }
                card(b, fill)
                val f = if (side) L[i] else R[i]
                drawFace(f, b.insetBy(14.0, 10.0))
                // Anchor dot.
                val dp = if (side) paintA(i) else paintB(i)
                ell(dp.x, dp.y, 11.0, 11.0).toon(C.yellow, 4.0)
            }
        }
    }
}
