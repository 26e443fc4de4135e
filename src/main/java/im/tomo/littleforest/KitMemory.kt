/*
 * A memory game over 2n face-down cards, where deck[i] names the item that card i shows. All cards
 * are shown for 3 seconds once the view reaches a window. At most two cards are face up at once. A
 * matching pair moves to gone, and a mismatch flips back after 0.9 seconds.
 */
package im.tomo.littleforest

/** 넘기기(종이 한 장 넘기듯) — 페어 맞추기 */
class KitMemory(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private val deck: List<Int> by lazy {  // 0..n-1: left, n..2n-1: right; pair = i % n
        val n = k.l!!.size
        (0 until n * 2).shuffled()
    }
    private var up = mutableListOf<Int>()
    private var gone = mutableSetOf<Int>()
    private var g = Grid(Rect.zero, 1, 1)
    private var peek = true                  // 시작할 때 잠깐 보여주기

    override fun layoutSubviews() {
        super.layoutSubviews()
        g = best(bounds.insetBy(10.0, 10.0), deck.size, 170.0)
    }

    override fun didMoveToWindow() {
        super.didMoveToWindow()
        if (window != null) later(3.0) { peek = false; redraw() }
    }

    override fun began(p: Pt) {
        // Taps are ignored while peeking or while two cards wait to flip back.
        if (peek || up.size >= 2) return
        val i = g.hit(p) ?: return
        if (i >= deck.size || i in up || i in gone) return
        up.add(i); Kit.sfx("pick"); redraw()
        if (up.size == 2) {
            val n = k.l!!.size
            // For example, with n = 3, deck values 1 and 4 give 1 % 3 == 4 % 3, so the left item 1
            // matches the right item 1.
            if (deck[up[0]] % n == deck[up[1]] % n) {
                gone.addAll(up); up = mutableListOf()
                // The short delay lets the last pair be seen before submitting.
                if (gone.size == deck.size) submitAfter(true, 0.28)
            } else later(0.9) { up = mutableListOf(); redraw() }
        }
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        deck.indices.forEach { i ->
            val b = g.rect(i).insetBy(5.0, 5.0)
            val n = k.l!!.size
            val shown = peek || i in up || i in gone
            card(b, when {
                i in gone -> Color(0xD3F2BC)
                shown -> Color.white
                else -> C.blue
            })
            // Values below n draw from k.l, and the rest draw from k.r at deck[i] - n.
            if (shown) drawCell(if (deck[i] < n) k.l!![deck[i]] else k.r!![deck[i] - n], b.insetBy(16.0, 16.0))
            else drawText("?", b.mid, b.height * 0.45, Color.white)
        }
    }
}
