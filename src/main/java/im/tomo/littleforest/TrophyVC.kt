/*
 * Builds a scrollable trophy room with three grids (today's quests, trophies and stickers) and a
 * pinecone purse fixed in the corner. Each time the screen appears, rebuild throws away the
 * previous quest buttons, trophy cards and sticker buttons and recreates them from Store.shared. A
 * successful claim or purchase changes the store and calls rebuild again. fill lays the three
 * lists out, in that order, under their labels and returns the total content height. arrange pins
 * the purse to the top-right corner.
 */
package im.tomo.littleforest

class TrophyVC : ScrollStageVC(SceneView.Style.garden) {
    /**
     * Reads the pinecone count when it draws, so the count only changes after setNeedsDisplay,
     * which rebuild calls.
     */
    private val purse = DrawView { rect ->
        Curve(roundedRect = rect.insetBy(3.0, 8.0), cornerRadius = 24.0).toon(C.cream, 4.0)
        pine(Pt(34.0, rect.midY), 40.0)
        drawText(Store.shared.p.pines.toString(), Pt(rect.midX + 18, rect.midY), 28.0)
    }
    /**
     * These three lists are replaced wholesale by rebuild, and fill reads whichever lists are
     * current; list order is grid order.
     */
    private var quests: MutableList<JellyButton> = mutableListOf()
    private var cups: MutableList<DrawView> = mutableListOf()
    private var stickers: MutableList<JellyButton> = mutableListOf()
    private val questsLabel = PopLabel(tr("今日任务", "Today's Quests"), 32.0)
    private val trophiesLabel = PopLabel(tr("奖杯", "Trophies"), 32.0)
    /**
     * The price is baked into the label once, at creation.
     */
    private val stickersLabel = PopLabel(phrase("贴纸（{0} 个松果换一张）",
                                               "Stickers ({0} pinecones each)",
                                               stickerPrice), 32.0)

    override fun viewDidLoad() {
        super.viewDidLoad()
        head.text = tr("奖杯屋", "Trophy Room")
        // Goes on view rather than scroll, so it stays in place while the content scrolls.
        view.addSubview(purse)
        for (label in listOf(questsLabel, trophiesLabel, stickersLabel)) {
            label.edgeWidth = 7.0
            scroll.addSubview(label)
        }
    }

    override fun viewWillAppear(animated: Boolean) {
        super.viewWillAppear(animated)
        // Rebuilding on every appearance picks up pinecones, quests and trophies changed on other
        // screens.
        rebuild()
    }

