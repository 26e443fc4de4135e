/*
 * Shows one panel per balanced scale, then a final panel where the player sets an apple count from
 * 0 to 12 and weighs it against the asked fruits. Changing the count resets the tilt to level, and
 * the setter redraws. Weighing sets the tilt from the count compared with the puzzle answer, then
 * redraws and submits whether they match. No button acts once solved.
 */
package im.tomo.littleforest

class BalanceQuiz(q: Question, private val b: BalancePuzzle) : QuizView(q) {
    /**
     * The setter redraws, so the count shown on the ask scale always follows each press.
     */
    private var apples = 0; set(v) { field = v; redraw() }
    private var tilt = 0.0       // 天平倾斜：-1、0、1

    private val minus by lazy { JellyButton(symbol = "minus", color = Color.white, size = 30.0, textColor = C.ink) { if (!solved && apples > 0) { tilt = 0.0; apples -= 1 } } }
    private val plus by lazy { JellyButton(symbol = "plus", color = C.red, size = 30.0) { if (!solved && apples < 12) { tilt = 0.0; apples += 1 } } }
    private val go by lazy { JellyButton(tr("称一称", "Weigh"), color = C.green, size = 28.0, textColor = C.ink) { if (!solved && apples > 0) {
        // Example: with answer 5, seven apples give tilt 1, three give -1, five give 0.
        tilt = if (apples == b.answer) 0.0 else if (apples > b.answer) 1.0 else -1.0
        redraw(); submit(apples == b.answer) } } }

    init {
        minus.accessibilityLabel = tr("拿走一个苹果", "Take away an apple")
        plus.accessibilityLabel = tr("放一个苹果", "Add an apple")
        for (v in mutableListOf(minus, plus, go)) addSubview(v)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val y = bounds.maxY - 92
        minus.frame = Rect(bounds.midX - 240, y, 110.0, 88.0)
        plus.frame = Rect(bounds.midX - 110, y, 110.0, 88.0)
        go.frame = Rect(bounds.midX + 20, y, 220.0, 88.0)
    }

    override fun paint(r: Rect) {
        // Fact panels take indices 0 to n-1; index n is the ask panel.
        val n = b.facts.count; val total = n + 1
        val a = Rect(0.0, 0.0, r.width, r.height - 112)
        for (i in 0 until total) {
            val cell = i.d
            // Wide layouts use equal columns capped at 400 high and centred vertically; otherwise
            // equal rows at most 640 wide, centred horizontally.
            val slot = if (wide) Rect(a.width / total.d * cell, 0.0, a.width / total.d, min(a.height, 400.0)).offsetBy(0.0, max(0.0, (a.height - 400) / 2))
                    else Rect(a.midX - min(a.width, 640.0) / 2, cell * (a.height / total.d), min(a.width, 640.0), a.height / total)
            val bb = slot.insetBy(8.0, 8.0)
            val ask = i == n
            panel(bb, if (ask) Color(0xfff0b8) else C.cream)
            drawText(if (ask) tr("这边放几个苹果？", "How many apples here?") else tr("看，一样重", "Look, they're equal"), Pt(bb.midX, bb.minY + 26), 21.0)
            if (ask) Fruit.scale(bb.insetBy(6.0, 8.0), b.ask, List(apples) { 0 }, tilt, true)
            else Fruit.scale(bb.insetBy(6.0, 8.0), b.facts[i].left, b.facts[i].right)
        }
    }
}
