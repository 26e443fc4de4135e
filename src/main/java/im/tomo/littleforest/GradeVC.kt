/*
 * Shows a grade-picker screen with a bear, a heading, a hint and one colored button per grade in a
 * two-by-two grid. Tapping a button stores that grade and calls restart(). viewDidLoad fills
 * buttons and subs in the same order, and arrange relies on that by indexing subs with each
 * button's index.
 */
package im.tomo.littleforest

/// 选年级页面。
class GradeVC : StageVC(SceneView.Style.meadow) {

    private val head = PopLabel(tr("从哪里开始冒险？", "Where will your adventure start?"), 46.0)
    private val note = label(tr("以后可以点首页的齿轮更改", "You can change this later. Tap the gear on the home screen."), 18.0)
    private val hero = CritterView(Critter.bear)
    private var buttons = mutableListOf<JellyButton>()
    private val subs = mutableListOf<Label>()

    override fun viewDidLoad() {
        super.viewDidLoad()
        listOf<UIView>(hero, head, note).forEach { view.addSubview(it) }
        Grade.allCases.forEach { g ->
            val b = JellyButton(
                g.title,
                null,
                listOf(C.red, C.yellow, C.green, C.blue)[g.rawValue],
                34.0,
                if (g == Grade.g1 || g == Grade.g2) C.ink else Color.white
            ) {
                Store.shared.p.grade = g
                restart()
            }
            b.corner = 34.0
            b.accessibilityLabel = g.title + "，" + g.subtitle
            // The subtitle takes the button title's color, so it follows the same ink-or-white
            // choice.
            val sub = label(g.subtitle, 19.0, b.title.textColor, Weight.bold)
            // Disabled so touches on the subtitle reach the button beneath it.
            sub.isUserInteractionEnabled = false
            b.addSubview(sub)
            subs.add(sub)
            view.addSubview(b)
            buttons.add(b)
        }
    }

    override fun arrange(r: Rect) {
        val w = min(680.0, r.width)
        val x = r.midX - w / 2.0
        val y = r.midY - 303.0
        hero.frame = Rect(r.midX - 85.0, y, 170.0, 170.0)
        head.frame = Rect(x, y + 170.0, w, 72.0)
        // Each button is (w-24)/2 wide with a 24-point gap; e.g. w=680 gives 328-wide buttons at x
        // and x+352, rows 158 apart.
        for ((i, b) in buttons.withIndex()) {
            val col = (i % 2).toDouble()
            val row = (i / 2).toDouble()
            b.frame = Rect(
                x + col * (w + 24.0) / 2.0,
                y + 258.0 + row * 158.0,
                (w - 24.0) / 2.0, 136.0
            )
            subs[i].frame = Rect(20.0, 81.6, b.bounds.width - 40.0, 30.0)
            b.titleShift = -16.0         // 主标签上移，给副标签腾出空间
        }
        note.frame = Rect(x, y + 606.0 - 36.0, w, 32.0)
    }
}
