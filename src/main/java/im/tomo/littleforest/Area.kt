/*
 * Lists the seven ability areas and gives each a localized title and ability name, looked up by
 * ordinal, plus the play kinds that belong to it.
 *
 * Maps each Area case to a tint, a scene style, a badge drawing and an illustration. The color and
 * style lists are indexed by rawValue, so their seven entries must stay in the same order as the
 * Area cases. The badge stacks hexagons and a symbol in the coordinates Art.fit sets up, centred
 * near (50, 48).
 */
package im.tomo.littleforest

import kotlin.math.PI

/**
 * 能力区域；rawValue 即序号。
 *
 * @property ability 区域下的能力名
 * @property title 区域标题
 * @property isMath 是否属数学类
 * @property kinds 该能力的玩法种类
 */
enum class Area {
  observe, logic, number, plan, space, sum, life;

  val rawValue: Int get() = ordinal

  val isMath: Boolean get() = this == sum || this == life

  /**
   * Titles come from one of two lists chosen by isBig. Both must keep the enum's constant order,
   * since ordinal indexes them.
   */
  val title: String get() = (if (isBig) mutableListOf(tr("密码观察站", "Pattern Lab"), tr("推理侦探社", "Detective Club"), tr("天平实验室", "Balance Lab"),
    tr("路线指挥部", "Route Control"), tr("空间工程局", "Space Works"), tr("数字研究所", "Number Lab"), tr("生活数学馆", "Everyday Math")) else
    mutableListOf(tr("毛毛虫花园", "Caterpillar Garden"), tr("蘑菇推理屋", "Mushroom Mystery House"), tr("天平集市", "Balance Market"), tr("小火车站", "Little Train Station"),
      tr("积木城堡", "Block Castle"), tr("数字乐园", "Number Park"), tr("生活小镇", "Market Town")))[ordinal]

  val ability: String get() = mutableListOf(
    tr("观察记忆", "Observation & Memory"), tr("逻辑推理", "Logical Reasoning"), tr("数量推理", "Quantity Reasoning"),
    tr("策略规划", "Strategy & Planning"), tr("空间想象", "Spatial Thinking"),
    tr("数与计算", "Numbers & Calculation"), tr("生活数学", "Everyday Math"))[ordinal]

  /**
   * Filters all kinds on every read, so the result follows Kind.allCases order.
   */
  val kinds: List<Kind> get() = Kind.allCases.filter { it.area == this }

  companion object {
    /** 由 rawValue 还原区域；无匹配则为 null。 */
    fun of(v: Int): Area? = entries.firstOrNull { it.rawValue == v }

    val allCases: List<Area> get() = entries.toMutableList()
  }
}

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
