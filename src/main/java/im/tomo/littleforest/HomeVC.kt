/*
 * Builds the home screen: a greeting with a rename button, a right-aligned row of navigation
 * buttons, and two poster cards whose artwork comes from the companion's spot and collage
 * functions. viewWillAppear reads Store.shared to set the greeting, the daily note, the critter on
 * the daily poster and the button titles, then requests a redraw and relayout. arrange positions
 * everything from the given rect. viewDidAppear either opens the tree celebration or, once per
 * process, plays the welcome-back cheer.
 */
package im.tomo.littleforest

import kotlin.math.PI

/** 首页：问候、两张海报卡和一排去处按钮。 */
class HomeVC : StageVC(SceneView.Style.meadow) {

    private val hello = PopLabel("", 36.0)
    private val pen = JellyButton(symbol = "pencil", textColor = Color.white, color = C.ink) { full(NameVC(first = false)) }.also { it.corner = 23.0 }
    private val tree = JellyButton(tr("成长树", "Growth Tree"), "leaf.fill", C.green, 21.0, C.ink) { full(TreeVC()) }
    private val pals = JellyButton("", "pawprint.fill", C.pink, 22.0, C.ink) { full(BookVC()) }
    private val cups = JellyButton(tr("奖杯屋", "Trophy Room"), "trophy.fill", C.yellow, 21.0, C.ink) { full(TrophyVC()) }
    private val theme = JellyButton(symbol = "paintpalette.fill", textColor = Color.white, color = C.ink) { full(WorldVC(first = false)) }.also { it.corner = 25.0 }
    private val gear = JellyButton(symbol = "gearshape.fill", textColor = Color.white, color = C.ink) { full(SettingsVC()) }.also { it.corner = 25.0 }
    private val parent = JellyButton(tr("家长", "Parents"), "person.2.fill", Color.white, 21.0, C.ink) { full(GateVC()) }
    /**
     * Each poster takes a drawing function for its art and a tap action; the daily poster also
     * hosts the critter sprite.
     */
    private val daily = PosterCard(
        tr("今日探险", "Daily Adventure"), Color(0x2366B7), ::spot,
    ) { full(SessionVC()) }
    private val free = PosterCard(tr("自由选择", "Free Play"), Color(0x328342), ::collage) { full(FreeVC()) }
    private val friend = CritterView(Critter.fox)
    /**
     * Set in viewWillAppear and read in viewDidAppear, so the greeting text and the spoken welcome
     * agree.
     */
    private var welcomeBack = false

    override fun viewDidLoad() {
        super.viewDidLoad()
        hello.textAlignment = Align.left
        pen.accessibilityLabel = tr("改名字", "Change name")
        theme.accessibilityLabel = tr("换主题", "Choose a world")
        gear.accessibilityLabel = tr("设置", "Settings")
        parent.accessibilityLabel = tr("家长", "Parents")
        cups.accessibilityLabel = tr("奖杯屋", "Trophy Room")
        for (v in listOf(
            hello, pen, tree, pals, cups, theme,
            gear, parent, daily, free
        )) view.addSubview(v)
        daily.art.addSubview(friend)
    }

