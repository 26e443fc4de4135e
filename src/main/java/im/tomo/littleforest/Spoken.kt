/*
 * Rewrites text for speech synthesis. For simplified Chinese, spoken applies the 两 and 航
 * respellings, turns math glyphs into words and removes spaces between ideographs or digits. For
 * the other languages, spokenText pairs signs with that language's words and pads each with
 * spaces, cleans up English punctuation, and collapses runs of spaces.
 */
package im.tomo.littleforest

/** A 2 before these counters is read 两. */
private val liang = """(?<![第\d.])(?<!第 )2 ?(?=[个只颗块条张本盘份盒朵元米页组根枚缸位次格步棵辆支排行航天束串袋杯种边题道])""".toRegex()

/** 行 outside the listed words, respelled as 航. */
private val hang = """(?<![就不进旅飞步执可都])行(?![动走人驶])""".toRegex()

/**
 * Chinese text as it should be read aloud: 两 for counted 2s, words for the
 * math signs, and no spaces between Chinese characters or digits.
 */
fun spoken(s: String): String {
    var text = liang.replace(s, "两")
    text = hang.replace(text, "航")
    for ((glyph, word) in listOf(
        "−" to "减", "+" to "加", "×" to "乘", "÷" to "除以",
        "=" to "等于", "□" to "空格", "「" to "", "」" to "",
    )) text = text.replace(glyph, word)
    // "3 + 4" becomes "3 加 4" and then "3加4".
    return text.replace("""(?<=[0-9一-鿿]) +(?=[0-9一-鿿])""".toRegex(), "").trim()
}

fun Lang.spokenText(s: String): String {
    if (this == Lang.simplified) return spoken(s)
    val words = when (this) {
        Lang.traditional -> listOf("減", "加", "乘以", "除以", "等於", "約等於", "空格")
        Lang.ja -> listOf("ひく", "たす", "かける", "わる", "イコール", "およそ", "空欄")
        Lang.ko -> listOf("빼기", "더하기", "곱하기", "나누기", "는", "약", "빈칸")
        Lang.enUS -> listOf("minus", "plus", "times", "divided by", "equals", "is about", "blank")
        Lang.simplified -> emptyList()
    }
    var text = s
    // Each word list follows the order of signs; in English "3+4" becomes "3 plus 4" once the
    // spaces are collapsed.
    for ((glyph, word) in signs.zip(words)) text = text.replace(glyph, " $word ")
    if (this == Lang.enUS) {
        text = text.replace("→", ", ")
            .replace("""[「」“”]""".toRegex(), "\"")
            .replace('\u2019', '\'')
            .replace('\u3000', ' ')
            .replace('\n', ' ')
    }
    return text.replace(" +".toRegex(), " ").trim()
}

private val signs = listOf("−", "+", "×", "÷", "=", "≈", "□")
