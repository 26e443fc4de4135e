/*
 * Maps each Area case to a tint, a scene style, a badge drawing and an illustration. The color and
 * style lists are indexed by rawValue, so their seven entries must stay in the same order as the
 * Area cases. The badge stacks hexagons and a symbol in the coordinates Art.fit sets up, centred
 * near (50, 48).
 */
package im.tomo.littleforest

import kotlin.math.PI

val Area.color: Color get() = listOf(C.purple, C.red, Color(0xE58A1F), Color(0x3FA64B), Color(0x2E93D6), Color(0xDB4F8C), Color(0x1FA39A))[rawValue]
val Area.style: SceneView.Style get() = listOf(SceneView.Style.garden, SceneView.Style.forest, SceneView.Style.meadow, SceneView.Style.railway, SceneView.Style.meadow, SceneView.Style.meadow, SceneView.Style.garden)[rawValue]

fun Area.badge(r: Rect) {
    Art.fit(r) {
        // The bottom layer is the same size but 5 lower and darker, so it shows as a thick edge
        // under the face.
        badgeHex(46.0, 5.0).toon(color.mix(Color.black, 0.45), 5.0)
        badgeHex(46.0).toon(color.mix(Color.black, 0.18), 5.0)
        badgeHex(37.0).toon(color.mix(Color.white, 0.12), 0.0)
        // Saving before the clip and restoring after keeps the hexagon clip from cutting off the
        // symbols drawn next.
        UIGraphicsGetCurrentContext()?.saveGState()
        badgeHex(37.0).addClip()
        // Clipped to the inner hexagon, this triangle leaves a light gloss only on the upper left.
        poly(listOf(0.0 to 0.0, 100.0 to 0.0, 0.0 to 80.0)).toon(Color(0xFFFFFF, 0.16), 0.0)
        UIGraphicsGetCurrentContext()?.restoreGState()
        val name = listOf("key.fill", "magnifyingglass", "scalemass.fill", "map.fill", "cube.fill", "plus.forwardslash.minus", "clock.fill")[rawValue]
        // A darker copy 2.5 lower under the white symbol gives it a drop shadow.
        drawSymbol(name, Pt(50.0, 50.5), 36.0, color.mix(Color.black, 0.45))
        drawSymbol(name, Pt(50, 48), 36.0, Color.white)
    }
}

// Pointy-top hexagon around (50, 48 + dy), slightly narrowed horizontally
private fun badgeHex(d: Double, dy: Double = 0.0): Curve {
    // Starting at -π/2 puts the first vertex on top, so i = 0 gives (50, 48 + dy - d).
    val pts = (0 until 6).map { i ->
        val ang = i.d * PI / 3.0 - PI / 2
        (cos(ang) * d * 0.94 + 50.0) to (48.0 + dy + sin(ang) * d)
    }
    return poly(pts)
}

fun Area.art(r: Rect) {
    when (this) {
        Area.observe -> Art.bug(r)
        Area.logic -> Art.mushroom(r)
        Area.number -> Icon.draw(Kind.balance, r)
        Area.plan -> Art.train(r)
        Area.space -> Icon.draw(Kind.blocks, r)
        Area.sum -> Icon.draw(Kind.calc, r)
        Area.life -> Icon.draw(Kind.time, r)
    }
}
