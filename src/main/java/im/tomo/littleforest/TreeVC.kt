/*
 * Shows the growth tree screen: the tree drawing, its stage name, progress toward the next stage,
 * the pinecone count, and a grid of decoration buttons bought with pinecones. Every value shown is
 * read from Store.shared. rebuild refreshes the texts, accessibility labels and drawings and
 * recreates the shop buttons, so it must run again after any purchase. arrange puts the tree
 * beside the shop in landscape or above it in portrait, with the shop content inside a scroll
 * view. When the screen is opened with a TreeGrew value, its first appearance plays a celebration
 * once.
 */
package im.tomo.littleforest

/// 花松果买装饰美化小树。
class TreeVC(private val grew: TreeGrew? = null) : StageVC(SceneView.Style.meadow) {
    /**
     * Keeps the celebration in viewDidAppear to one run per controller, even if the view appears
     * again.
     */
    private var celebrated = false
    private val close by lazy { JellyButton(symbol = "xmark", color = Color.white, size = 22.0, textColor = C.ink) { dismiss(true) } }
    private val head = PopLabel(tr("成长树", "Growth Tree"), 44.0)
    private val tree = DrawView { r -> TreeArt.draw(Store.shared.treeStage, Store.shared.p.decor, r) }
    private val name = PopLabel("", 40.0, C.yellow)
    private val info = label("", 24.0)
    private val bar = DrawView { r ->
        val st = Store.shared
        val stage = st.treeStage
        // Gives the fraction of the way through the current stage. With need[stage]=10,
        // need[stage+1]=20 and growth 15, frac is 0.5. At or past Grow.top the bar is simply full
        // and need[stage + 1] is not read.
        val frac = if (stage >= Grow.top) 1.0 else st.growth.let { g -> (g - Grow.need[stage]).d / (Grow.need[stage + 1] - Grow.need[stage]).d }
        val inner = r.insetBy(2.0, 2.0)
        Curve(roundedRect = inner, cornerRadius = inner.height / 2).toon(Color(0xF3ECDF), 3.0)
        // The fill is at least as wide as the bar is tall, so a small nonzero fraction still draws
        // a full rounded cap. frac is capped at 1 before it scales the width.
        if (frac > 0) Curve(roundedRect = Rect(inner.minX, inner.minY, max(inner.height, inner.width * min(1.0, frac)), inner.height), cornerRadius = inner.height / 2)
            .toon(C.green, 3.0)
    }
    private val rule = label(
        phrase(
            "每题第一次就做对，长 1 点；每颗金星，长 {0} 点", "Get it right on your first try for 1 point. Each gold star adds {1}.", 3, Grow.n(3, "point")
        ), 18.0, Color(0x6B5440), Weight.bold
    )
    private val purse = DrawView { r ->
        Curve(roundedRect = r.insetBy(3.0, 8.0), cornerRadius = 24.0).toon(C.cream, 4.0)
        pine(Pt(34.0, r.midY), 40.0)
        drawText(Store.shared.p.pines.toString(), Pt(r.midX + 18, r.midY), 28.0)
    }
    private val shopHead = PopLabel(tr("用松果装扮小树", "Decorate with Pinecones"), 30.0)
    private val scroll = DragScroll()
    private var shop: MutableList<JellyButton> = mutableListOf()

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        info.numberOfLines = 2; rule.numberOfLines = 2
        name.edgeWidth = 8.0; shopHead.edgeWidth = 7.0
        tree.isAccessibilityElement = true; purse.isAccessibilityElement = true
        // The tree, header, close button and purse stay fixed, and everything added to scroll
        // moves with it.
        for (v in listOf(tree, head, close, purse, scroll)) view.addSubview(v)
        for (v in listOf(name, info, bar, rule, shopHead)) scroll.addSubview(v)
        // Fills the texts and builds the shop buttons before the first layout runs.
        rebuild()
    }

    override fun viewDidAppear(animated: Boolean) {
        super.viewDidAppear(animated)
        // Without a TreeGrew value there is nothing to celebrate.
        val g = grew ?: return; if (celebrated) return
        celebrated = true; confetti(view); Sfx.play(Sfx.Sound.win)
        Voice.shared.say(phrase("树长大啦！现在是{0}。送你 {1} 个松果。", "Your tree grew! You reached {0} and earned {2}.", Grow.names[g.stage], g.pines, Grow.n(g.pines, "pinecone")))
        // The tree starts at 80% scale and springs back to full size. This is skipped when Reduce
        // Motion is on.
        if (!UIAccessibility.isReduceMotionEnabled) {
            tree.transform = Xf.scale(0.8, 0.8)
            UIView.animate(0.9, 0.0, 0.45, 3.0) { tree.transform = Xf.identity }
        }
    }

    private fun rebuild() {
        val st = Store.shared; val stage = st.treeStage
        name.text = Grow.names[stage]
        val toNext = st.toNext
        // A growth event takes priority in the info text. Otherwise the text gives the points
        // still needed, or says the tree is fully grown when getToNext returns null.
        grew?.let { info.text = phrase("长大啦！送你 {0} 个松果", "Your tree grew! You earned {1}.", it.pines, Grow.n(it.pines, "pinecone")) }
            ?: run {
                if (toNext != null) info.text = phrase("再一次做对 {0} 题，就长成「{1}」", "{2} to go until {1}!", toNext, Grow.names[stage + 1], Grow.n(toNext, "more point"))
                else info.text = phrase("已经长成「{0}」，最大最大的树！", "{0}! Your tree is fully grown!", Grow.names[stage])
            }
        tree.accessibilityLabel = phrase("成长树，现在是{0}", "Growth Tree, now at {0}", Grow.names[stage])
        purse.accessibilityLabel = phrase("松果 {0} 个", "{1}", st.p.pines, Grow.n(st.p.pines, "pinecone"))
        for (v in listOf(tree, purse, bar)) v.setNeedsDisplay()

        // Removes the old buttons first so that repeated rebuilds don't pile duplicates into
        // scroll.
        for (b in shop) b.removeFromSuperview(); shop = mutableListOf()
        for (d in Decor.all) {
            val have = st.owns(d); val unlocked = stage >= d.stage
            // Ownership is checked before the stage, so an owned decoration never looks locked.
            val fill = when { have -> Color(0xE4F8D2); unlocked -> C.cream; else -> Color(0xE3DBEC) }
            val b = JellyButton(color = fill) { tap(d) }
            b.corner = 24.0
            b.accessibilityLabel = d.name + when {
                have -> tr("，挂上啦", ", on your tree")
                unlocked -> phrase("，{0} 个松果", ", {1}", d.price, Grow.n(d.price, "pinecone"))
                else -> phrase("，树长成{0}就能挂", ", available when your tree reaches {0}", Grow.names[d.stage]) }
            b.addSubview(DrawView { r ->
                val ico = Rect(8.0, 6.0, r.width - 16.0, r.height * 0.56)
                if (!unlocked && !have) drawSymbol("lock.fill", ico.mid, ico.height * 0.4, Color(0xFFFFFF))
                else TreeArt.icon(d.id, ico)
                MathArt.fitText(d.name, Rect(6.0, r.height * 0.60, r.width - 12.0, r.height * 0.20), 20.0)
                // The bottom row shows a check if owned, the price if unlocked, or else the stage
                // needed.
                if (have) drawText("✓", Pt(r.midX, r.height * 0.88), 18.0, Color(0x2E8B3D))
                else if (unlocked) {
                    pine(Pt(r.midX - 18, r.height * 0.88), 20.0)
                    drawText("×${d.price}", Pt(r.midX + 12, r.height * 0.88), 17.0)
                } else MathArt.fitText(phrase("长成{0}", "At {0}", Grow.names[d.stage]), Rect(6.0, r.height * 0.80, r.width - 12.0, r.height * 0.16), 15.0, Color(0x8A755C))
            })
            scroll.addSubview(b); shop.append(b)
        }
        // Requests a layout because arrange sizes the newly created buttons in shop.
        view.setNeedsLayout()
    }

    private fun tap(d: Decor) {
        val st = Store.shared
        // The checks run in order: an owned item only speaks its name, a stage that is too low
        // refuses, and only then is buy attempted.
        if (st.owns(d)) { Voice.shared.say(d.name); return }
        if (st.treeStage < d.stage) {
            Sfx.play(Sfx.Sound.wrong)
            Voice.shared.say(phrase("等树长成{0}，就能挂{1}啦。", "When your tree reaches {0}, you can add this decoration: {1}!", Grow.names[d.stage], d.name))
            return
        }
        if (!st.buy(d)) {
            Sfx.play(Sfx.Sound.wrong)
            // The shortfall is price minus current pinecones: a price of 12 with 5 pinecones says
            // 7.
            Voice.shared.say(phrase("还差 {0} 个松果，去做几道题吧。", "You need {1}. Try a few questions!", d.price - st.p.pines, Grow.n(d.price - st.p.pines, "more pinecone")))
            return
        }
        Sfx.play(Sfx.Sound.coin)
        Voice.shared.say(phrase("挂上{0}啦！", "You added {0} to your tree!", d.name))
        // Refreshes the purse count, button states and tree drawing after the purchase.
        rebuild()
        if (!UIAccessibility.isReduceMotionEnabled) tree.layer.add(Anim("transform.scale").apply { values = mutableListOf(1, 1.05, 0.98, 1); duration = 0.5 }, "pop")
    }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 64.0, 64.0)
        head.frame = Rect(r.minX + 80, r.minY, r.width - 240, 70.0)
        purse.frame = Rect(r.maxX - 140, r.minY, 140.0, 74.0)
        val top = r.minY + 84
        val body: Rect
        if (r.width > r.height) { // 横屏：左树右店
            // The tree takes 54% of the width. On a 1000-wide area treeW is 540 and the shop
            // starts at 564.
            val treeW = (r.width * 0.54).rounded()
            val trSpace = Rect(r.minX, top, treeW, r.maxY - top)
            tree.bounds = Rect(Pt.zero, trSpace.size); tree.center = trSpace.mid
            body = Rect(r.minX + treeW + 24, top, r.width - treeW - 24, r.maxY - top)
        } else { // 竖屏：上树下店
            // In portrait the tree takes 44% of the height below the header row.
            val treeH = ((r.maxY - top) * 0.44).rounded()
            val trSpace = Rect(r.minX, top, r.width, treeH)
            tree.bounds = Rect(Pt.zero, trSpace.size); tree.center = trSpace.mid
            body = Rect(r.minX, top + treeH + 8, r.width, r.maxY - top - treeH - 8)
        }
        scroll.frame = body
        name.frame = Rect(0.0, 0.0, body.width, 54.0)
        info.frame = Rect(0.0, 56.0, body.width, 56.0)
        // Stacks the scroll content: info at 56, bar at 116, rule at 152, shop heading at 204,
        // grid at 254.
        val barY = 56.0 + (info.frame.height + 4.0)
        bar.frame = Rect(20.0, barY, body.width - 40, 30.0)
        val ruleY = barY + 36.0
        rule.frame = Rect(0.0, ruleY, body.width, 44.0)
        val headY = ruleY + (rule.frame.height + 8.0)
        shopHead.frame = Rect(0.0, headY, body.width, 44.0)
        val gridTop = headY + 50.0
        val cols = 4; val spacing = 14.0
        // Ceiling division, so 9 buttons need 3 rows.
        val rows = (shop.count + cols - 1) / cols
        // Four columns share the width minus three gaps. A 500-wide body gives (500 - 42) / 4 =
        // 114.5.
        val cellW = (body.width - (cols - 1).d * spacing) / cols.d
        // 格高按剩余高度平分，限定在 96 到 150 之间
        val cellH = min(150.0, max(96.0, (body.height - gridTop - (rows - 1).d * spacing) / rows.d))
        for ((i, b) in shop.enumerated()) {
            // Buttons fill row by row: index 5 lands in column 1, row 1. Each button's drawing is
            // 8 shorter than the cell.
            b.frame = Rect((i % cols).d * (cellW + spacing), gridTop + (i / cols).d * (cellH + spacing), cellW, cellH)
            (b.subviews.firstOrNull { it is DrawView })?.frame = Rect(0.0, 0.0, cellW, cellH - 8)
        }
        // The content height covers every row, including trailing spacing, plus 10, so the last
        // row can scroll fully into view.
        scroll.contentSize = Size(body.width, gridTop + rows.d * (cellH + spacing) + 10)
    }
}
