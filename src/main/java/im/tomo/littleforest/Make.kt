/*
 * Defines a closed set of variants, each carrying only positional values v0, v1 and so on, with no
 * behavior of its own. Code that consumes a Make tells the variants apart with a when over it.
 * Because the hierarchy is sealed, that when can be exhaustive without an else branch, so adding a
 * variant makes every such when need updating.
 */
package im.tomo.littleforest

sealed class Make {

    /**
     * Data classes compare by their fields in order, so add(1, 2) equals another add(1, 2) but not
     * add(2, 1).
     */
    data class add(val v0: Int, val v1: Int) : Make()

    /**
     * A data object is a single instance with a readable toString and no per-use state.
     */
    data object array : Make()

    data class board(val v0: Int, val v1: Int) : Make()

    data class build(val v0: Int, val v1: Int) : Make()

    data object calendar : Make()

    data class cmp(val v0: Int, val v1: Int) : Make()

    data class cnt(val v0: Int, val v1: Int) : Make()

    data class col(val v0: String, val v1: Int, val v2: Int, val v3: Boolean) : Make()

    data object corners : Make()

    data object days : Make()

    data object deal : Make()

    data class digital(val v0: Int) : Make()

    /**
     * Equality compares list elements in order. The list is kept as passed, so if it is later
     * mutated, equality and hashCode change with it.
     */
    data class div(val v0: List<Int>) : Make()

    data class domino(val v0: Int) : Make()

    data object dots : Make()

    data class en(val v0: Int) : Make()

    data class eq(val v0: String, val v1: Int) : Make()

    data class equal(val v0: Int) : Make()

    data object expand : Make()

    data class find(val v0: Int, val v1: Int) : Make()

    data object findShape : Make()

    data class flip(val v0: Int, val v1: Int) : Make()

    data object graph : Make()

    data class han(val v0: Int, val v1: Int) : Make()

    data class hop(val v0: Int, val v1: Int) : Make()

    data class jigsaw(val v0: Boolean) : Make()

    /**
     * Equality of k also depends on how Kind values compare.
     */
    data class k(val v0: Kind, val v1: Int) : Make()

    data class line(val v0: Int, val v1: Int, val v2: Int) : Make()

    data class miss(val v0: String, val v1: Int) : Make()

    data class more(val v0: Int) : Make()

    data object more10 : Make()

    data class mul(val v0: List<Int>) : Make()

    data class order(val v0: Int, val v1: Int, val v2: Int) : Make()

    data object paint : Make()

    data class pair(val v0: Int, val v1: Int) : Make()

    data class pay(val v0: Int, val v1: Int) : Make()

    data object place : Make()

    data class put(val v0: Int, val v1: Int) : Make()

    data class read(val v0: Int) : Make()

    data class seq(val v0: Int, val v1: Int, val v2: Int) : Make()

    data class set(val v0: Int) : Make()

    data object size : Make()

    data object solids : Make()

    data class sort(val v0: Int) : Make()

    data class split(val v0: Int, val v1: Int) : Make()

    data class sub(val v0: Int, val v1: Int) : Make()

    data class table(val v0: List<Int>) : Make()

    data object teens : Make()

    data class tens(val v0: String) : Make()

    data object three : Make()

    data class trace(val v0: Int, val v1: Int) : Make()

    data object traceShape : Make()

    data object unit : Make()

    /**
     * Destructuring follows declaration order: val (a, b) = word("x", 1) binds a to "x" and b to
     * 1.
     */
    data class word(val v0: String, val v1: Int) : Make()
}
