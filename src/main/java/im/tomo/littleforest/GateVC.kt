/*
 * Gates a page behind a multiplication question. Each NumPad edit rewrites the sum label. pad.go
 * compares the typed number with a times b: a wrong or non-numeric answer rolls a new question,
 * and a right one dismisses this page and has the presenter open ParentVC.
 */
package im.tomo.littleforest

/** 家长验证门: 出一道乘法题, 答对后关闭本页并打开家长页, 答错换题. */
class GateVC : StageVC(SceneView.Style.meadow) {
    /**
     * Set by roll; their product ranges from 12 × 13 = 156 to 19 × 18 = 342.
     */
    private var a = 0; private var b = 0
    private val board = DrawView { Art.board(it, C.cream) }
    private val head = label(tr("请家长来算一算", "Ask a grown-up to solve this"), 30.0)
    private val sum = label("", 46.0)
    private val pad = NumPad()
    private val close by lazy { JellyButton(symbol = "xmark", color = Color.white, size = 22.0, textColor = C.ink) { dismiss() } }

    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        listOf<UIView>(board, head, sum, pad, close).forEach { view.addSubview(it) }
        pad.changed = { t -> sum.text = "$a × $b = " + t.ifEmpty { "?" } }
        pad.go = {
            if (pad.text.toIntOrNull() != a * b) roll()
            else {
                // 关闭前先记下来源页, 关闭后由它打开家长页
                val presenter = presentingViewController
                dismiss(completion = { presenter?.full(ParentVC()) })
            }
        }
        roll()
    }
    /**
     * Clears the typed answer so that each new question starts blank.
     */
    private fun roll() { a = (12..19).random(); b = (13..18).random(); pad.text = "" }

    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 66.0, 70.0)
        // The board is 540 wide and at most 660 tall; the pad runs from 164 below the board's top
        // to 48 above its bottom.
        val h = min(r.height, 660.0)
        val rect = Rect(r.midX - 270, r.midY - h / 2, 540.0, h)
        board.frame = rect
        head.frame = Rect(rect.minX, rect.minY + 34, rect.width, 44.0)
        sum.frame = Rect(rect.minX, rect.minY + 84, rect.width, 66.0)
        pad.frame = Rect(rect.midX - 200, rect.minY + 164, 400.0, h - 212)
    }
}
