/*
 * Lays out the close button, title and scroll view on each arrange, then reruns fill to size the
 * scroll content with 40 extra below it.
 */
package im.tomo.littleforest

// A modal stage: scrolling body + title line + dismiss X. Subclasses fill the body by
// frames from `fill(w)`, whose returned height sets the scroll content size.
open class ScrollStageVC(s: SceneView.Style) : StageVC(s) {
    val scroll = DragScroll()
    override fun arrange(r: Rect) {
        close.frame = Rect(r.minX, r.minY, 64.0, 64.0)
        head.frame = Rect(r.minX + 80, r.minY, r.width - 160, 44 + 26.0)
        scroll.frame = Rect(r.minX, r.minY + top, r.width, view.bounds.maxY - r.minY - top)
        // Reads the scroll bounds only after the frame above is set, so fill sees the new width.
        scroll.contentSize = Size(scroll.bounds.width, fill(scroll.bounds.width) + 40.0)
    }
    val head = PopLabel("", 44.0)
    open val top: Double get() = 44 + 44.0
    open fun fill(w: Double): Double = 0.0    // returns content height

    val close by lazy {
        JellyButton(symbol = "xmark", textColor = Color.white, size = 22.0, color = C.ink) {
            dismiss(true)
        }
    }
    override fun viewDidLoad() {
        super.viewDidLoad()
        close.accessibilityLabel = tr("关闭", "Close")
        // Added in this order, the title and close button sit above the scroll view.
        listOf<UIView>(scroll, head, close).forEach { view.addSubview(it) }
    }
}
