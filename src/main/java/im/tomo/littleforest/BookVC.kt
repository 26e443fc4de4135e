/*
 * Shows one card per Critter case, locked or unlocked by comparing each case's rawValue with the
 * stored animals count. Tapping an unlocked card makes its art cheer and speaks a greeting.
 * viewDidLoad builds the cards once and keeps them in cards. arrange then places them in a grid
 * with 3 columns when the screen is wider than tall, otherwise 2.
 */
package im.tomo.littleforest

// 伙伴图鉴
class BookVC : StageVC(SceneView.Style.garden) {
    private val close by lazy { JellyButton(symbol = "xmark", color = Color.white, size = 22.0, textColor = C.ink) { dismiss() } }
    private val head = PopLabel(
        if (isBig) tr("我的伙伴", "My Pals") else tr("我的森林朋友", "My Forest Friends"), 46.0,
    )
    private val cards = mutableListOf<Triple<JellyButton, CritterView, Label>>()

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        view.addSubview(head); view.addSubview(close)
        for (critter in Critter.allCases) {
            // A critter is met when its rawValue is below the stored animals count; with animals =
            // 2, rawValues 0 and 1 are unlocked.
            val unlocked = critter.rawValue < Store.shared.p.animals
            val art = CritterView(critter).apply { locked = !unlocked }
            val card = JellyButton(color = if (unlocked) C.cream else Color(0xEAE2F2)) {
                if (unlocked) {
                    art.cheer(); Voice.shared.say(phrase("你好，我是{0}", "Hi, I'm {0}!", critter.title))
                }
            }.apply { corner = 36.0 }
            val name = label(if (unlocked) critter.title else "？？？", 26.0)
            card.accessibilityLabel =
                if (unlocked) critter.title else tr("还没认识的朋友", "A friend you haven't met yet")
            card.addSubview(art); card.addSubview(name)
            view.addSubview(card)
            // The order in cards follows Critter.allCases, and arrange uses that index for the
            // card's grid cell.
            cards.append(Triple(card, art, name))
        }
    }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 64.0, 64.0)
        head.frame = Rect(r.minX + 80, r.minY, r.width - 160, 70.0)
        val cols = if (r.width > r.height) 3.0 else 2.0
        // 六个格位按列数分行
        val rows = 6.0 / cols
        val top = r.minY + 92
        val gap = 22.0
        // The whole grid is capped at 960 wide; with width 1200 and 3 columns, each card is (960 -
        // 44) / 3 ≈ 305.3.
        val cardW = min(r.width, 960.0).let { (it - gap * (cols - 1)) / cols }
        // Cards share the height below top across the rows, each capped at 320.
        val cardH = min((r.maxY - top - gap * (rows - 1)) / rows, 320.0)
        // startX centres the full row of cards and gaps on the screen's midX.
        val startX = r.midX - (cardW * cols + gap * (cols - 1)) / 2
        cards.forEachIndexed { i, (card, art, name) ->
            card.frame = Rect(startX + (i % cols.toInt()) * (cardW + gap), top + (i / cols.toInt()) * (cardH + gap), cardW, cardH)
            // The art is square, leaving 76 below it for the name and 15 on each side.
            val s = min(cardH - 76, cardW - 30)
            art.frame = Rect(cardW / 2 - s / 2, 14.0, s, s)
            name.frame = Rect(10.0, cardH - 58.0, cardW - 20, 40.0)
        }
    }
}