    private fun rebuild() {
        (quests + cups + stickers).forEach { it.removeFromSuperview() }
        quests = mutableListOf(); cups = mutableListOf(); stickers = mutableListOf()
        val shared = Store.shared
        purse.setNeedsDisplay()
        purse.isAccessibilityElement = true
        purse.accessibilityLabel = phrase("松果 {0} 个", "{0} pinecones", shared.p.pines)

        for (q in shared.quests) {
            // Three states: claimed (green), done but unclaimed (yellow, the only tappable one)
            // and in progress (cream).
            val claimed = shared.today.claimed.contains(q.id)
            val bg = when {
                claimed -> Color(0xE4F8D2)
                q.done -> C.yellow
                else -> C.cream
            }
            val b = JellyButton(color = bg) {
                // claimed was captured when the button was built, so a successful claim needs
                // rebuild to refresh the button.
                if (q.done && !claimed) {
                    shared.claim(q)
                    Sfx.play(Sfx.Sound.coin)
                    rebuild()
                }
            }
            b.corner = 30.0
            b.accessibilityLabel = q.name + if (claimed) tr("，领过了", ", already claimed")
                                   else if (q.done) tr("，可以领奖", ", ready to claim")
                                   else tr("，还没完成", ", still in progress")
            // The name fills the top 45% of the button; the line at 70% height shows either the
            // claimed mark or the reward.
            val sv = DrawView { rect ->
                MathArt.fitText(q.name, Rect(14.0, 10.0, rect.width - 28, rect.height * 0.45), 25.0)
                if (claimed) {
                    drawText(tr("✓ 领过了", "✓ Claimed"), Pt(rect.midX, rect.height * 0.7),
                             22.0, Color(0x2E8B3D))
                } else {
                    pine(Pt(rect.midX - 34, rect.height * 0.7), 32.0)
                    drawText("×${q.pines}" + if (q.done) tr(" 领取", " Claim") else "",
                             Pt(rect.midX + 22, rect.height * 0.7),
                             22.0)
                }
            }
            b.addSubview(sv)
            scroll.addSubview(b)
            quests.append(b)
        }

        // The predicate is true only for a won trophy against an unwon one, which puts earned
        // trophies first.
        for (t in shared.trophies.sorted { t1, t2 -> t1.won && !t2.won }) {
            val card = DrawView { rect ->
                panel(rect, if (t.won) Color(0xFFF0B8) else Color(0xF3ECDF))
                drawSymbol("trophy.fill", Pt(rect.midX, rect.height * 0.28),
                           rect.height * 0.28,
                           if (t.won) Color(0xE5A50A) else Color(0xCDBFA8))
                MathArt.fitText(t.name, Rect(8.0, rect.height * 0.48, rect.width - 16, 28.0), 22.0)
                MathArt.fitText(t.desc, Rect(8.0, rect.height * 0.65, rect.width - 16, 22.0), 17.0)
                MathArt.fitText(if (t.won) tr("得到啦", "Earned!") else "${t.now} / ${t.goal}",
                                Rect(8.0, rect.height * 0.81, rect.width - 16, 22.0), 17.0,
                                if (t.won) Color(0x2E8B3D) else Color(0x8A755C))
            }
            card.isAccessibilityElement = true
            card.accessibilityLabel = t.name + "，" + t.desc +
                    if (t.won) tr("，得到啦", ", earned") else "，${t.now} / ${t.goal}"
            scroll.addSubview(card)
            cups.append(card)
        }

        for (k in Kind.allCases) {
            val owned = shared.p.stickers.contains(k.rawValue)
            val b = JellyButton(color = if (owned) Color.white else Color(0xE3DBEC)) {
                // owned is checked first, so tapping an owned sticker only speaks its title and
                // never buys. Otherwise buy's result picks the outcome, and only success triggers
                // rebuild.
                when {
                    owned -> Voice.shared.say(k.title)
                    shared.buy(k) -> {
                        Sfx.play(Sfx.Sound.star)
                        rebuild()
                    }
                    else -> {
                        Sfx.play(Sfx.Sound.wrong)
                        Voice.shared.say(tr("还差几个松果，去学一课吧。",
                                            "You need a few more pinecones. Let's try a lesson!"))
                    }
                }
            }
            b.corner = 26.0
            b.accessibilityLabel = if (owned) k.title
                                   else tr("还没换的贴纸", "A sticker you haven't collected yet")
            val sv = DrawView { rect ->
                if (owned) Icon.draw(k, rect.insetBy(16.0, 14.0))
                else drawText("?", rect.mid, 44.0, Color(0xFFFFFF))
            }
            b.addSubview(sv)
            scroll.addSubview(b)
            stickers.append(b)
        }
        // Requests layout so the freshly added views get frames from fill.
        view.setNeedsLayout()
    }

    override fun arrange(r: Rect) {
        super.arrange(r)
        // The purse is a 140×74 box in the top-right corner of r.
        purse.frame = Rect(r.maxX - 140, r.minY, 140.0, 74.0)
    }

    override fun fill(w: Double): Double {
        var y = 0.0
        // Wider than 900 points doubles the quest columns and adds columns to the other grids.
        val wide = w > 900

        fun grid(label: UIView, buttons: List<UIView>, cols: Int, h: Double) {
            // A 48-point label plus an 8-point gap moves y down by 56.
            label.frame = Rect(0.0, y, w, 48.0); y += 56
            // Columns share the width left after 14-point gutters; for example, w=600 with 2
            // columns gives (600−14)/2 = 293.
            val cw = (w - 14.0 * (cols - 1)) / cols.toDouble()
            for ((i, b) in buttons.enumerated()) {
                val col = i % cols
                val row = i / cols
                // For example, i=5 with cols=4 gives col 1, row 1, so the button sits one cell
                // right and one row down.
                b.frame = Rect(col * (cw + 14.0), y + row * (h + 14.0), cw, h)
                // 按钮里的画布（不是图标）铺满按钮
                if (b is JellyButton) {
                    b.subviews.firstOrNull { it is DrawView && it !== b.icon }?.frame = Rect(0.0, 0.0, cw, h - 8)
                }
            }
            // Ceiling division counts rows: 5 buttons in 2 columns make 3 rows, so with h=110 y
            // grows by 3×124+10 = 382. An empty list adds only 10.
            y += ((buttons.size + cols - 1) / cols) * (h + 14) + 10
        }

        grid(questsLabel, quests, if (wide) 4 else 2, 110.0)
        grid(trophiesLabel, cups, if (wide) 6 else 4, 160.0)
        grid(stickersLabel, stickers, if (wide) 8 else 5, 130.0)
        return y
    }
}
