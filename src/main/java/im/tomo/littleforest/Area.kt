/*
 * Lists the seven ability areas and gives each a localized title and ability name, looked up by
 * ordinal, plus the play kinds that belong to it.
 */
package im.tomo.littleforest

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
