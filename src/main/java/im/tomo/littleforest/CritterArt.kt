/*
 * Loads and caches each critter's PNG art and eye layer, switching to "_big" files on big screens.
 * It also computes where the eyes sit and draws a bitmap into a rectangle.
 */
package im.tomo.littleforest

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint

private val pictures = HashMap<String, Bitmap?>()
private val picturePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

// 按文件名缓存 assets 里的 PNG；读不到时返回 null，下次再试
private fun picture(n: String): Bitmap? = pictures.getOrPut(n) {
    // Any failure to open or decode is caught and turned into null.
    runCatching { App.act.assets.open("$n.png").use { BitmapFactory.decodeStream(it) } }.getOrNull()
}

// 大屏读 "_big" 版素材
private fun getFile(critter: Critter): String {
    val name = "critter_" + critter.name
    // For example fox gives "critter_fox" or "critter_fox_big"; the eyes file adds "_eyes" after
    // that.
    return name + (if (isBig) "_big" else "")
}

val Critter.art: Bitmap? get() = picture(getFile(this))
val Critter.eyes: Bitmap? get() = picture(getFile(this) + "_eyes")

// 眼睛所在的高度比例（眼中心 / 图高）
val Critter.eyeY: Double
    get() {
        val cy = if (this == Critter.frog) 92.0 else 188.0
        val src = 400.0
        // Worked case: a non-frog on a small screen gives ((188 - 394) * 0.94 + 398) / 400 ≈
        // 0.511.
        return (((if (isBig) (cy - 270.0) * 0.8 + 234.0 else cy) - 394.0) * 0.94 + 398.0) / src
    }

fun drawPicture(i: Bitmap?, r: Rect, p: Paint = picturePaint) {
    if (i == null) return
    // A null source rect draws the whole bitmap scaled into r; nothing is drawn while G.c is null.
    G.c?.drawBitmap(i, null, r.rf(), p)
}
