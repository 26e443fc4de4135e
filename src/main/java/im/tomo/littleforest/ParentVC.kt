/*
 * The parents' page behind GateVC: a chart of the last seven days' answers, today's time against
 * the daily limit with buttons that set that limit (0 means none), and the latest missed questions.
 */
package im.tomo.littleforest

class ParentVC : ScrollStageVC(SceneView.Style.meadow) {
    private val chart = Chart(Store.shared.week())
    /** Chart is a plain View, which UIView does not place, so this box sizes it to its own bounds. */
    private val chartBox = object : UIView() {
        override fun layoutSubviews() { super.layoutSubviews(); chart.layout(0, 0, width, height) }
    }
    private val today = label("", 24.0)
    private val limitHead = PopLabel(tr("每天最多玩几分钟", "Daily time limit"), size = 32.0)
    /** The daily limits on offer, in minutes; 0 is none. */
    private val minutes = listOf(0, 10, 20, 30, 60)
    private val limits = minutes.map { m ->
        JellyButton(if (m == 0) tr("不限", "None") else phrase("{0} 分钟", "{0} min", m), color = C.cream, size = 24.0, textColor = C.ink) {
            Store.shared.edit { it.limit = m }; sync()
        }
    }
    private val missHead = PopLabel(tr("最近做错的题", "Recent mistakes"), size = 32.0)
    private val misses = Store.shared.p.misses.prefix(10).map { label("${it.kind.title} · ${it.prompt}", 20.0, w = Weight.bold) }

    override fun viewDidLoad() {
        super.viewDidLoad()
        head.text = tr("家长", "Parents")
        (listOf<UIView>(today, limitHead, missHead) + limits + misses).forEach { scroll.addSubview(it) }
        chartBox.addSubview(chart)
        scroll.addSubview(chartBox)
        sync()
    }

    private fun sync() {
        val log = Store.shared.today
        today.text = phrase("今天：{0} 分钟，做了 {1} 题，对了 {2} 题", "Today: {0} min, {1} answered, {2} right",
            (log.seconds / 60).toInt(), log.count, log.correct)
        limits.forEachIndexed { i, b -> b.color = if (minutes[i] == Store.shared.p.limit) C.yellow else C.cream }
    }

    override fun fill(w: Double): Double {
        val cw = min(w, 970.0); val x = (w - cw) / 2; var y = 12.0
        chartBox.frame = Rect(x, y, cw, 240.0); y += 256
        today.frame = Rect(x, y, cw, 40.0); y += 56
        limitHead.frame = Rect(x, y, cw, 60.0); y += 64
        val cell = (cw - 16.0 * 4) / 5
        limits.forEachIndexed { i, b -> b.frame = Rect(x + i * (cell + 16.0), y, cell, 76.0) }; y += 92
        missHead.frame = Rect(x, y, cw, 60.0); y += 64
        misses.forEach { it.frame = Rect(x, y, cw, 34.0); y += 40 }
        return y
    }
}
