/*
 * Maps text to recorded voice clips whose asset names are the first 8 SHA-1 bytes of a lookup key
 * in lowercase hex. English text is looked up sentence by sentence in VoiceEn. Simplified Chinese
 * tries each whole sentence, then its clauses, then its digit and non-digit runs, with numbers
 * spoken as a thousands key plus the rest. If any needed piece has no clip, the whole result is
 * null. Each Clip carries the pause that follows it.
 */
package im.tomo.littleforest

import java.security.MessageDigest

/**
 * Bundled recorded voice clips.  Each phrase maps to a .m4a in the assets named
 * after the first 8 bytes of its SHA-1.
 */
object Clips {
    /**
     * Maps each folder to the set of its file names; under the default synchronized lazy, a call
     * that arrives while warm's thread is listing waits for that result.
     */
    private val paths by lazy {
        val assets = App.act.assets
        listOf("Voice", "VoiceEn").associateWith { (assets.list(it) ?: emptyArray()).toHashSet() }
    }
    private val hex = "0123456789abcdef"
    /**
     * Used one character at a time to test whether a piece holds any ideograph, ASCII letter or
     * digit; pieces that are only punctuation or spaces are skipped.
     */
    private val words = """[\u4E00-\u9FFFA-Za-z0-9]""".toRegex()
    private val sentence = """[^。！？：\n]+[。！？：]*""".toRegex()
    private val clause = """[^，、；。！？：]+[，、；。！？：]*""".toRegex()
    /**
     * Splits a piece into digit runs and non-digit runs, so "共12个" yields "共", "12" and "个".
     */
    private val parts = """\d+|\D+""".toRegex()
    /**
     * Splits on whitespace that follows . ! ? or :, so the mark stays with its sentence.
     */
    private val englishSentence = """(?<=[.!?:])\s+""".toRegex()

    data class Clip(val path: String, val gap: Long)

    /** Loads the asset listings in the background. */
    fun warm() { Thread { paths }.start() }

    private fun file(key: String, folder: String, gap: Long): Clip? {
        val digest = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
        val name = buildString {
            // Eight bytes give a 16-character hex name.
            for (b in digest.take(8)) {
                val value = b.toInt() and 255
                append(hex[value shr 4])
                append(hex[value and 15])
            }
            append(".m4a")
        }
        return if (name in paths.getValue(folder)) Clip("$folder/$name", gap) else null
    }

    /** Clip keys for a number: below 1000 as one clip, above as thousands plus the rest. */
    private fun numbers(number: Int): List<String> = when {
        number < 1000 -> listOf("#$number")
        number % 1000 == 0 -> listOf("千${number / 1000}")
        // The extra "#0" covers the zero before a remainder under 100: 2050 gives 千2, #0, #50,
        // while 2345 gives 千2, #345.
        number % 1000 < 100 -> listOf("千${number / 1000}", "#0", "#${number % 1000}")
        else -> listOf("千${number / 1000}", "#${number % 1000}")
    }

    /**
     * Clips that speak [text], with an 80 ms gap after a clause and 220 ms after
     * a sentence; null when some piece has no clip.
     */
    fun find(text: String, lang: Lang, word: Boolean = false): List<Clip>? {
        // Word mode looks up a single English word, with an "en:" prefix, in the Voice folder and
        // adds no pause.
        if (word) return file("en:$text", "Voice", 0)?.let(::listOf)
        val clips = mutableListOf<Clip>()
        if (lang == Lang.enUS) {
            for (phrase in englishSentence.split(text)) {
                if (phrase.none { it.toString().matches(words) }) continue
                clips += file("e:${phrase.trim()}", "VoiceEn", 220) ?: return null
            }
        } else if (lang == Lang.simplified) {
            for (match in sentence.findAll(text)) {
                val full = match.value.trim()
                if (full.none { it.toString().matches(words) }) continue
                // A whole-sentence clip is preferred; the clause and number fallbacks run only
                // when it is missing.
                val clip = file(full, "Voice", 220)
                if (clip != null) {
                    clips += clip
                    continue
                }
                for (shortMatch in clause.findAll(full)) {
                    val piece = shortMatch.value.trim()
                    if (piece.none { it.toString().matches(words) }) continue
                    val pieceClip = file(piece, "Voice", 80)
                    if (pieceClip != null) {
                        clips += pieceClip
                        continue
                    }
                    for (numberMatch in parts.findAll(piece)) {
                        val part = numberMatch.value.trim()
                        if (part.none { it.toString().matches(words) }) continue
                        val number = part.toIntOrNull()
                        // numbers has keys only up to the thousands, so any number from 10000 up
                        // makes the text unvoiceable.
                        if (number != null && number >= 10000) return null
                        for (key in number?.let(::numbers) ?: listOf(part))
                            clips += file(key, "Voice", 0) ?: return null
                    }
                    // The last clip of a clause built from pieces gets 80 ms, and the sentence
                    // step then raises the final one to 220, so the gaps run 0…80, 0…220.
                    gap(clips, 80)
                }
                gap(clips, 220)
            }
        }
        // Text with no speakable piece, or a language other than enUS or simplified, yields null.
        return clips.ifEmpty { null }
    }

    private fun gap(clips: MutableList<Clip>, value: Long) {
        if (clips.isNotEmpty()) clips[clips.lastIndex] = clips.last().copy(gap = value)
    }
}
