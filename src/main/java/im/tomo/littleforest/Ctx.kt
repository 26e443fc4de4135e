package im.tomo.littleforest

import android.graphics.Canvas

/** Canvas 的极简包装，方法名仿 CGContext：saveGState/restoreGState/translate/scale/rotate（rotate 用弧度） */
class Ctx(val c: Canvas) {
    fun saveGState() { c.save() }
    fun restoreGState() { c.restore() }
    fun translateBy(x: Number, y: Number) { c.translate(x.toFloat(), y.toFloat()) }
    fun scaleBy(x: Number, y: Number) { c.scale(x.toFloat(), y.toFloat()) }
    /**
     * Canvas.rotate takes degrees, so radians are converted first.
     */
    fun rotate(by: Number) { c.rotate(Math.toDegrees(by.toDouble()).toFloat()) }
}
