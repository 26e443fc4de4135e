/*
 * A view that clips its children's drawing to its own rectangle and never takes touches.
 */
package im.tomo.littleforest

import android.graphics.Canvas

// Clips the drawing of its children to its own bounds.
internal class FarmClip : UIView() {
    init {
        isUserInteractionEnabled = false
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(0f, 0f, width.toFloat(), height.toFloat())
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
