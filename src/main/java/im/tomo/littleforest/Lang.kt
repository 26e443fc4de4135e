/*
 * Picks one of five languages and translates strings keyed by their simplified Chinese text. The
 * companion loads the saved tag or the device locale at first use, and select persists a new
 * choice. Both tr and phrase route every lookup through current.
 */
package im.tomo.littleforest

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import java.util.Locale

/** In-app language; the choice persists across launches. Simplified Chinese
 *  is the base language, so it has no table. */
enum class Lang(val tag: String, val display: String, localeTag: String) {
    simplified("zh-Hans", "简体中文", "zh-CN"),
    traditional("zh-Hant", "繁體中文", "zh-TW"),
    enUS("en", "English", "en-US"),
    ja("ja", "日本語", "ja-JP"),
    ko("ko", "한국어", "ko-KR");

    val locale: Locale = Locale.forLanguageTag(localeTag)
    /**
     * True for every language except the two Chinese scripts.
     */
    val needsSpace get() = this != simplified && this != traditional

    /**
     * Only traditional, ja and ko read a JSON table; the others answer from their arguments.
     */
    val usesTable get() = this != simplified && this != enUS
    private val table: JSONObject by lazy {
        // Loaded on first lookup from the asset folder named by tag; requireNotNull throws if the
        // asset is missing.
        JSONObject(requireNotNull(asset("$tag/Localizable.json")))
    }

    /**
     * A key missing from the table falls back to the Chinese source text.
     */
    fun translate(key: String, english: String): String = when (this) {
        simplified -> key
        enUS -> english
        else -> table.optString(key, key)
    }

    companion object {
        private val prefs: SharedPreferences get() = App.act.getSharedPreferences("language", Context.MODE_PRIVATE)

        /** Language in effect; starts from the saved choice or the device locale. */
        @Volatile var current: Lang

        fun select(lang: Lang) {
            // Saves the tag, which resolve maps back to the same case on the next launch.
            prefs.edit().putString("tag", lang.tag).apply()
            current = lang
        }

        fun resolve(tag: String): Lang {
            // Splits on hyphen or underscore: zh-Hant-TW gives [zh, hant, tw] and so traditional,
            // zh_HK gives traditional and zh-CN gives simplified. Any first part other than zh, ja
            // or ko gives enUS.
            val parts = tag.lowercase().split('-', '_')
            return when (parts.first()) {
                "zh" -> if (parts.contains("hans")) simplified
                        else if (parts.any { it in listOf("hant", "hk", "tw", "mo") }) traditional
                        else simplified
                "ja" -> ja
                "ko" -> ko
                else -> enUS
            }
        }

        init {
            val saved = prefs.getString("tag", null) ?: java.util.Locale.getDefault().toLanguageTag()
            current = resolve(saved)
        }
    }
}

/**
 * Matches {n} where n is one or more digits.
 */
private val placeholder = Regex("\\{(\\d+)\\}")

/** Translates [zh], the simplified Chinese source text, into the current
 *  language; [en] is the English text. */
fun tr(zh: String, en: String) = Lang.current.translate(zh, en)

/** English ordinal of [n]: 1st, 2nd, 3rd, 4th, 11th, 21st. */
fun thinkOrd(n: Int): String =
    "$n" + if (n % 100 in 11..13) "th" else when (n % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }

/** Translates, then replaces each {n} placeholder with the n-th value. */
fun phrase(zh: String, en: String, vararg values: Any?): String {
    // Each n indexes values directly, so a translation "{0} of {1}" with 3 and 5 gives "3 of 5".
    // An n past the end of values throws, and a null value prints as null.
    return placeholder.replace(tr(zh, en)) { values[it.groupValues[1].toInt()].toString() }
}
