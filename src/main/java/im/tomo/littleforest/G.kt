/*
 * Shares one anti-aliased Paint, the current Canvas, and fill and stroke colours across drawing
 * code.
 */
package im.tomo.littleforest

import android.graphics.Canvas
import android.graphics.Paint

/** 全局绘制状态: 当前 Canvas、画笔与填充/描边色. on 期间换上给定 canvas, 结束后恢复原来的. */
object G {
    val p = Paint(Paint.ANTI_ALIAS_FLAG)
    var c: Canvas? = null
    var fill: Int = -1
    var stroke: Int = -1
    /**
     * Restores the previous canvas in finally, so nested or throwing calls unwind correctly.
     */
    inline fun on(canvas: Canvas?, f: () -> Unit) { val c = G.c; G.c = canvas; try { f() } finally { G.c = c } }
}
