/*
 * Chinese numeral and clock-time text helpers.
 */
package im.tomo.littleforest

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
