/*
 * Shows a grid of tappable cards, one per world, each holding a painted backdrop preview, the
 * world's hero and its title. Tapping a card stores the world, speaks its title, then restarts on
 * first launch or dismisses otherwise. On first launch the close button is hidden and no card is
 * highlighted. arrange places the cards in three columns and two rows when landscape, or two
 * columns and three rows when portrait, centring any short row.
 */
package im.tomo.littleforest

import android.view.View

// World picker: one card per world; picking one stores it and is read aloud.

class WorldVC(private val first: Boolean) : StageVC(SceneView.Style.meadow) {
    private val head = PopLabel(tr("你想去哪里玩？", "Where would you like to play?"), 48.0)
    private val close by lazy { JellyButton(symbol = "xmark", color = Color.white, size = 22.0, textColor = C.ink, action = { dismiss(true) }) }
    /**
     * arrange reads each tuple by position: v0 is the card, v1 the clipping preview, v2 its
     * drawing view, v3 the hero and v4 the title label. Keep the order used in cards.add.
     */
    private val cards = mutableListOf<T5<JellyButton, UIView, DrawView, CritterView, Label>>()

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        close.isHidden = first
        for (v in listOf(head, close)) view.addSubview(v)
        for (key in World.allCases) {
            // Highlights the stored world only when this is not the first launch.
            val sel = !first && key == World.now
            val card = JellyButton(
                color = if (sel) C.yellow else C.cream,
                action = { choose(key) }).apply { corner = 34.0; accessibilityLabel = key.title; if (sel) isSelectedTrait = true }
            // The card preview is the world's backdrop, scaled to the card's height.
            val sky = UIView().apply { clipsToBounds = true; layer.cornerRadius = 22.0; isUserInteractionEnabled = false }
            val st = SceneView.Style.meadow
            val drawSky: (Rect) -> Unit = { r ->
                UIGraphicsGetCurrentContext()?.let { g ->
                    if (r.width > 0 && r.height > 0) {
                        // Scales drawing so the painter always works in a space 834 units high.
                        // For example, a preview 167 high and 300 wide gives k ≈ 0.2 and a logical
                        // width of about 1500.
                        val k = r.height / 834.0
                        g.saveGState(); g.scaleBy(k, k)
                        WorldPainter(Rect(0.0, 0.0, r.width / k, 834.0), key, st).paint()
                        g.restoreGState()
                    }
                }
            }
            val skyDraw = DrawView(drawSky).apply { setLayerType(View.LAYER_TYPE_HARDWARE, null) }
            val hero = CritterView(key.hero)
            val name = label(key.title, 26.0)
            sky.addSubview(skyDraw)
            for (v in listOf(sky, hero, name)) card.addSubview(v)
            view.addSubview(card)
            cards.add(T5(card, sky, skyDraw, hero, name))
        }
    }

    override fun viewDidAppear(animated: Boolean) {
        super.viewDidAppear(animated)
        Voice.shared.say(tr("你想去哪里玩？", "Where would you like to play?"))
    }

    private fun choose(k: World) {
        Store.shared.p.world = k
        Voice.shared.say(k.title)
        if (first) restart() else dismiss(true)                // first launch restarts the app
    }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 66.0, 70.0)
        head.frame = Rect(r.minX + 80.0, r.minY, r.width - 160.0, 72.0)
        val wide = r.width > r.height
        val cols = if (wide) 3 else 2
        val rows = if (wide) 2 else 3
        val top = r.minY + 88.0
        val g = 20.0
        // Width is capped at 1080 before splitting. For example, a landscape width of 1200 gives
        // (1080 − 40) / 3 ≈ 346.7 per card.
        val w = (min(r.width, 1080.0) - (cols - 1) * g) / cols
        // Height is the smaller of the height that fits the rows and 0.85 of the card width.
        val hgt = min((r.maxY - top - (rows - 1) * g) / rows, 0.85 * w)
        val y0 = top + (r.maxY - top - rows * hgt - (rows - 1) * g) / 2 // vertically balanced
        cards.forEachIndexed { i, e ->
            val col = i % cols
            val row = i / cols
            // With 5 cards in 3 columns, row 1 holds 2 cards, so x0 centres a width of 2w + g.
            val maxC = min(cols, cards.size - row * cols)      // a short row stays centered
            val x0 = r.midX - (maxC * w + (maxC - 1) * g) / 2
            e.v0.frame = Rect(x0 + col * (w + g), y0 + row * (hgt + g), w, hgt)
            // Leaves an 18-point inset and 82 points at the bottom for the title label placed just
            // below.
            val inner = Rect(18.0, 18.0, w - 36, hgt - 82)
            e.v1.frame = inner
            e.v2.frame = e.v1.bounds
            // The hero is square, 72% of the preview's height, and bottom-aligned in it.
            val arm = inner.height * 0.72
            e.v3.frame = Rect(inner.midX - arm / 2, inner.maxY - arm, arm, arm)
            e.v4.frame = Rect(10.0, inner.maxY + 4, w - 2 * 10, 42.0)
        }
    }
}
