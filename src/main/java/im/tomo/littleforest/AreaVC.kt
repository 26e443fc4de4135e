/*
 * Shows one area as a grid of tiles, one per kind, each with a row of level stars and a gold-star
 * button. viewDidLoad builds every tile through add, which fills cards and golds in the same
 * order. viewWillAppear reloads stars and gold labels from Store.shared each time the screen
 * returns. arrange frames the tiles first and then places each gold button from its tile's frame.
 * The observe area gets one extra maker tile with no kind, so it has no stars and no gold button.
 */
package im.tomo.littleforest

import kotlin.math.PI

class AreaVC(private val area: Area) : StageVC(area.style) {
    private val head = PopLabel(area.title, 48.0)
    private val close: JellyButton by lazy {
        JellyButton(null, "xmark", Color.white, 22.0, C.ink) { dismiss(true) }
    }
    private var cards = ArrayList<TileCard>()
    private var golds = ArrayList<Triple<JellyButton, TileCard, Kind>>()

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        for (v in listOf(head, close)) view.addSubview(v)
        for (k in area.kinds) add(k.title, k) { full(SessionVC(k)) }
        if (area == Area.observe)
            add(tr("自己编一条", "Make a Pattern"), null) { full(MakerVC()) }
    }

    private fun add(t: String, k: Kind?, go: () -> Unit) {
        val draw: (Rect) -> Unit = { r ->
            val ai = r.insetBy(14.0, 14.0)
            if (k != null) {
                Icon.draw(k, ai)
            } else {
                Art.fit(ai) {
                    // isBig picks a key symbol instead of the bug head. A pencil is then drawn
                    // over either one.
                    if (isBig) drawSymbol("key.fill", Pt(42, 52), 56.0, Color(0x54608C))
                    else Art.bugHead(44.0, 60.0, 30.0)
                    drawSymbol("pencil", Pt(82, 60), 32.0, C.red)
                }
            }
        }
        // Row of level stars, filled up to the current level
        val stars = DrawView { r2 ->
            if (k == null) return@DrawView
            val n = Store.shared.level(k)
            // The gap is capped at 28 and shrinks so that maxLevel stars fit in the width.
            val gap = min(28.0, r2.width / maxLevel.d)
            for (i in 0 until maxLevel) {
                // This centres the row on midX. With maxLevel 3 and gap 28, i = 0, 1, 2 give
                // offsets -28, 0 and +28.
                val x0 = r2.midX + (i.d - (maxLevel - 1).d / 2.0) * gap
                val pts = (0 until 10).map { j ->
                    val a = j.d * PI / 5.0 - PI / 2
                    // Even points use the outer radius and odd points the inner one, so the ten
                    // points make a five-pointed star.
                    val rr = (if (j % 2 == 0) 0.46 else 0.21) * gap
                    x0 + cos(a) * rr to r2.midY + sin(a) * rr
                }
                // Star i is filled once the stored level n is above i.
                poly(pts).toon(if (i < n) C.yellow else Color(0xE5D9C4), 2.0)
            }
        }
        val c = TileCard(t, (if (k == null) C.green else area.color).mix(Color.white, 0.72), stars, draw, go)
        c.name.font = cute(28.0)
        view.addSubview(c)
        cards.append(c)
        if (k != null) {
            val b = JellyButton(tr("金星", "Gold Star"), "star.fill", Color(0xFFB400), 20.0) { full(SessionVC(k, goldChallenge = true)) }
            view.addSubview(b)
            golds.append(Triple(b, c, k))
        }
    }

    override fun viewWillAppear(animated: Boolean) {
        super.viewWillAppear(animated)
        // Levels may have changed during a session, so the stars are redrawn each time the screen
        // appears.
        cards.forEach { it.stars?.setNeedsDisplay() }
        val store = Store.shared
        for ((b, _, k) in golds) {
            val best = store.goldBest(k)
            // The button stays hidden until goldOpen allows the challenge for this kind.
            b.isHidden = !store.goldOpen(k)
            b.title.text = if (best > 0) phrase("金星 {0}/3", "Gold {0}/3", best) else tr("金星", "Gold Star")
            b.accessibilityLabel = phrase("{0}金星挑战", "{0} Gold Star Challenge", k.title) +
                if (best > 0) phrase("，最好 {0} 颗金星", ", best: {1}", best, Grow.n(best, "gold star")) else ""
        }
        view.setNeedsLayout()
    }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 64.0, 64.0)
        head.frame = Rect(r.minX + 80.0, r.minY, r.width - 160.0, 70.0)
        val n = cards.count
        // In landscape, up to 4 tiles share one row and 5 or more use 3 columns. In portrait, 1 or
        // 2 tiles use 1 column and more use 2. For example, 5 tiles in landscape give 3 columns
        // and 2 rows.
        val cols = if (r.width > r.height) (if (n > 4) 3 else n) else (if (n <= 2) 1 else 2)
        // Rounds up, so a partly filled last row still counts.
        val rows = (n + cols - 1) / cols
        val top = r.minY + 96.0
        val cw = min(380.0, (r.width - (cols - 1).d * 22.0) / cols.d)
        val ch = min(380.0, (r.maxY - top - (rows - 1).d * 22.0) / rows.d)
        // Centres the whole block of rows vertically below top.
        val y0 = top + (r.maxY - top - rows.d * ch - (rows - 1).d * 22.0) / 2.0
        cards.forEachIndexed { i, c ->
            val row = i / cols
            // The last row may hold fewer tiles. Its count is used so that short row is centred
            // too.
            val inRow = min(cols, n - row * cols)
            val col = i % cols
            // With inRow 2, col 0 gives midX - cw - 11 and col 1 gives midX + 11. The pair spans
            // midX ± (cw + 11).
            val cx = r.midX + (col.d - inRow.d / 2.0) * (cw + 22.0) + 11.0
            c.frame = Rect(cx, y0 + row.d * (ch + 22.0), cw, ch)
        }
        for ((b, c, _) in golds) {
            val tile = c.frame
            val width = min(150.0, tile.width * 0.5)
            // Pinned 18 in from the tile's top-right corner, at most half the tile's width.
            b.frame = Rect(tile.maxX - width - 18.0, tile.minY + 18.0, width, 58.0)
        }
    }
}
