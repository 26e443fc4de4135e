/*
 * Lists the avatar animals, each with a localised title and a colour.
 */
package im.tomo.littleforest

/** 头像小动物 */
enum class Critter {
    fox, rabbit, bear, cat, frog, penguin,
    princess, lion, tabby, swordcat;

    val rawValue: Int get() = ordinal

    /**
     * title and color are indexed by ordinal, so both lists must keep the enum order and one entry
     * per case.
     */
    val title get() = mutableListOf(tr("小狐狸","Fox"), tr("小兔子","Bunny"), tr("小熊","Bear"), tr("小猫","Cat"),
        tr("小青蛙","Frog"), tr("小企鹅","Penguin"),
        tr("雪绒公主","Princess Snowflake"), tr("小狮子","Lion"), tr("小灰猫","Gray Cat"), tr("剑客猫","Musketeer Cat"))[rawValue]
    val color get() = mutableListOf(Color(0xFF9142), Color(0xFFF3E6), Color(0xB97F56), Color(0xFFC94F),
        Color(0x79CC55), Color(0x5679C9), Color(0xFFDCC2), Color(0xFFBE55), Color(0xAEBBCB), Color(0x565070))[rawValue]

    /**
     * allCases holds only the first six cases, but of(v) searches every entry by ordinal.
     */
    companion object { val allCases = mutableListOf(fox, rabbit, bear, cat, frog, penguin); fun of(v: Int) = entries.firstOrNull { it.rawValue == v } }
}
