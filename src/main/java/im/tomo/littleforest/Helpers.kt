/*
 * Helper functions for dates, spoken names and encouragement text. `dayBefore` steps back whole
 * calendar days, and `daysAway` uses it with `Store.key` to scan the day logs. `cleanName` cleans
 * up a name spoken by the child for the current language. `comfort` and `recap` assemble
 * encouragement from counts.
 */
package im.tomo.littleforest

import java.text.BreakIterator
import java.util.Calendar

/** The date n days before d. */
fun dayBefore(d: Date, n: Int): Date {
    val c = Calendar.getInstance()
    c.timeInMillis = (d.t * 1000).toLong()
    // Calendar day arithmetic keeps the wall-clock time across month and year boundaries.
    c.add(Calendar.DAY_OF_YEAR, -n)
    return Date(c.timeInMillis / 1000.0)
}

/** Tidies a spoken name: trims whitespace and punctuation, drops a leading
 *  "my name is"-style opener for the current language, and clips by whole
 *  characters (16 and title-cased for English, otherwise 10). */
fun cleanName(s0: String): String {
    // Skips removable characters from the front, then from the rear. For example, "  Mia!" becomes
    // "Mia". An all-punctuation string ends with `i` past `j` and yields "".
    fun trim(t: String): String {
        var i = 0
        var j = t.length - 1
        var fromRear = false
        while (i <= j) {
            val c = if (fromRear) t[j] else t[i]
            val gone = c.isWhitespace() || Character.getType(c) == Character.DASH_PUNCTUATION.toInt() ||
                Character.getType(c) == Character.START_PUNCTUATION.toInt() || Character.getType(c) == Character.END_PUNCTUATION.toInt() ||
                Character.getType(c) == Character.CONNECTOR_PUNCTUATION.toInt() || Character.getType(c) == Character.INITIAL_QUOTE_PUNCTUATION.toInt() ||
                Character.getType(c) == Character.FINAL_QUOTE_PUNCTUATION.toInt() || Character.getType(c) == Character.OTHER_PUNCTUATION.toInt()
            if (!fromRear) { if (gone) i++ else fromRear = true }
            else { if (gone) j-- else return t.substring(i, j + 1) }
        }
        return t.substring(i, j + 1)
    }
    // Counts grapheme boundaries, not chars, so combined characters stay whole. A string shorter
    // than n keeps its full length.
    fun clip(t: String, n: Int): String {
        val b = BreakIterator.getCharacterInstance()
        b.setText(t)
        var end = 0
        repeat(n) { val e = b.next(); if (e != BreakIterator.DONE) end = e }
        return t.substring(0, end)
    }
    var s = trim(s0)
    if (Lang.current == Lang.enUS) {
        val low = s.lowercase()
        for (w in listOf("my name is", "my name's", "i am called", "i'm called", "call me", "i am", "i'm", "it's", "it is"))
            // The trailing space in the match stops "i'm" from matching "i'mx". The dropped
            // opener's space is removed by `trim`.
            if (low.startsWith("$w ")) { s = trim(s.drop(w.length)); break }
        // "alexandra catherine" clips to "alexandra cather", then becomes "Alexandra Cather".
        return clip(s, 16).split(" ").joinToString(" ") { w ->
            w.lowercase().let { it.replaceFirstChar { c -> c.uppercase() } } }
    }
    if (Lang.current == Lang.ja) {
        for (w in listOf("わたしのなまえは", "私の名前は", "ぼくは", "僕は", "私は"))
            // The length check keeps a name that is only the opener from becoming empty.
            if (s.startsWith(w) && s.length > w.length) { s = trim(s.drop(w.length)); break }
        if (s.endsWith("です") && s.length > 2) s = trim(s.dropLast(2))
    }
    if (Lang.current == Lang.ko) {
        for (w in listOf("제 이름은", "내 이름은", "저는", "나는"))
            if (s.startsWith(w) && s.length > w.length) { s = trim(s.drop(w.length)); break }
        if (s.endsWith("입니다") && s.length > 3) s = trim(s.dropLast(3))
    }
    // Longer openers come before the shorter ones they start with.
    for (w in listOf("我的名字叫做", "我的名字叫", "我的名字是", "我名字叫", "大家好我叫", "你好我叫", "我叫做", "我叫", "我是", "叫我"))
        if (s.startsWith(w) && s.length > w.length) { s = trim(s.drop(w.length)); break }
    return clip(s, 10)
}

/** A kind opener chosen by the number of tries, put before the hint
 *  unless the hint already starts with one. */
fun comfort(tries: Int, hint: String): String =
    if (listOf("没关系", "沒關係", "That's okay", "大丈夫", "괜찮아").any { hint.startsWith(it) }) hint
    else when (tries) {
        1 -> tr("没关系，错了才知道往哪想。", "That's okay. Mistakes show us where to think. ")
        2 -> tr("换个办法试试。", "Let's try another way. ")
        else -> tr("这题真不简单，我们一起看。", "This one is tricky. Let's look together. ")
    } + hint

/** End-of-session praise from the first-try and self-fixed counts. */
fun recap(first: Int, fixed: Int, total: Int): String {
    // Any self-fixed answer takes precedence. With first = 3 and fixed = 2, the result joins both
    // phrases.
    if (fixed > 0) return (if (first > 0) phrase("{0} 题一次想出来，", "{0} right on the first try, and ", first) else "") +
        phrase("{0} 题自己改对了，没有放弃！", "{0} fixed all by yourself. You didn't give up!", fixed)
    return when {
        // Also matches when `first` and `total` are both 0.
        first == total -> phrase("{0} 题都是自己一次想出来的！", "You figured out all {0} on your own the first time!", total)
        first > 0 -> phrase("{0} 题一次就想出来了！", "{0} right on the first try!", first)
        else -> tr("每一题都动脑筋了！", "You thought hard about every one!")
    }
}

/** Days since the last day with any answers (0 is today); null if none in the last 400 days. */
fun daysAway(days: Map<String, DayLog>, now: Date): Int? {
    // Checks today and each of the 400 days before it, so n runs from 0 to 400.
    repeat(401) { n ->
        val k = Store.key(dayBefore(now, n))
        if ((days[k]?.count ?: 0) > 0) return n
    }
    return null
}