    override fun viewWillAppear(animated: Boolean) {
        super.viewWillAppear(animated)
        stage.refresh()
        val s = Store.shared
        val p = s.p
        // Nothing counted today and two or more days away: count 0 with daysAway 3 gives true,
        // while count 1 gives false. A null daysAway becomes 0 and gives false.
        welcomeBack = s.today.count == 0 && (daysAway(p.days, Date.now) ?: 0) >= 2
        hello.text = if (welcomeBack) phrase("欢迎回来，{0}！", "Welcome back, {0}!", p.call)
            else phrase("你好，{0}！", "Hi, {0}!", p.call)
        // timeUp is tested first, so it wins even when the daily trail is also done.
        daily.note = when {
            s.timeUp -> tr("今天练够啦，明天见！", "All done for today. See you tomorrow!")
            s.today.dailyDone -> tr("今天完成啦，再走一轮", "You did it! Play again?")
            p.animals < Critter.allCases.size -> tr("走完今天的路，认识新朋友", "Finish the trail to meet a new friend.")
            else -> tr("今天的探险路", "Today's adventure trail")
        }
        // One is subtracted once the daily is done, then the index is clamped. With animals 3 and
        // done, index 2. With animals 0 and done, -1 clamps to 0. Any value past the end clamps to
        // the last critter.
        friend.critter = Critter.allCases[(p.animals - if (s.today.dailyDone) 1 else 0)
            .coerceIn(0, Critter.allCases.size - 1)]
        // The critter is shown locked only while the daily is unfinished and not every critter has
        // been counted.
        friend.locked = !s.today.dailyDone && p.animals < Critter.allCases.size
        tree.title.text = Grow.names[s.treeStage]
        tree.accessibilityLabel = tr("成长树，", "Growth Tree, ") + tree.title.text
        pals.title.text = tr(if (isBig) "伙伴" else "朋友", if (isBig) "Pals" else "Friends")
        pals.accessibilityLabel = tr(if (isBig) "我的伙伴" else "森林朋友", if (isBig) "My Pals" else "Forest Friends")
        free.note = tr(
            "数学乐园 · 思维 · 课程 · 速算",
            "Math · Puzzles · Lessons · Speed Math",
        )
        // spot reads today's dailyDone to draw its markers, so the art must redraw on each
        // appearance.
        daily.art.setNeedsDisplay()
        view.setNeedsLayout()
    }

    override fun viewDidAppear(animated: Boolean) {
        super.viewDidAppear(animated)
        // A pending tree celebration takes priority and returns early, so the welcome is skipped
        // and greeted stays false.
        Store.shared.celebrateTree()?.let { full(TreeVC(grew = it)) ; return }
        // 只欢迎一次。
        if (!greeted && welcomeBack) {
            // greeted lives in the companion, so it persists across new HomeVC instances.
            greeted = true
            friend.cheer()
            Voice.shared.say(tr("欢迎回来！伙伴们一直在等你。", "Welcome back! Your friends have been waiting for you."))
        }
    }

    override fun arrange(r: Rect) {
        val wide = r.width > r.height && r.width > 1010
        val small = r.width < 780
        val phone = r.width < 650
        val btn = if (small) 62.0 else 68.0
        var y = r.minY
        var x = r.maxX
        // 按钮从右往左依次排开
        fun place(b: JellyButton, w: Double = btn) {
            b.title.isHidden = w == btn
            b.frame = Rect(x - w, y, w, btn)
            x -= w + if (small) 8 else 10
        }
        // On phones the button row drops 74 points, so the greeting can use the full top row.
        if (phone) y += 74
        place(parent, if (r.width < 500) btn else if (small) 132.0 else 144.0)
        place(gear)
        place(theme)
        place(cups, w = if (wide) 168.0 else btn)
        place(pals, w = if (wide) 132.0 else btn)
        // The tree button gets its wide label only when more than 500 points remain to its left.
        place(tree, w = if (wide && x - r.minX > 500) 186.0 else btn)
        // Width is the smaller of the space left before the buttons (the full width on phones),
        // minus the pen button and gap, and the text width plus 30.
        hello.frame = Rect(r.minX - 5, r.minY, min((if (phone) r.maxX else x) - r.minX - btn - 8, hello.intrinsicContentSize.width + 30), btn)
        pen.frame = Rect(hello.frame.maxX + 4, r.minY, btn, btn)

        val top = y + 92
        val h = r.maxY - top
        if (r.width > r.height) {
            // Landscape split: with width 1024, daily gets 1000 × 0.59 = 590 and free gets 410
            // after the 24-point gutter.
            val left = (r.width - 24) * 0.59
            daily.frame = Rect(r.minX, top, left, h)
            free.frame = Rect(r.minX + left + 24, top, r.width - left - 24, h)
        } else {
            // Portrait splits the remaining height 55/45 around the gutter.
            val act = (h - 24) * 0.55
            daily.frame = Rect(r.minX, top, r.width, act)
            free.frame = Rect(r.minX, top + act + 24, r.width, h - act - 24)
        }
        val p = daily.imageFrame
        val sprite = min(p.width * 0.62, p.height * 0.66)
        // Coordinates are local to the art view, which centres the sprite horizontally at 47% of
        // the image height.
        friend.frame = Rect(p.width / 2 - sprite / 2, p.height * 0.47 - sprite / 2, sprite, sprite)
    }

