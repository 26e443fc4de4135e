/*
 * Draws a critter's art, then its eyes over it, in one square; a 100×60 rect gives a centred 60×60
 * square.
 */
package im.tomo.littleforest

/**
 * Draws the critter for `i` as a square centered and fit inside the rect;
 * draws nothing if there is no such critter.
 */
object Pals {
    fun draw(i: Int, r: Rect) {
        val critter = Critter.of(i) ?: return
        val size = min(r.width, r.height)
        val bounds = Rect(r.midX - size / 2, r.midY - size / 2, size, size)
        drawPicture(critter.art, bounds)
        drawPicture(critter.eyes, bounds)
    }
}
