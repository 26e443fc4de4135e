/*
 * Cover art for a tile, chosen by name: a Kind's icon when the name is a Kind's rawValue, else the
 * Props drawing of that name. draw returns false when it has nothing for the name, so callers can
 * fall back to other art.
 */
package im.tomo.littleforest

object Cover {
    fun draw(name: String, r: Rect): Boolean {
        val k = Kind.of(name) ?: return Props.draw(name, r)
        Icon.draw(k, r)
        return true
    }
}
