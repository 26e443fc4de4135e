/*
 * Models seating constraints over a list that gives, for each seat, the animal sitting in it.
 * `holds` looks up seats with `seatOf` and checks one relation. `animals` lists the animals a clue
 * mentions, and `text` builds a bilingual sentence from animal titles.
 */
package im.tomo.littleforest

/** 一条座位线索。座位从左到右编号 0 到 n−1；`holds` 检查这条线索在某个排列里是否成立。 */
sealed class Clue {
    // v0 号动物坐在 v1 号座位
    data class at(val v0: Int, val v1: Int) : Clue()

    // v0 号动物不是排头也不是排尾
    data class notEnd(val v0: Int) : Clue()

    // v0 坐在 v1 的左边
    data class leftOf(val v0: Int, val v1: Int) : Clue()

    // 两只动物相邻
    data class next(val v0: Int, val v1: Int) : Clue()

    // 两只动物不相邻
    data class apart(val v0: Int, val v1: Int) : Clue()

    // v0 坐在 v1 和 v2 之间
    data class between(val v0: Int, val v1: Int, val v2: Int) : Clue()

    /**
     * Requires the animal to be in the list; the `!!` throws otherwise.
     */
    private fun seatOf(self: List<Int>, critter: Int) = self.firstIndex(critter)!!

    /**
     * `between` is direction-free: seats v1=3, v0=2, v2=1 give false == false, so the clue holds.
     * Equal sides can only arise when v0's seat lies strictly between the other two.
     */
    fun holds(self: List<Int>): Boolean = when (this) {
        is at -> seatOf(self, v0) == v1
        is notEnd -> seatOf(self, v0) in 1 until self.count - 1
        is leftOf -> seatOf(self, v0) < seatOf(self, v1)
        is next -> abs(seatOf(self, v0) - seatOf(self, v1)) == 1
        is apart -> abs(seatOf(self, v0) - seatOf(self, v1)) > 1
        is between -> (seatOf(self, v1) < seatOf(self, v0)) == (seatOf(self, v0) < seatOf(self, v2))
    }

    /**
     * For `between`, the middle animal is listed second.
     */
    val animals: List<Int>
        get() = when (this) {
            is at -> mutableListOf(v0)
            is notEnd -> mutableListOf(v0)
            is leftOf -> mutableListOf(v0, v1)
            is next -> mutableListOf(v0, v1)
            is apart -> mutableListOf(v0, v1)
            is between -> mutableListOf(v1, v0, v2)
        }

    /**
     * `n` is the seat count, so the end and middle wordings can be chosen.
     */
    fun text(n: Int): String = when (this) {
        is at -> when (v1) {
            0 -> phrase("{0}坐在最左边", "{0} sits on the far left", Critter.of(v0)!!.title)
            n - 1 -> phrase("{0}坐在最右边", "{0} sits on the far right", Critter.of(v0)!!.title)
            else -> if (v1 * 2 == n - 1) phrase("{0}坐在正中间", "{0} sits right in the middle", Critter.of(v0)!!.title)
            else phrase("{0}坐在从左数第 {1} 个", "{0} sits {2} from the left", Critter.of(v0)!!.title, v1 + 1, thinkOrd(v1 + 1))
        }
        is notEnd -> phrase("{0}不坐在两头", "{0} does not sit at either end", Critter.of(v0)!!.title)
        is leftOf -> phrase("{0}在{1}的左边", "{0} is to the left of {1}", Critter.of(v0)!!.title, Critter.of(v1)!!.title)
        is next -> phrase("{0}挨着{1}", "{0} sits next to {1}", Critter.of(v0)!!.title, Critter.of(v1)!!.title)
        is apart -> phrase("{0}不挨着{1}", "{0} does not sit next to {1}", Critter.of(v0)!!.title, Critter.of(v1)!!.title)
        is between -> phrase("{0}在{1}和{2}之间", "{0} is between {1} and {2}", Critter.of(v0)!!.title, Critter.of(v1)!!.title, Critter.of(v2)!!.title)
    }
}
