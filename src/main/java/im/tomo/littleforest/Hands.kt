/*
 * Models a set of data-class variants, each holding plain values, and offers companion helpers for
 * two kinds of checks. Token lists are judged as arithmetic comparisons: holds splits at the
 * comparison token and evaluates each side with holdsSide. Point lists pass through closed, which
 * turns them into a ring of edges, and then through segments, which breaks those edges into
 * deduplicated unit lattice steps.
 *
 * Chinese numeral and clock-time text helpers.
 */
package im.tomo.littleforest

sealed class Hands {
    companion object {
        // Evaluates one side of an equation laid out as alternating numbers and operators;
        // multiplication and division bind tighter than addition and subtraction.
        private fun holdsSide(list: List<String>): Int? {
            val arr = list.arr()
            // Numbers must sit at even indices with an operator between each pair, so a valid side
            // always has an odd length.
            if (arr.count % 2 != 1) return null
            var v = arr[0].toIntOrNull() ?: return null
            var sum = 0
            // The last term stays open in v, with its sign kept apart, so that × and ÷ can keep
            // growing it. For 2 + 3 × 4, "+" moves 2 into sum and sets v = 3, "×" makes v = 12,
            // and the result is 14.
            var sign = 1
            for (i in stride(1, arr.count, by = 2)) {
                val next = arr[i + 1].toIntOrNull() ?: return null
                when (arr[i]) {
                    "+" -> {
                        sum += sign * v
                        sign = 1
                        v = next
                    }
                    "\u2212" -> {
                        sum += sign * v
                        sign = -1
                        v = next
                    }
                    "\u00d7" -> v *= next
                    "\u00f7" -> {
                        // Only exact integer division is allowed. 7 ÷ 2 or a zero divisor makes
                        // the whole side invalid.
                        if (next == 0 || v % next != 0) return null
                        v /= next
                    }
                    else -> return null
                }
            }
            return sum + sign * v
        }
        /**
         * The first comparison token splits the list. A missing token or an invalid side gives
         * false.
         */
        fun holds(t: List<String>) = t.indexOfFirst { it in "=<>" }.takeIf { it >= 0 }?.let { i ->
            holdsSide(t.prefix(i))?.let { lhs ->
                holdsSide(t.from(i + 1))?.let { rhs ->
                    when (t[i]) {
                        "=" -> lhs == rhs
                        "<" -> lhs < rhs
                        else -> lhs > rhs
                    }
                }
            }
        } ?: false
        // Splits every edge into unit steps along its direction; each step is stored with its lower point first.
        fun segments(p: List<Pair<Pt, Pt>>): Set<List<Pt>> = mutableSetOf<List<Pt>>().also { pairs ->
            p.forEach { (pt0, pt1) ->
                val dx = (pt1.x - pt0.x).toInt()
                val dy = (pt1.y - pt0.y).toInt()
                // Dividing by the gcd gives the smallest lattice step. The edge (0,0)→(4,2)
                // becomes the steps (0,0)-(2,1) and (2,1)-(4,2).
                val steps = gcd(abs(dx), abs(dy))
                // A zero-length edge has a gcd of 0 and adds nothing.
                if (steps > 0) {
                    repeat(steps) {
                        val stepX = dx / steps
                        val stepY = dy / steps
                        val a = Pt(pt0.x + (stepX * it).d, pt0.y + (stepY * it).d)
                        val b = Pt(a.x + stepX.d, a.y + stepY.d)
                        // Because each step is stored in one fixed order, an edge walked in either
                        // direction lands on the same set entry.
                        pairs.insert(
                            if (a.x < b.x || a.x == b.x && a.y < b.y) mutableListOf(a, b)
                            else mutableListOf(b, a)
                        )
                    }
                }
            }
        }
        /**
         * Uses Euclid's method, and gcd(0, 0) is 0.
         */
        private fun gcd(a: Int, b: Int): Int = if (b != 0) { gcd(b, a % b) } else a
        fun closed(p: List<Pt>) = mutableListOf<Pair<Pt, Pt>>().apply {
            // The modulo wraps the last point back to the first. A single point gives one
            // self-pair, which segments skips.
            repeat(p.count) { add(p[it] to p[(it + 1) % p.count]) }
        }
    }
    data class array(val v0: Int, val v1: Int) : Hands()
    data class board(val v0: Set<Int>, val v1: Int) : Hands()
    data class build(val v0: Int) : Hands()
    data class clock(val v0: Int, val v1: Int, val v2: Int) : Hands()
    data class column(val v0: Int, val v1: Int, val v2: String) : Hands()
    data class deal(val v0: Int, val v1: Int) : Hands()
    data class dots(val v0: List<Pt>) : Hands()
    data class flip(val v0: List<Face>, val v1: List<Int>) : Hands()
    data class graph(val v0: List<Int>) : Hands()
    data class jigsaw(val v0: List<List<Pt>>) : Hands()
    data class line(val v0: Int, val v1: Int, val v2: Int, val v3: Int?, val v4: Int) : Hands()
    data class match(val v0: List<Face>, val v1: List<Face>, val v2: List<Int>) : Hands()
    data class order(val v0: List<Face>, val v1: List<Int>) : Hands()
    data class paint(val v0: Int, val v1: Int) : Hands()
    data class pay(val v0: Int) : Hands()
    data class put(val v0: Int, val v1: Int) : Hands()
    data class slots(val v0: List<String?>, val v1: List<String>) : Hands()
    data class sort(val v0: List<Face>, val v1: List<Face>, val v2: List<Int>) : Hands()
    data class tap(val v0: List<Face>, val v1: Set<Int>) : Hands()
    data class times(val v0: Set<Int>, val v1: Int) : Hands()
    data class trace(val v0: List<List<Pt>>) : Hands()
}

/** Chinese numeral for n, e.g. 24 → "二十四". */
fun han(n: Int): String {
    val d = "零一二三四五六七八九"
    if (n < 10) return d[n].toString()
    if (n == 100) return "一百"
    // Only 0–99 and 100 are handled; 10–19 drop the leading 一, e.g. 15 → 十五.
    val tens = "${if (n / 10 == 1) "" else d[n / 10]}十"
    val ones = if (n % 10 == 0) "" else d[n % 10].toString()
    return "$tens$ones"
}

fun clockText(h: Int, m: Int) = if (m == 0) "${h}时" else if (m == 30) "${h}时半" else "${h}时${m}分"

internal val expand2: Make.k get() = Make.k(Kind.count, 2)
