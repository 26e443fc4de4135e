/*
 * Defines the five play worlds and the data attached to each: a localized title, a hero critter,
 * and the current choice read from the store. Number conversions use declaration order, so
 * reordering the cases changes which world of() returns and which hero each world gets. Also
 * paints a scene's world backdrop and draws a mouse from toon-shaded ellipses.
 */
package im.tomo.littleforest

// rawValue = the world's position in declaration order.

enum class World {
    forest, ice, lion, house, sword;

    val rawValue: Int get() = ordinal
    companion object {
        /**
         * Builds a new list on every access.
         */
        val allCases: List<World> get() = entries.toMutableList()
        /**
         * Returns null for out-of-range input, e.g. of(-1) or of(5) with five cases.
         */
        fun of(v: Int): World? = entries.getOrNull(v)
    }
}

val World.title: String get() = when (this) {
    World.forest -> tr("奇妙森林", "Wonder Woods")
    World.ice -> tr("冰雪王国", "Snow Kingdom")
    World.lion -> tr("狮子草原", "Lion Grasslands")
    World.house -> tr("猫鼠小屋", "Cat and Mouse Cottage")
    World.sword -> tr("剑客小城", "Musketeer Town")
}

/** One hero per world, indexed by rawValue. */
val World.hero: Critter get() = listOf(Critter.fox, Critter.princess, Critter.lion, Critter.tabby, Critter.swordcat)[rawValue]

/** The currently chosen world, forest if none is stored. */
val World.Companion.now: World get() = Store.shared.p.world ?: World.forest

/** Paints the scene's world backdrop. */
fun SceneView.paintWorld() = WorldPainter(bounds, world, style).paint()

/**
 * Ears are painted before the body, so the body ellipse covers their lower parts. Eyes and nose
 * are painted last, on top. All sizes scale with r: for r = 40, the ears sit 30 to each side of
 * the centre and 28 above it.
 */
fun Critter.Companion.mouse(c: Pt, r: Double) {
    for (side in arrayOf(-1.0, 1.0)) {
        ell(c.x + side * r * 0.75, c.y - r * 0.7, r * 0.5, r * 0.5)
            .toon(Color(0xC9A58E), r * 0.1)                                          // ear · outer
        ell(c.x + side * r * 0.75, c.y - r * 0.7, r * 0.28, r * 0.28)
            .toon(Color(0xFFB9C0), 0.0)                                             // ear · inner
    }
    ell(c.x, c.y, r, r * 0.85).toon(Color(0xD8B79E), r * 0.10)                     // body
    for (side in arrayOf(-1.0, 1.0)) {
        ell(c.x + side * r * 0.36, c.y - r * 0.15, r * 0.13, r * 0.17).toon(C.ink, 0.0)  // eye
    }
    ell(c.x, c.y + r * 0.2, r * 0.14, r * 0.10).toon(Color(0xFF8E9C), 0.0)         // nose
}
