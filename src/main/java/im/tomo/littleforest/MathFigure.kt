/*
 * Seventeen data-class cases, each holding only the values its drawing needs and no behavior, so
 * callers branch on the case with an exhaustive when and read fields such as v0 directly.
 */
package im.tomo.littleforest

/** Pure data describing a figure that [MathArt] draws for a math puzzle. */
sealed class MathFigure {
    /**
     * As data classes, two figures built separately with equal fields compare equal and share a
     * hash code.
     */
    data class bar(val v0: List<String>, val v1: String, val equal: Boolean) : MathFigure()
    data class money(val v0: List<Int>) : MathFigure()
    data class objects(val v0: Int, val kind: Int, val per: Int) : MathFigure()
    data class fan(val v0: Int) : MathFigure()
    data class tags(val v0: List<String>) : MathFigure()
    data class clocks(val v0: List<List<Int>>) : MathFigure()
    data class lines(val v0: List<Int>) : MathFigure()
    data class sequence(val v0: List<Int?>) : MathFigure()
    data class angle(val v0: Int) : MathFigure()
    data class ruler(val v0: Int, val v1: Int) : MathFigure()
    data class rect(val v0: Int, val v1: Int, val v2: String) : MathFigure()
    data class shape(val v0: Int) : MathFigure()
    data class blocks(val v0: Int, val v1: Int, val v2: Int) : MathFigure()
    data class plates(val v0: List<Int>) : MathFigure()
    data class pies(val v0: List<List<Int>>) : MathFigure()
    /**
     * Unlike the other list cases, chart carries a separate unit alongside its values.
     */
    data class chart(val v0: List<Int>, val unit: Int) : MathFigure()
    data class expr(val v0: String) : MathFigure()
}
