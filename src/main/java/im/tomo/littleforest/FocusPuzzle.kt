/*
 * Describes a tap-the-target round: a token sequence, a rule picking target tokens, seconds per
 * token and allowed mistakes; hit checks one index against the rule.
 */
package im.tomo.littleforest

data class FocusPuzzle(val rule: Rule, val items: List<Token>, val seconds: Double, val allow: Int) {
    sealed class Rule {
        data class color(val v0: Int) : Rule()
        data class shape(val v0: Int) : Rule()
        // v0 is the shape, v1 the color
        data class both(val v0: Int, val v1: Int) : Rule()
        data class notColor(val v0: Int) : Rule()
        data object sameShape : Rule()
    }

    fun hit(i: Int): Boolean = when (val r = rule) {
        is Rule.color -> items[i].color == r.v0
        is Rule.shape -> items[i].shape == r.v0
        is Rule.both -> items[i].shape == r.v0 && items[i].color == r.v1
        is Rule.notColor -> items[i].color != r.v0
        // Index 0 never matches sameShape, because it has no earlier item to compare with.
        Rule.sameShape -> if (i > 0) items[i - 1].shape == items[i].shape else false
    }
}
