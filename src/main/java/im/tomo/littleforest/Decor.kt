/*
 * Defines the shop's catalog of eight decorations, each with a localized name and with prices and
 * stages that rise together.
 */
package im.tomo.littleforest

/** A purchasable decoration with its price and stage. */
data class Decor(val id: Int, val name: String, val price: Int, val stage: Int) {
    companion object {
        /**
         * A getter, so each read builds a fresh list and changes made to one list are not kept.
         */
        val all get() = mutableListOf(
            Decor(0, tr("小蘑菇", "Little Mushroom"), 4, 1),
            Decor(1, tr("彩旗", "Bunting"), 6, 3),
            Decor(2, tr("鸟窝", "Bird Nest"), 8, 4),
            Decor(3, tr("秋千", "Swing"), 10, 5),
            Decor(4, tr("灯笼", "Lantern"), 12, 6),
            Decor(5, tr("星星灯", "Star Lights"), 15, 7),
            Decor(6, tr("风铃", "Wind Chime"), 18, 8),
            Decor(7, tr("树屋", "Tree House"), 25, 9),
        )
    }
}
