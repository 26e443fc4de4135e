/*
 * Builds a ten-point star around (x, y), alternating radius 25 and 12, starting straight up.
 * SessionVC runs a list of questions one quiz at a time, draws one such star per question and
 * records every first answer; its end settles the lesson, gold or daily result.
 */
package im.tomo.littleforest

private fun burst(x: Double, y: Double): Curve {
    val pts = (0 until 10).map { i ->
        val a = i.d * Math.PI / 5.0 - Math.PI / 2.0
        val rr = if (i % 2 == 0) 25.0 else 12.0
        Pair(x + cos(a) * rr, y + sin(a) * rr)
    }
    return poly(pts)
}

// One run of questions: the daily adventure, one kind's practice, a gold challenge, a lesson plan
// or a given list. Each answer is recorded; the end settles stars and marks the day's work.
class SessionVC(
    private val kind: Kind? = null,
    questions: List<Question>? = null,
    private val goldChallenge: Boolean = false,
    private val plan: Plan? = null,
) : StageVC(kind?.area?.style ?: SceneView.Style.garden) {
    var onDone: (() -> Unit)? = null
    private val list: List<Question> = questions ?: when {
        plan != null -> Store.shared.questions(plan)
        kind != null && goldChallenge -> Store.shared.goldQuestions(kind)
        kind != null -> Store.shared.session(kind)
        else -> Store.shared.adventure()
    }
    private val close = JellyButton(symbol = "xmark", color = Color.white, size = 22.0, textColor = C.ink) { dismiss(true) }
    private val hint = JellyButton(tr("提示", "Hint"), "lightbulb.fill", C.yellow, 20.0, C.ink) { help() }
    private val prompt = label("", 30.0).also { it.numberOfLines = 2 }
    /** One star per question, filled once it is answered right on the first try. */
    private val track = DrawView { r ->
        list.indices.forEach { i ->
            val fill = if (i < results.size) (if (results[i]) C.yellow else Color.white) else Color(0xE5D9C4)
            burst(r.midX + (i - (list.size - 1) / 2.0) * 56.0, r.midY).toon(fill, 2.4)
        }
    }
    private var quiz: QuizView? = null
    private var index = 0
    private var misses = 0
    private val results = mutableListOf<Boolean>()
    private val started = Date.now

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        for (v in listOf<UIView>(track, prompt, hint, close)) view.addSubview(v)
        show()
    }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 64.0, 64.0)
        hint.frame = Rect(r.maxX - 150.0, r.minY, 150.0, 64.0)
        track.frame = Rect(r.minX + 80.0, r.minY, r.width - 250.0, 64.0)
        prompt.frame = Rect(r.minX, r.minY + 72.0, r.width, 80.0)
        quiz?.frame = Rect(r.minX, r.minY + 160.0, r.width, r.height - 160.0)
    }

    override fun viewWillDisappear(animated: Boolean) {
        super.viewWillDisappear(animated)
        Store.shared.addTime(Date.now.t - started.t)
    }

    private fun show() {
        quiz?.removeFromSuperview()
        if (index >= list.size) { end(); return }
        val q = list[index]
        misses = 0
        prompt.text = q.prompt
        Voice.shared.say(q.prompt)
        val v = makeQuiz(q)
        v.submit = { ok -> answer(q, ok) }
        view.addSubview(v)
        quiz = v
        track.setNeedsDisplay()
        view.setNeedsLayout()
    }

    private fun help() {
        val q = list.getOrNull(index) ?: return
        quiz?.showHint()
        Voice.shared.say(q.hint)
    }

    private fun answer(q: Question, ok: Boolean) {
        val first = misses == 0
        if (first) {
            results.add(ok)
            when {
                q.body is Puzzle.kit -> Store.shared.recordKit(ok)
                plan != null -> Store.shared.recordSkill(q, ok)
                Store.shared.record(q, ok) -> LevelUpView.show(q.kind, Store.shared.level(q.kind), view)
            }
            track.setNeedsDisplay()
        }
        if (ok) {
            Sfx.play(Sfx.Sound.right)
            quiz?.solved = true
            index += 1
            after(1.0) { show() }
            return
        }
        Sfx.play(Sfx.Sound.wrong)
        misses += 1
        // The first miss gives a hint; the second shows the answer and moves on.
        if (misses == 1) { help(); return }
        quiz?.solved = true
        quiz?.showSolved()
        Voice.shared.say(q.reveal)
        index += 1
        after(2.5) { show() }
    }

    private fun end() {
        quiz = null
        val first = results.count { it }
        val total = list.size
        val done = when {
            plan != null -> phrase("得到 {0} 颗星", "{0} stars earned", Store.shared.finish(plan, first, total))
            kind != null && goldChallenge -> phrase("得到 {0} 颗金星", "{0} gold stars", Store.shared.finishGold(kind, first, total).first)
                // The gold result pops up with its stars filled in gold.
                .also { LevelUpView.show(kind, Gold.stars(first, total), view, head = it) }
            kind != null -> { if (!kind.area.isMath) Store.shared.finishThink(); phrase("答对 {0} 道", "{0} right", first) }
            else -> { if (Store.shared.finishDaily()) tr("新朋友来了！", "A new friend joined!") else tr("今日探险完成！", "Adventure complete!") }
        }
        prompt.text = done
        Voice.shared.say(done)
        Sfx.play(Sfx.Sound.win)
        if (!goldChallenge) confetti(view)
        onDone?.invoke()
        after(2.5) { if (isShown) dismiss(true) }
    }
}
