/*
 * Lets a child build a repeating unit of two to four colored shapes and turns it into a
 * caterpillar puzzle for a parent. Color cards set the current color. Shape cards append a Token
 * of that shape and color to unit, and delete removes the last one. Each change calls sync, which
 * gates the puzzle button, redraws the preview and glyphs, and requests layout so the chosen color
 * card is lifted.
 */
package im.tomo.littleforest

/**
 * Upper bound on unit size; the shape cards ignore taps once it is reached.
 */
private const val maxLen = 4

/** “编一组考考爸爸妈妈”：拼一组形状，系统把它铺成一整条毛毛虫，出一道题给家长猜。 */
class MakerVC : StageVC(SceneView.Style.garden) {
    // 页面标题。
    private val head = PopLabel(
        tr("编一组，考考爸爸妈妈", "Make a Pattern for Your Family"), size = 42.0
    )
    // 一句话说明怎么拼。
    private val note = label(
        tr(
            "选颜色，点图形，2 到 4 个一组", "Pick a color, then tap a shape. Use 2 to 4 shapes in your pattern."
        ), size = 22.0
    )

    // 关闭按钮：不照这组出题，直接回去。
    private val close by lazy {
        JellyButton(null, "xmark", Color.white, 22.0, C.ink) {
            dismiss(true)
        }
    }
    // 预览：把这一组重复铺成 8 节的毛毛虫；还没拼时显示提示字。
    private val worm by lazy {
        DrawView { rect ->
            panel(rect, Color(0xFFFFFF, 0.6), 36.0, 0.0)
            // The empty check also keeps the modulo below from dividing by zero.
            if (unit.isEmpty()) {
                drawText(
                    if (isBig) tr("密码会出现在这里", "Your code goes here")
                    else tr("毛毛虫会出现在这里", "Your caterpillar goes here"),
                    rect.mid, 26.0
                )
            } else {
                // Tiles the unit over eight pieces; with three tokens A, B, C this gives A B C A B
                // C A B.
                val ph = (0 until 8).map { unit[it % unit.size] }
                drawWorm(WormPuzzle(ph, -1, mutableListOf()), rect.insetBy(10.0, 10.0), false)
            }
        }
    }
    /**
     * Index into paints and colorNames, 0 to 3; read when a token is added and when shape glyphs
     * and color cards are drawn or placed.
     */
    private var color = 0

    // 四个颜色卡片，画笔图标，卡片铺这一色。
    private var cols = mutableListOf<JellyButton>()

    // 五个形状卡片，点一下把当前颜色的这个形状加进这一组，最多 4 个。
    private var shapes = mutableListOf<JellyButton>()
    private val del by lazy {
        JellyButton(null, "delete.left.fill", Color(0xD8CBB8), 26.0, C.ink) {
            if (unit.isEmpty()) {
                return@JellyButton
            }
            // sync must follow so the button state and preview reflect the shorter unit.
            unit.popEnd(); sync()
        }
    }
    private val go by lazy {
        JellyButton(tr("出题", "Make My Puzzle"), null, C.green, 30.0, C.ink) { start() }
    }
    private var unit = mutableListOf<Token>()

