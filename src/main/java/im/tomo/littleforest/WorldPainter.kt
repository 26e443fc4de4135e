/*
 * Paints a world's backdrop into a rect, in the current graphics context: a sky in the world's
 * colour over a ground band in the scene style's colour. Plain placeholder art, one solid shape
 * each.
 */
package im.tomo.littleforest

class WorldPainter(private val rect: Rect, private val world: World, private val style: SceneView.Style) {
    fun paint() {
        listOf(Color(0xD8F1FF), Color(0xEAF6FF), Color(0xFFEBC2), Color(0xFDE6D8), Color(0xE0E6FF))[world.rawValue].setFill()
        UIRectFill(rect)
        // The ground takes the bottom 30% of the rect.
        val h = rect.height * 0.3
        listOf(Color(0x9ED86B), Color(0x5FAE5A), Color(0xC9A27A), Color(0xB7E07F))[style.ordinal].setFill()
        UIRectFill(Rect(rect.x, rect.y + rect.height - h, rect.width, h))
    }
}
