/*
 * Builds the settings screen as a scrolling stage. Three toggle buttons flip the sound, music and
 * read-aloud flags on the shared profile, and three button groups pick the grade, the background
 * tune and the language. Every button action changes state first and then calls sync(), which
 * rebuilds the toggle captions, colors and accessibility values and re-highlights the chosen entry
 * of each group. viewDidLoad adds all views to the scroll view before the first sync, and fill(w)
 * places them top to bottom and returns the content height.
 */
package im.tomo.littleforest

/// Settings screen: sound, music and read-aloud toggles, grade, background song and language.
class SettingsVC : ScrollStageVC(SceneView.Style.meadow) {
    /**
     * Read through Store.shared on every access, so each action and sync() see the current profile
     * object.
     */
    private val profile: Profile get() = Store.shared.p
    private val gradeHead = PopLabel(tr("我上几年级", "My grade"), size = 32.0)
    private val songHead  = PopLabel(tr("背景音乐放哪首", "Pick a song"), size = 32.0)
    private val langHead  = PopLabel("文 / A  Language", size = 32.0)
    private val credit = label(
            tr(
                    "音乐：Dana Holloway、PebbleFox、Marrow、tidelight、quietloop（均为 CC0）",
                    "Music: Dana Holloway, PebbleFox, Marrow, tidelight, quietloop (all CC0)",
            ),
            size = 16.0, color = C.ink, w = Weight.bold,
    )

    val sound = JellyButton("", "speaker.wave.2.fill", color = C.green, size = 26.0, textColor = C.ink) {
        profile.sound = !profile.sound
        Sfx.play(Sfx.Sound.star)
        sync()
    }
    val music = JellyButton("", "music.note", color = C.green, size = 26.0, textColor = C.ink) {
        profile.music = !profile.music
        // Music.play() is called after the flag flips, so it sees the new value.
        Music.play(); sync()
    }
    val read = JellyButton("", "text.bubble.fill", color = C.green, size = 26.0, textColor = C.ink) {
        profile.readAloud = !profile.readAloud
        if (!profile.readAloud) Voice.shared.stop() else Voice.shared.say(tr("我来给你读题。", "I'll read the questions to you."))
        sync()
    }

    val grades = Grade.values().map { g -> JellyButton(g.title, color = C.cream, size = 27.0, textColor = C.ink) { profile.grade = g; sync() } }

    /**
     * Index 0 is null, shown as the per-screen option, so tune i sits at index i + 1; sync() finds
     * the chosen tune by indexOf on this same list.
     */
    private val tunes: List<Music.Tune?> = listOf<Music.Tune?>(null) + Music.Tune.values()
    val songs = tunes.map { t ->
        JellyButton(t?.title ?: tr("每页不同", "By Screen"), color = C.cream, size = 23.0, textColor = C.ink) { Music.pick(t); sync() }
            .also { it.title.numberOfLines = 2 }
    }

    val langs = Lang.values().map { l -> JellyButton(l.display, color = C.cream, size = 24.0, textColor = C.ink) {
        // Tapping the current language does nothing; otherwise speech is stopped before the
        // switch, and restart() runs last.
        if (Lang.current != l) { Voice.shared.stop(); Lang.select(l); Kit.warm(); restart() }
    } }

    override fun viewDidLoad() {
        super.viewDidLoad()
        head.text = tr("设置", "Settings"); credit.numberOfLines = 2
        (listOf<UIView>(sound, music, read, gradeHead, songHead, langHead, credit) + grades + songs + langs)
            .forEach { scroll.addSubview(it) }
        sync()
    }

    private fun sync() {
        listOf(Triple(sound, tr("音效", "Sound effects"), profile.sound),
            Triple(music, tr("音乐", "Music"), profile.music),
            Triple(read, tr("自动读题", "Read aloud"), profile.readAloud))
            .forEach { (b, name, on) ->
                b.title.text = name + tr("：" + if (on) "开" else "关", ": " + if (on) "On" else "Off")
                b.color = if (on) C.green else Color(0xD8CBB8)
                b.accessibilityLabel = name
                b.accessibilityValue = tr(if (on) "开" else "关", if (on) "On" else "Off")
            }
        sound.symbol = if (profile.sound) "speaker.wave.2.fill" else "speaker.slash.fill"
        // A profile without a grade passes -1, so no grade button is highlighted.
        highlight(grades, profile.grade?.ordinal ?: -1)
        highlight(langs, Lang.current.ordinal)
        // A null Music.chosen matches index 0 and highlights the per-screen button.
        highlight(songs, tunes.indexOf(Music.chosen))
        songs.forEach { it.opacity = if (profile.music) 1.0 else 0.68 }   // dim the list when music is off
    }

    /// Highlights the chosen button and marks it as selected
    private fun highlight(list: List<JellyButton>, i: Int) {
        // Every button is reset on each call, so the button chosen before loses its highlight.
        list.forEachIndexed { idx, b ->
            b.color = if (idx == i) C.yellow else C.cream
            b.isSelectedTrait = idx == i
        }
    }

    override fun fill(w: Double): Double {
        // Content is capped at 970 wide and centered: for w = 1200, x = (1200 - 970) / 2 = 115.
        val cw = min(w, 970.0); val x = (w - cw) / 2; var y = 12.0
        y = row(cw, 16.0, y, x, listOf(sound, music, read), columns = 3, height = 100.0)
        y = heading(x, y, cw, gradeHead); y = row(cw, 16.0, y, x, grades, columns = 4, height = 88.0)
        y = heading(x, y, cw, songHead);  y = row(cw, 16.0, y, x, songs, columns = 4, height = 76.0)
        y = heading(x, y, cw, langHead);  y = row(cw, 16.0, y, x, langs, columns = 5, height = 80.0)
        credit.frame = Rect(x, y, cw, 50.0); y += 60
        return y
    }

    private fun row(w: Double, gap: Double, top: Double, x: Double, btns: List<JellyButton>, columns: Int, height: Double): Double {
        // For example, w = 970, gap 16 and 4 columns give cellW = (970 - 48) / 4 = 230.5.
        val cellW = (w - gap * (columns - 1)) / columns
        btns.forEachIndexed { i, b -> b.frame = Rect(x + (i % columns) * (cellW + gap), top + (i / columns) * (height + gap), cellW, height) }
        // The row count is a ceiling division: 5 buttons in 4 columns give (5 + 3) / 4 = 2 rows,
        // so this returns top + 2 * (height + gap). An empty list returns top unchanged.
        return top + ((btns.size + columns - 1) / columns) * (height + gap)
    }

    /**
     * Headings are 60 tall, and the next row starts 4 below them.
     */
    private fun heading(x: Double, top: Double, w: Double, label: Label): Double { label.frame = Rect(x, top, w, 60.0); return top + 64.0 }
}
