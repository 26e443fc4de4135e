/*
 * Holds the star rule and the question count of a gold challenge.
 */
package im.tomo.littleforest

/** 星级: first 达到 total 得 3 星, 少 1 得 2 星, 少 2 得 1 星, 其余 0 星. */
object Gold {
    const val count = 5
    /**
     * For a total of 10: 10 or more gives 3, 9 gives 2, 8 gives 1.
     */
    fun stars(first: Int, total: Int): Int = when {
        first >= total -> 3; first == total - 1 -> 2; first == total - 2 -> 1; else -> 0
    }
}