    override fun viewDidLoad() {
        super.viewDidLoad()
        // 关闭、删除的读助，删除因为是图标卡，更要有字。
        close.accessibilityLabel = tr("关闭", "Close")
        del.accessibilityLabel = tr("删除", "Delete")
        listOf(head, note, close, worm, del, go).forEach { view.addSubview(it) }
        val colorNames = listOf(tr("红色", "Red"), tr("黄色", "Yellow"), tr("绿色", "Green"), tr("蓝色", "Blue"))
        for (i in 0 until 4) {
            val button = JellyButton(null, "paintbrush.fill", paints[i], 26.0) { color = i; sync() }
            button.accessibilityLabel = colorNames[i]
            view.addSubview(button)
            cols.add(button)
        }
        // 形状的读助。
        val shapeNames = listOf(
            tr("圆形", "Circle"), tr("三角形", "Triangle"), tr("正方形", "Square"),
            tr("星形", "Star"), tr("心形", "Heart")
        )
        for (i in 0 until 5) {
            val button = JellyButton(null, null, Color.white) {
                if (unit.size >= maxLen) {
                    return@JellyButton
                }
                unit.add(Token(i, color))
                sync()
            }
            button.accessibilityLabel = shapeNames[i]
            // 卡片里画出当前颜色的这个形状。
            val glyph = DrawView { rect -> drawToken(Token(i, color), rect.mid, rect.height) }
            button.addSubview(glyph)
            // shapeGlyph is filled in step with shapes, so arrange can pair them by index.
            shapeGlyph.add(glyph)
            view.addSubview(button)
            shapes.add(button)
        }
        sync()
    }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 64.0, 64.0)
        head.frame = Rect(r.minX + 80, r.minY, r.width - 160, 70.0)
        note.frame = Rect(r.minX, r.minY + 76.0, r.width, 32.0)
        // Preview height is the space between the note and the cards, capped at 380; a
        // 1000-point-tall area gives 536, so 380 is used.
        val wormH = min(380.0, (r.maxY - 320.0) - r.minY - 144.0)
        worm.frame = Rect(r.minX, r.minY + 124.0, r.width, wormH)
        val width = min(r.width, 760.0)
        val origin = r.midX - width / 2
        val shapeY = r.maxY - 320.0
        for (i in cols.indices) {
            val r = width / 4
            // The selected color card is raised 10 points; sync triggers layout so this follows
            // color changes.
            val lift = if (i == color) 10.0 else 0.0
            cols[i].frame = Rect(origin + i * r + 6, shapeY - lift, r - 12, 84.0)
        }
        for (i in shapes.indices) {
            val r = width / 5
            shapes[i].frame = Rect(origin + i * r + 6, shapeY + 100, r - 12, 106.0)
            // 贴子绘制夹进卡片的画面。
            shapeGlyph[i].frame = Rect(8.0, 14.0, r - 28, 70.0)
        }
        del.frame = Rect(origin + 6, shapeY + 224, width * 0.3, 88.0)
        go.frame = Rect(origin + width * 0.3 + 18, shapeY + 224, width * 0.7 - 24, 88.0)
    }

    // 五个形状卡片里的贴子绘制，跟颜色走，换色时一并重画。
    private var shapeGlyph = mutableListOf<DrawView>()

    // 按这一组刷新：至少 2 个、且不全相同才能出题；预览和形状卡片一并重画。
    private fun sync() {
        // Needs two or more tokens that are not all equal; two red circles give a set of one and
        // stay disabled.
        go.isEnabled = unit.size >= 2 && unit.toSet().size >= 2
        worm.setNeedsDisplay()
        shapeGlyph.forEach { it.setNeedsDisplay() }
        view.setNeedsLayout()
    }

    // 把这一组铺成 8 节，出一道第 1 级的毛毛虫题，交给闯关页。
    private fun start() {
        val gen = Generator()
        // Passes the same eight-piece tiling the preview draws to the generator, with a second
        // argument picked at random from 5 to 7.
        val seed = { gen.tokens(List(8) { unit[it % unit.size] }, Int.random(5..7)) }
        // The force unwrap requires the generator to put the answer among the choices; idx is
        // zero-based.
        val puzzle = seed(); val idx = puzzle.choices.firstIndex(puzzle.answer)!!
        // Praise shows idx + 1 in Chinese and an ordinal in English, clamped to the six listed;
        // idx 2 gives 3 and 3rd.
        full(
            SessionVC(
                Kind.worm, mutableListOf(
                    Question(
                        Kind.worm,
                        level = 1,
                        prompt = tr("猜猜看，缺了哪一节？", "Which piece is missing?"),
                        hint = tr("从头念一念，几个一组？", "Say the pattern from the start. How many pieces repeat?"),
                        reveal = phrase(
                            "答案是第 {0} 个。", "It's the {1} choice.",
                            idx + 1, listOf("1st", "2nd", "3rd", "4th", "5th", "6th")[min(idx + 1, 6) - 1]
                        ),
                        body = Puzzle.worm(puzzle)
                    )
                )
            )
        )
    }
}
