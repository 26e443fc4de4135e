/*
 * Lists the math topics. Each one pairs a lookup key with an English label, and tr picks between
 * them to build the display title.
 */
package im.tomo.littleforest

// MARK: - Data model

enum class Topic(val rawValue: String, private val en: String) {
    count("数数与认数", "Counting and Numbers"),
    compare("比较与数序", "Comparing and Ordering"),
    place("数的组成", "Place Value"),
    add("加法", "Addition"),
    sub("减法", "Subtraction"),
    mul("乘法", "Multiplication"),
    div("除法与分数", "Division and Fractions"),
    word("应用题", "Math Stories"),
    shape("图形", "Shapes"),
    pattern("规律与分类", "Patterns and Sorting"),
    measure("时间与测量", "Time and Measurement"),
    `data`("统计与钱币", "Graphs and Money"),
    english("英文数学", "Math in English");

    val title: String get() = tr(rawValue, en)

    companion object {
        // Returns null when v is null or matches no rawValue.
        fun of(v: String?) = entries.firstOrNull { it.rawValue == v }

        // Hides english only while the language is Lang.enUS. Every other language gets all
        // entries.
        val allCases get() = entries.filter { Lang.current != Lang.enUS || it != english }
    }
}
