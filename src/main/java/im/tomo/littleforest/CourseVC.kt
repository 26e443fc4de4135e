/*
 * Builds the lessons screen: a row of stage or topic tabs above a grid of lesson cards, ending in
 * a challenge or practice card. viewDidLoad picks the starting tab from the next skill. Each tab
 * tap, mode toggle and viewWillAppear calls rebuild, which discards and recreates every tab and
 * card. The layout pass then places them: arrange sets the toggle, the tab bar and the tab widths,
 * and fill lays out the grid.
 */
package im.tomo.littleforest

// 学课程：按专题/按阶段切换；顶部阶段/专题 tab 横滑胶囊，下面课程网格（星数，下一课高亮）
class CourseVC : ScrollStageVC(SceneView.Style.meadow) {
    override val top: Double get() = 180.0
    /**
     * byTopic picks which list cur indexes: topics when true, stages when false.
     */
    private var byTopic = false
    private var cur = 0
    private var shown = -1 // 上次自动滚到的 tab
    private val bar = DragScroll()
    private var tabs: MutableList<JellyButton> = ArrayList()
    private var cards: MutableList<JellyButton> = ArrayList()
    private val toggle: JellyButton by lazy { JellyButton(tr("按专题", "By Topic"), color = C.yellow, size = 22.0, textColor = C.ink, action = {
        byTopic = !byTopic; cur = if (byTopic) 0 else stageTab; rebuild() }) }
    /**
     * Zero-based stage index of the next skill, or 0 when getNextSkill returns null.
     */
    private val stageTab get() = (Store.shared.nextSkill?.stage ?: 1) - 1

    override fun viewDidLoad() {
        super.viewDidLoad()
        head.text = tr("学课程", "Lessons")
        view.addSubview(bar)
        view.addSubview(toggle)
        cur = stageTab
    }
    override fun viewWillAppear(a: Boolean) { super.viewWillAppear(a); rebuild() }

    private fun rebuild() {
        (tabs + cards).forEach { it.removeFromSuperview() }
        tabs = ArrayList(); cards = ArrayList()
        toggle.title.text = if (byTopic) tr("按阶段", "By Stage") else tr("按专题", "By Topic")
        toggle.accessibilityLabel = toggle.title.text
        val store = Store.shared
        val titles = if (byTopic) Topic.allCases.map { it.title } else Skill.stageNames.enumerated().map { (i, name) -> "${i + 1} $name" }
        titles.enumerated().forEach { (i, title) ->
            val chip = JellyButton(title, color = if (i == cur) C.yellow else C.cream, size = 22.0, textColor = C.ink, action = { cur = i; rebuild() })
            // 阶段 tab 加 ✓ 标记"已过关"
            if (!byTopic && store.passed(i + 1)) chip.title.text = "✓ $title"
            bar.addSubview(chip); tabs.append(chip)
        }
        // In stage mode the stage number is cur + 1, so cur = 2 shows Skill.stage(3) and, below,
        // Plan.exam(3).
        val skills = if (byTopic) Skill.all.filter { it.topic == Topic.allCases[cur] }.sorted { a, b -> a.stage < b.stage } else Skill.stage(cur + 1)
        val nextId = store.nextSkill?.id
        for (s in skills) {
            val n = store.stars(s)
            // 下一课高亮；已得星的课换底色
            val color = when {
                s.id == nextId -> Color(0xFFE08A)
                n > 0 -> Color(0xE4F8D2)
                else -> C.cream
            }
            val card = JellyButton(color = color, action = { full(SessionVC(plan = Plan.lesson(s))) })
            card.corner = 30.0
            card.accessibilityLabel =
                s.name + phrase("，{0} 颗星", ", {0} stars", n) + (if (s.id == nextId) tr("，下一课", ", next lesson") else "")
            card.addSubview(DrawView { r ->
                MathArt.fitText(s.name, Rect(16.0, 14.0, r.width - 32.0, r.height * 0.48), 27.0)
                for (i in 0..2) starPath(r.midX + (i - 1).d * 38.0, r.height * 0.7, 17.0).toon(if (i < n) C.yellow else Color(0xE8DCC4), 2.6)
                if (s.id == nextId) drawText(tr("下一课", "Next"), Pt(r.width - 52, 20.0), 17.0, Color(0xC2452F))
            })
            cards.append(card)
        }
        val plan = if (byTopic) Plan.topic(Topic.allCases[cur]) else Plan.exam(cur + 1)
        val passed = !byTopic && store.passed(cur + 1)
        val examTitle = if (byTopic) tr("混合练一组", "Mixed Practice") else if (passed) tr("再闯一次", "Try Again") else tr("闯关", "Stage Challenge")
        val examIcon = if (byTopic) "shuffle" else "flag.checkered"
        val examColor = if (byTopic) C.blue else C.red
        // The challenge button goes into cards, so fill places it as the last grid cell.
        cards.append(JellyButton(examTitle, symbol = examIcon, color = examColor, size = 28.0, action = { full(SessionVC(plan = plan)) }).also { it.corner = 30.0 })
        cards.forEach { scroll.addSubview(it) }
        // Each rebuild scrolls the grid back to the top.
        scroll.setContentOffset(Pt.zero, false)
        view.setNeedsLayout()
    }

    override fun arrange(r: Rect) {
        super.arrange(r)
        toggle.frame = Rect(r.maxX - 140, r.minY, 140.0, 70.0)
        bar.frame = Rect(r.minX, r.minY + 88, r.width, 80.0)
        var x = 0.0
        // Tabs are laid out left to right, each as wide as its title plus 48, with 8 between them;
        // x ends as the total width including the trailing gap.
        tabs.forEach { val w = it.title.intrinsicContentSize.width + 48; it.frame = Rect(x, 4.0, w, 68.0); x += w + 8 }
        bar.contentSize = Size(x, 80.0)
        // shown limits the auto-scroll to when cur changes, so later layout passes don't pull the
        // bar back while the user drags it; the -80 inset brings neighbouring tabs into view too.
        if (cur in tabs.indices && shown != cur) { shown = cur; bar.scrollRectToVisible(tabs[cur].frame.insetBy(-80.0, 0.0), false) }
    }

    override fun fill(w: Double): Double {
        // For example, w = 600 gives 3 columns of (600 - 32) / 3 ≈ 189.3 wide.
        val cols = if (w > 900) 4 else 3
        val gap = 16.0
        val cw = (w - gap * (cols - 1)) / cols
        cards.enumerated().forEach { (i, card) ->
            card.frame = Rect((i % cols).d * (cw + gap), (i / cols).d * 156.0, cw, 140.0)
            // The card's drawing layer, but not its icon view, is stretched to the card width.
            card.subviews.firstOrNull { it is DrawView && it !== card.icon }?.frame = Rect(0.0, 0.0, cw, 130.0)
        }
        // Height rounds up to whole rows: 7 cards in 3 columns gives (7 + 2) / 3 = 3 rows, 468
        // tall.
        return ((cards.count + cols - 1) / cols).d * 156.0
    }
}
