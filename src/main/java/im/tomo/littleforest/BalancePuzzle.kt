/*
 * Holds a balance puzzle: scales known to balance, the fruits asked about, and weights indexed by
 * fruit number; the answer sums the asked weights.
 */
package im.tomo.littleforest

// --- 秤砣逻辑题 ---------------------------------------------------------------

data class BalancePuzzle(
    val facts: List<Scale>,      // [左盘, 右盘]，每架天平都平衡
    val ask: List<Int>,
    val weights: List<Int>,      // 每种水果的重量，按下标取
) {
    data class Scale(val left: List<Int>, val right: List<Int>)  // 左盘、右盘

    // 答案：ask 里各项的重量之和
    val answer: Int get() = ask.sumOf { weights[it] }
}
