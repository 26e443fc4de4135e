/*
 * Holds one question's kind, level, texts, puzzle body and a mutable skill tag.
 */
package im.tomo.littleforest

data class Question(
    val kind: Kind, val level: Int, val prompt: String,
    val hint: String, val reveal: String, val body: Puzzle,
    var skill: String? = null          // 这道题算哪项能力
)
