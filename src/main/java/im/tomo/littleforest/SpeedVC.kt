/*
 * A timed mental-arithmetic screen. The player picks a level chip and presses start, then types
 * answers on a number pad while a ticker counts down. Pad input goes to answer, which scores it
 * and draws the next sum. The ticker checks the deadline every quarter second and calls finish,
 * which records the result and may raise the level. The flags running and over decide which
 * controls sync shows and which of three panels paint draws, and halt ends a run without scoring
 * when the view leaves or the app pauses.
 */
package im.tomo.littleforest

import android.view.View

// Mental-math sprint: answer as many sums as possible within the time limit.
class SpeedVC : StageVC(SceneView.Style.railway) {
    override val tune = Music.Tune.fast
    private val head = PopLabel(tr("速算赛", "Speed Math"), 44.0)
    private val board = DrawView()
    val pad = NumPad()
    private val close: JellyButton by lazy { JellyButton(symbol = "xmark", color = Color.white, size = 22.0, textColor = C.ink) { dismiss(true) } }
    val go: JellyButton by lazy { JellyButton(tr("开始", "Start"), color = C.green, size = 34.0, textColor = C.ink) { start() } }
    private val chips = mutableListOf<JellyButton>()
    /**
     * Starts at the stored highest level; the chips can only select this level or a lower one.
     */
    private var level = Store.shared.speedLevel
    var running = false
    var over = false
    var passed = false
    // Whether the last pass raised the level; passing the last level raises nothing.
    private var rose = false
    private var right = 0
    private var wrong = 0
    /**
     * The run's deadline, which start sets to now plus seconds; paint and the ticker both read it.
     */
    private var end = Date.now
    private var timer: Ticker? = null
    var seconds = 60.0
    /**
     * The current sum: first is the text shown on the board and second is the expected integer
     * answer.
     */
    var q: Pair<String, Int> = Pair("", 0)
    /**
     * Null until the first answer of the screen, then whether the latest answer was right; paint
     * uses it to colour the correct count.
     */
    private var flash: Boolean? = null

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        for (v in listOf<View>(board, pad, go, head, close)) view.addSubview(v)
        Speed.names.indices.forEach { i ->
            val b = JellyButton("${i + 1}", color = C.cream, size = 24.0, textColor = C.ink) { if (!running) { level = i; over = false; sync() } }
            b.accessibilityLabel = phrase("第 {0} 级，", "Level {0}, ", i + 1) + Speed.names[i]
            view.addSubview(b); chips.add(b)
        }
        board.onDraw = { r -> paint(r) }
        pad.changed = {
            if (running) {
                board.setNeedsDisplay()
                // Submits once the typed text is as long as the answer's digits. For an answer of
                // 12, typing "1" waits and "12" submits, right or wrong.
                if (it.length >= q.second.toString().length) answer(it)   // auto-submit
            }
        }
        // The pad's go key submits whatever is typed; empty text gives null from toIntOrNull and
        // counts as wrong.
        pad.go = { if (running) answer(pad.text) }
        sync()
    }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 64.0, 64.0)
        head.frame = Rect(r.minX + 80.0, r.minY, r.width - 160.0, 70.0)
        val top = r.minY + 90.0
        val landscape = r.width > r.height
        if (running) {
            val area = Rect(r.minX, top, r.width, r.maxY - top)
            if (landscape) {
                // sums beside the pad
                board.frame = Rect(area.minX, area.minY, area.width * 0.58, area.height)
                val w = area.width * 0.39
                // The pad is at most 480 tall and is centred vertically in the area.
                pad.frame = Rect(area.minX + area.width * 0.61, area.midY - minOf(area.height, 480.0) / 2, w, minOf(area.height, 480.0))
            } else {
                board.frame = Rect(area.minX, area.minY, area.width, area.height * 0.5)
                pad.frame = Rect(area.midX - 240.0, area.minY + area.height * 0.53, 480.0, area.height * 0.46)
            }
        } else {
            // The 72 is nine 8-point gaps, so ten chips fill the row: a width of 1072 gives w =
            // 100, and the tenth chip starts at 972 and ends at 1072.
            val w = (r.width - 72.0) / 10.0
            chips.forEachIndexed { i, b -> b.frame = Rect(r.minX + i * (w + 8.0), top, w, 70.0) }
            board.frame = Rect(r.midX - minOf(r.width, 760.0) / 2, top + 86.0, minOf(r.width, 760.0), minOf(480.0, r.maxY - top - 90.0))
            // The button is placed from board.frame, so the board's frame must be set first.
            go.frame = Rect(r.midX - 130.0, board.frame.midY + 50.0, 260.0, 96.0)
        }
        board.setNeedsDisplay()
    }

    override fun viewWillDisappear(a: Boolean) { super.viewWillDisappear(a); halt() }
    override fun appPaused() = halt()

    private fun halt() {
        // Only stops a live run; over stays false and nothing is stored, so the intro panel
        // returns.
        if (!running) return
        timer?.invalidate()
        running = false
        sync()
    }

    private fun sync() {
        go.isHidden = running
        pad.isHidden = !running
        go.title.text = tr(if (over) "再来一次" else "开始", if (over) "Play Again" else "Start")
        val caps = Store.shared.timeUp
        // When the daily time is used up, the start button is disabled.
        go.isEnabled = !caps
        chips.forEachIndexed { i, b ->
            b.isHidden = running
            b.color = when {
                i == level -> C.yellow
                // The selected level's yellow takes priority over the passed colour.
                Store.shared.speedBest(i) >= Speed.pass -> Color(0xd3f2bc)   // this grade, passed
                else -> C.cream
            }
            // Levels above the stored highest level cannot be chosen.
            b.isEnabled = i <= Store.shared.speedLevel
        }
        board.setNeedsDisplay()
        view.setNeedsLayout()
    }

    private fun start() {
        Voice.shared.stop()
        right = 0
        wrong = 0
        over = false
        running = true
        end = Date.now.plus(seconds)
        q = Speed.next(level)
        pad.text = ""
        sync()
        // Repeats every 0.25 s to redraw the countdown until the deadline passes.
        timer = Ticker.scheduledTimer(0.25, true) {
            if (Date.now >= end) finish() else board.setNeedsDisplay()
        }
    }

    private fun answer(t: String) {
        // Text that is not a number also fails the comparison and counts as wrong.
        flash = (t.toIntOrNull() == q.second)
        if (flash == true) { right++; Sfx.play(Sfx.Sound.right) }
        else { wrong++; Sfx.play(Sfx.Sound.wrong) }
        val was = q
        do { q = Speed.next(level) } while (q.first == was.first)   // never repeat back-to-back
        // Posted, so the pad is cleared later on the UI queue, after the current pad callback has
        // returned.
        pad.post { pad.text = ""; board.setNeedsDisplay() }
    }

    private fun finish() {
        timer?.invalidate()
        running = false
        over = true
        // pass needs enough right answers and at least 80% accuracy
        val pass = right >= Speed.pass && right * 5 >= (right + wrong) * 4
        Store.shared.addTime(60.0)                                   // a minute's worth, beat or not
        // A failed run is stored as at most Speed.pass - 1, so its best never reaches the passed
        // colour in sync.
        Store.shared.finishSpeed(level, if (pass) right else minOf(right, Speed.pass - 1))
        rose = pass && level + 1 < Speed.names.size
        if (pass) {
            Sfx.play(Sfx.Sound.win)
            confetti(view)
            // The level advances only if one remains; on the last level it stays put.
            if (rose) level += 1
        } else {
            Sfx.play(Sfx.Sound.star)
        }
        passed = pass
        Voice.shared.say(if (pass) phrase("一分钟算对了 {0} 道，升级啦！", "You got {0} right in one minute. Level complete!", right)
            else phrase("算对了 {0} 道，慢一点，算准更重要。", "You got {0} right. Take your time on each one.", right))
        sync()
    }

    private fun paint(r: Rect) {
        panel(r)
        if (running) {
            // Clamped so the bar and count stop at zero once the deadline passes.
            val left = maxOf(0.0, end.timeIntervalSinceNow)
            Curve(roundedRect = Rect(30.0, 26.0, r.width - 60.0, 26.0), cornerRadius = 13.0).toon(Color.white, 3.0)
            // Fill width is proportional to time left, with a minimum of 26 so the rounded bar
            // stays visible. A width of 660 with 30 of 60 s left gives 300.
            Curve(roundedRect = Rect(30.0, 26.0, maxOf(26.0, (r.width - 60.0) * left / seconds), 26.0), cornerRadius = 13.0)
                .toon(if (left < 10) C.red else C.green, 3.0)
            // ceil makes 0.3 s read as 1 second.
            drawText(phrase("还有 {0} 秒", "{0} seconds left", ceil(left).toInt()), Pt(r.midX, 80.0), 24.0)
            MathArt.fitText("${q.first} =", Rect(20.0, r.midY - 90.0, r.width - 40.0, 100.0), 80.0)
            drawText(if (pad.text.isEmpty()) "?" else pad.text,
                Pt(r.midX, r.midY + 60.0), 64.0, if (pad.text.isEmpty()) Color(0xc9b798) else C.ink)
            drawText(phrase("对了 {0} 道", "{0} correct", right), Pt(r.midX, r.maxY - 46.0),
                28.0, if (flash == false) Color(0xb5651d) else Color(0x2e8b3d))
        } else if (over) {
            val label = if (passed) tr("升级啦！", "Level complete!") else phrase("算对 {0} 道", "{0} correct", right)
            drawText(label, Pt(r.midX, r.midY - 110.0), 52.0, if (passed) Color(0x2e8b3d) else C.ink)
            drawText(phrase("一分钟：对 {0} 道，错 {1} 道", "One minute · {0} right, {1} wrong", right, wrong),
                Pt(r.midX, r.midY - 44.0), 28.0)
            // When finish raised the level, level + 1 is the upcoming level's number; after the
            // last level there is none to announce.
            val next = if (rose) phrase("接着挑战第 {0} 级", "Up next: Level {0}", level + 1)
                else if (passed) "" else phrase("对 {0} 道以上，又算得准，就能升级", "Get at least {0} right with few mistakes to level up.", Speed.pass)
            drawText(next, Pt(r.midX, r.midY), 22.0)
        } else {
            drawText(phrase("第 {0} 级", "Level {0}", level + 1), Pt(r.midX, r.midY - 120.0), 50.0)
            drawText(Speed.names[level], Pt(r.midX, r.midY - 62.0), 34.0)
            val rule = if (Store.shared.timeUp) tr("今天练够啦，明天再来", "All done for today. See you tomorrow!")
                else phrase("一分钟，看看能算对几道（最好 {0} 道）", "How many can you get in a minute? Best: {0}",
                    Store.shared.speedBest(level))
            drawText(rule, Pt(r.midX, r.midY - 10.0), 22.0)
        }
    }
}
