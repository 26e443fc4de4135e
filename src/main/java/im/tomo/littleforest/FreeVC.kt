/*
 * Builds a three-tab card picker. viewDidLoad makes one JellyButton per tab and calls pick, which
 * clears the scroll content and rebuilds heading-plus-cards groups for the chosen tab through
 * group. pick then requests layout. arrange places the tabs in a row, and fill lays out each
 * group's heading and card grid and returns the total content height. selectedTab and groups are
 * shared state: pick writes them and fill reads them.
 */
package im.tomo.littleforest

/** 自由选择页: 三个 tab 切换卡片分组, 各组卡片按网格排布. */
class FreeVC(private val initialTab: Int = 0) : ScrollStageVC(SceneView.Style.meadow) {
    private val tabs = mutableListOf<JellyButton>()
    /**
     * Starts at -1 so the first pick call, even for tab 0, gets past the same-tab guard and builds
     * content.
     */
    private var selectedTab: Int = -1
    private data class Group(val heading: Label, val cards: List<TileCard>)
    private val groups = mutableListOf<Group>()

    override val top: Double = 164.0

    override fun viewDidLoad() {
        super.viewDidLoad()
        head.text = tr("自由选择", "Free Play")
        val names = listOf(
            tr("数学乐园", "Math Playground"),
            tr("思维训练", "Thinking Games"),
            tr("课程和速算", "Lessons & Speed Math"),
        )
        names.forEachIndexed { i, name ->
            val b = JellyButton(name, color = Color.white, size = 26.0, textColor = C.ink) { pick(i) }
            tabs += b
            view.addSubview(b)
        }
        // An initialTab outside 0–2 highlights no tab and builds no groups, because the when in
        // pick has no other branch.
        pick(initialTab)
    }

    /**
     * Records the heading and cards in groups so that fill can position them; only call it after
     * pick has cleared groups.
     */
    private fun group(title: String, cards: List<TileCard>) {
        val h = PopLabel(title, 31.0)
        h.textAlignment = Align.left
        scroll.addSubview(h)
        cards.forEach { scroll.addSubview(it) }
        groups += Group(h, cards)
    }

    private fun pick(i: Int) {
        // Tapping the tab that is already selected keeps the current cards and scroll position.
        if (selectedTab == i) return
        selectedTab = i
        tabs.forEachIndexed { k, b ->
            b.color = if (i == k) C.yellow else Color.white
            b.isSelectedTrait = i == k
        }
        // Old views are removed and groups cleared before rebuilding, so fill never positions
        // cards that are no longer in scroll.
        scroll.removeAllViews()
        groups.clear()
        scroll.contentOffset = Pt.zero
        when (i) {
            // Makes one group per category index, holding the games whose cat equals that index; a
            // category with no games still gets its heading, and a null Kit.data leaves the tab
            // empty.
            0 -> Kit.data?.let { d ->
                d.cats.withIndex().forEach { (ci, name) ->
                    val list = d.games.filter { it.cat == ci }.map { g ->
                        TileCard(g.title, Kit.tint(g).mix(Color.white, 0.35),
                            art = { r -> Kit.cover(g, r) }) { full(KitLevelVC(g)) }
                    }
                    group(name, list)
                }
            }
            // Splits Area.allCases into two groups by isMath, with the non-math areas first.
            1 -> listOf(false to tr("动动脑", "Brain Games"), true to tr("数学思维", "Math Thinking")).forEach { (math, title) ->
                group(title, Area.allCases.filter { it.isMath == math }.map { a ->
                    TileCard(a.title, a.color.mix(Color.white, 0.65),
                        art = { r ->
                            val rr = Art.ground(r, a.color)
                            if (isBig) a.badge(rr) else a.art(rr)
                        }) { full(AreaVC(a)) }.also { it.accessibilityLabel = a.title + tr("，", ", ") + a.ability }
                })
            }
            2 -> group(tr("更多玩法", "More Ways to Play"), listOf(
                TileCard(tr("学课程", "Lessons"), Color(0xCDEDA3),
                    art = { r -> Cover.draw("train", r) }) { full(CourseVC()) },
                TileCard(tr("速算赛", "Speed Math"), Color(0xFFC281),
                    art = { r -> Cover.draw("add", r) }) { full(SpeedVC()) }))
        }
        // Triggers a new layout pass so that fill positions the freshly added groups.
        view.setNeedsLayout()
    }

    override fun arrange(r: Rect) {
        super.arrange(r)
        // Three tabs plus two 16-point gaps fill the width, capped at 290 each; for example, a
        // width of 800 gives (800 - 32) / 3 = 256.
        val w = min(290.0, (r.width - 32) / 3)
        // i - 1 runs -1, 0, 1, so the middle tab is centred on midX; with w = 256 and midX = 400,
        // the first tab starts at x = 0.
        tabs.forEachIndexed { i, b ->
            b.frame = Rect(r.midX - w / 2 + (i - 1) * (16 + w), r.minY + 78, w, 68)
        }
    }

    override fun fill(w: Double): Double {
        // Tab 2 always uses 2 columns; the other tabs fit one column per 228 points, clamped to
        // 3–6, so w = 1000 gives 4.
        var col = if (selectedTab == 2) 2 else (w / 228).toInt().coerceIn(3, 6)
        // With w = 1000 and 4 columns, iw = (1000 - 60) / 4 = 235, and ih = 235 * 0.75 + 54 =
        // 230.25.
        var iw = (w - (col - 1) * 20.0) / col
        // 卡片宽不超过 476; 高取宽的 0.75 再加 54, 不超过 356
        iw = min(476.0, iw)
        val ih = min(356.0, iw * 0.75 + 54)
        var y = 0.0
        groups.forEach { g ->
            // An empty group's heading takes the margins of a full row.
            val c = min(col, g.cards.size).takeIf { it > 0 } ?: col
            // With w = 1000 and iw = 235: 4 cards give x0 = (1020 - 1020) / 2 = 0, and 2 cards
            // give x0 = 255.
            val x0 = (w + 20 - c * (iw + 20)) / 2  // 每组水平居中
            // The heading spans the same margins as its cards; y then moves down past its 60-point
            // height plus a 6-point gap.
            g.heading.frame = Rect(x0, y, w - 2 * x0, 60); y += 66
            g.cards.forEachIndexed { k, t ->
                t.frame = Rect(x0 + (k % col) * (iw + 20), y + (k / col) * (ih + 20), iw, ih)
            }
            // Row count is a ceiling division, so 5 cards in 4 columns take 2 rows; an empty group
            // adds only the 10-point gap.
            y += ((g.cards.size + col - 1) / col) * (ih + 20) + 10
        }
        return y
    }
}
