/*
 * Asks the player for a name, typed into the field or spoken through the Listener. While
 * listening, the Listener's update callback overwrites the field with each result. Its done
 * callback resets the mic button and gives spoken and written feedback for each outcome. The OK
 * button stays off until the cleaned name is non-empty and listening has ended. Saving and
 * skipping both mark the profile as named, then either restart or dismiss depending on `first`.
 */
package im.tomo.littleforest

/**
 * When `first` is true, the close button is labelled as a skip and leaving calls restart() instead
 * of dismiss().
 */
class NameVC(private val first: Boolean) : StageVC(SceneView.Style.meadow) {
    private val pal = CritterView(World.now.hero)
    private val head = PopLabel(tr("你叫什么名字？", "What's your name?"), 46.0)
    private val note = label("", 20.0)
    private val box = DrawView { Curve(roundedRect = it.insetBy(3, 3), cornerRadius = 30.0).toon(Color.white, 5.0) }
    private val field = TextField(38.0, tr("点这里打字", "Tap to type"))
    private val ear = Listener()
    private val mic by lazy { JellyButton(tr("说名字", "Say my name"), symbol = "mic.fill", color = C.blue, size = 26.0) { talk() } }
    private val ok by lazy { JellyButton(tr("就叫这个！", "That's my name!"), color = C.yellow, size = 30.0, textColor = C.ink) { save() } }
    private val close by lazy { JellyButton(symbol = "xmark", color = Color.white, size = 22.0, textColor = C.ink) { leave() } }

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = if (first) tr("先不填", "Skip for now") else tr("关闭", "Close")
        field.edit.contentDescription = tr("名字", "Name")
        // Only seed the field when the stored name isn't the default one.
        if (Store.shared.p.name != "小朋友") field.text = Store.shared.p.name
        // Every edit re-runs refresh(), so the OK button follows the typed text.
        field.changed = { refresh() }
        // Focusing the field stops any listening in progress.
        field.edit.setOnFocusChangeListener { _, on -> if (on && ear.on) ear.stop() }
        // The editor action just puts the keyboard away.
        field.edit.setOnEditorActionListener { _, _, _ ->
            field.putAway()
            true
        }
        for (v in listOf(pal, head, note, box, field, mic, ok, close)) view.addSubview(v)
        // The mic is hidden where speech recognition isn't available.
        mic.isHidden = !Listener.can
        // Each recognition result replaces the field's whole text rather than appending to it, and
        // refresh() keeps OK in step with it.
        ear.update = { field.text = it; refresh() }
        ear.done = { ended(it) }
        tell()
        refresh()
    }

    override fun viewDidAppear(animated: Boolean) {
        super.viewDidAppear(animated)
        Voice.shared.say(tr("你叫什么名字？", "What's your name?"))
    }

    override fun viewWillDisappear(animated: Boolean) {
        super.viewWillDisappear(animated)
        // Both the keyboard and any listening session are shut down before the page goes away.
        field.putAway()
        ear.cancel()
    }

    // Stops listening on pause, except while the microphone permission is still pending.
    override fun appPaused() {
        if (!asking) ear.stop()
    }

    /** Listening is on but the microphone permission hasn't been granted yet. */
    private val asking get() = ear.on && App.act.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != android.content.pm.PackageManager.PERMISSION_GRANTED

    override fun back(): Boolean {
        leave()
        return true
    }

    /**
     * Recomputed on every read from the current field text, so refresh() and save() always see the
     * latest input.
     */
    private val name get() = cleanName(field.text)
    private fun refresh() {
        // OK stays off during listening, so a half-heard name can't be saved.
        ok.isEnabled = name.isNotEmpty() && !ear.on
    }

    /**
     * Called with no argument, it restores the hint that matches whether the mic button is shown.
     */
    private fun tell(s: String = if (Listener.can) tr("打字，或者按蓝色按钮说出来", "Type your name or tap the blue button to say it.") else tr("点这里打字", "Tap to type")) {
        note.text = s
    }

    private fun talk() {
        // Pressed again while listening, the button stops it.
        if (ear.on) {
            ear.stop()
            return
        }
        // Before listening starts, the keyboard is put away, any speech from Voice is stopped and
        // the music is held.
        field.putAway()
        Voice.shared.stop()
        tell(tr("我在听，说出你的名字吧……", "I'm listening. Tell me your name!"))
        mic.color = C.red
        mic.title.text = tr("在听…", "Listening…")
        mic.accessibilityLabel = tr("停止听", "Stop listening")
        Music.hold(true)
        ear.start()
        // refresh() runs after start() so that OK reflects the new listening state.
        refresh()
    }

    /**
     * A null `f` means recognition succeeded; each Fail case gets its own message. Every case
     * restores the idle mic look and re-runs refresh(), which can re-enable OK.
     */
    private fun ended(f: Listener.Fail?) {
        mic.color = C.blue
        mic.title.text = tr("说名字", "Say my name")
        mic.accessibilityLabel = tr("说名字", "Say my name")
        when (f) {
            null -> {
                tell(tr("是这个名字吗？不对就再说一次，或者打字改一改", "Is that your name? You can say it again or type it."))
                pal.cheer()
                Voice.shared.say(tr("对吗？", "Did I get it right?"))
            }
            Listener.Fail.nothing -> {
                tell(tr("没听清，再说一次好吗？", "I didn't catch that. Can you say it again?"))
                pal.shake()
                Voice.shared.say(tr("没听清，再说一次好吗？", "I didn't catch that. Can you say it again?"))
            }
            // Permission denial only changes the note; nothing is spoken.
            Listener.Fail.denied -> tell(tr("请家长在「设置」里打开麦克风和语音识别，或者打字", "You can type, or ask a grown-up to turn on the microphone and speech recognition in Settings."), )
            Listener.Fail.unsupported -> {
                tell(tr("这台设备现在听不了，请打字吧", "This device can't listen right now. You can type your name."))
                Voice.shared.say(tr("请打字吧", "You can type your name."))
            }
        }
        refresh()
    }

    private fun save() {
        // This guard repeats the rule OK is enabled by, so a stray call with an empty name saves
        // nothing.
        if (name.isEmpty()) return
        Store.shared.p.name = name
        Store.shared.p.named = true
        out()
        Voice.shared.say(tr("你好！", "Hi there!"))
    }

    private fun leave() {
        // Skipping also sets `named` but leaves the stored name unchanged.
        Store.shared.p.named = true
        out()
    }

    private fun out() {
        if (first) restart() else dismiss()
    }

    /**
     * Lays the page out in the space above the keyboard; the critter is
     * hidden when there isn't room for it.
     */
    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 66.0, 70.0)
        // Usable height runs from r.minY to whichever is higher: r.maxY, or 10 above the keyboard.
        // For example, with a view height of 1000, a keyboard of 400, r.minY 50 and r.maxY 950:
        // min(950, 590) − 50 = 540, which is not short, so the critter shows.
        val avail = min(r.maxY, view.bounds.height - Nav.keyboard - 10) - r.minY
        val short = avail < 520
        pal.isHidden = short
        val shed = if (short) 0.0 else 180.0
        val bw = min(660.0, r.width)
        val bx = r.midX - bw / 2
        // The stack needs shed + 302 points. With the critter that is 482, so avail 540 gives by =
        // minY + 29. When avail is smaller, max(0, …) pins the stack to the top.
        val by = r.minY + max(0.0, (avail - (shed + 72 + 36 + 92 + 16 + 86)) / 2.0)
        pal.frame = Rect(r.midX - 90, by, 180.0, 180.0)
        val hy = by + shed
        head.frame = Rect(r.midX - min(bw, r.width - 160) / 2, hy, min(bw, r.width - 160), 68.0)
        note.frame = Rect(bx, hy + 72, bw, 28.0)
        val fy = hy + 72 + 36
        // When the mic is visible, the box gives up 204 points: 190 for the mic plus a 14-point
        // gap.
        box.frame = Rect(bx, fy, bw - if (mic.isHidden) 0 else 204, 92.0)
        field.frame = box.frame.insetBy(20, 8)
        mic.frame = Rect(bx + bw - 190, fy, 190.0, 92.0)
        // OK sits 108 below the box top: the 92-point box plus a 16-point gap.
        ok.frame = Rect(r.midX - 150, fy + 108, 300.0, 86.0)
    }
}
