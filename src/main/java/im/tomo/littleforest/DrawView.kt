/*
 * Provides a view whose content is whatever the onDraw closure paints into the rect passed to
 * draw; with no closure, it draws nothing.
 */
package im.tomo.littleforest

/** A view that draws itself through [onDraw]; setting [onDraw] requests a redraw. */
open class DrawView(onDraw: ((Rect) -> Unit)? = null) : UIView() {
    var onDraw: ((Rect) -> Unit)? = onDraw
        set(v) { field = v; setNeedsDisplay() }

    init {
        // Drawing only: takes no touches and is hidden from accessibility.
        isUserInteractionEnabled = false
        setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    override fun draw(rect: Rect) { onDraw?.invoke(rect) }
}