    companion object {
        /** 回归问候每个进程只说一次。 */
        private var greeted = false

        // ---------- 两张海报 ----------

        private fun spot(r: Rect) {
            val w = r.width
            val h = r.height
            Color(0x3F8FE0).setFill(); UIRectFill(r)
            // Two translucent light beams from the top corners x = 0 and x = w, widening to 80% of
            // the height.
            for (i in 0..1) {
                val d = i * 0.16
                val cx = (0.42 + d) * w
                poly(listOf(w * i to 0.0, (cx - w * 0.36) to h * 0.8, (cx + w * 0.36) to h * 0.8))
                    .toon(Color(0xFFFFFF, 0.16), 0.0)
            }
            for ((fx, fy, sz) in listOf(
                Triple(0.14, 0.20, 18.0), Triple(0.85, 0.16, 22.0),
                Triple(0.10, 0.50, 11.0), Triple(0.92, 0.46, 12.0),
                Triple(0.50, 0.08, 13.0)
            )) {
                starPath(w * fx, h * fy, sz).toon(C.yellow, 0.0)
            }
            val cx = w / 2
            // Hill, then a dark shadow ellipse just below a lighter platform ellipse.
            ell(cx, h * 1.03, w * 0.76, h * 0.30).toon(Color(0x2F74C4), 0.0)
            ell(cx, h * 0.79, w * 0.37, h * 0.065).toon(Color(0x23579D), 0.0)
            ell(cx, h * 0.765, w * 0.36, h * 0.062).toon(Color(0xFFE89C), 4.0)
            val trail = Curve()
            // The trail uses 61 points along one sine period whose amplitude is 2.2% of the
            // height.
            for (j in 0..60) {
                val t = j / 60.0
                val p = Pt(w * (0.065 + 0.87 * t),
                    h * (0.91 - sin(t * 2 * PI) * 0.022))
                if (j == 0) trail.move(p) else trail.addLine(p)
            }
            trail.line(18.0, Color(0xF6E2B3))
            // The dash is set after the wide pale band is drawn, so only the thin line is dashed.
            trail.setLineDash(listOf(8, 10))
            trail.line(3.0, Color(0xBE894B))
            val tick = Store.shared.today.dailyDone
            // Six markers at t = 0, 0.2 … 1 use the trail's own formula, so they sit on the path.
            // They turn into stars once the daily is done.
            for (n in 0..5) {
                val t = n / 5.0
                val cx = w * (0.065 + 0.87 * t)
                val cy = h * (0.91 - sin(t * 2 * PI) * 0.022)
                ell(cx, cy, 16, 14).toon(if (tick) C.yellow else Color.white, 3.0)
                if (tick) starPath(cx, cy, 8.0).toon(C.ink, 0.0)
            }
        }

        /**
         * Fills green, then lays out a grid of slightly tilted, clipped cover tiles.
         */
        private fun collage(r: Rect) {
            Color(0x8FD36B).setFill(); UIRectFill(r)
            val covers = listOf("fish", "count", "clock", "pizza", "train", "worm", "shape", "board")
            // Portrait gives 2×3 = 6. Landscape wider than 2.2× its height gives 4×2 = 8,
            // otherwise 3×2 = 6. At most 8 tiles, matching the eight covers.
            val cols = if (r.height > r.width) 2 else if (r.width > r.height * 2.2) 4 else 3
            val rows = if (r.height > r.width) 3 else 2
            val cw = r.width / cols
            val ch = r.height / rows
            // Without a context, only the background is drawn.
            val c = G.c ?: return
            for (i in 0 until rows * cols) {
                c.save()
                // Translating to the cell centre makes the alternating ±3 rotation pivot there.
                c.translate(((i % cols + 0.5) * cw).toFloat(),
                    ((i / cols + 0.5) * ch).toFloat())
                c.rotate(if (i % 2 == 0) -3f else 3f)
                val tile = Rect(-cw / 2, -ch / 2, cw, ch).insetBy(11, 12)
                val p = Curve(roundedRect = tile, cornerRadius = 20.0)
                p.toon(C.cream, 0.0)
                // The inner save/restore confines the clip to the cover, so the outline strokes
                // afterwards are not clipped.
                c.save()
                p.addClip()
                Cover.draw(covers[i], tile)
                c.restore()
                p.line(9.0, Color.white)
                p.line(2.5)
                c.restore()
            }
        }
    }
}
