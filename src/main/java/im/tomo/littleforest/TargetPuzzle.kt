/*
 * Models a puzzle where operators go between fixed numbers to reach goal; solutions enumerates
 * every operator sequence and keeps those whose eval equals goal.
 */
package im.tomo.littleforest

data class TargetPuzzle(val nums: List<Int>, val goal: Int, val pickCount: Int, val ops: List<String>) {
    // Every operator sequence that makes nums come out at goal.
    fun solutions(): List<List<String>> {
        var list: List<List<String>> = mutableListOf(mutableListOf())
        repeat(nums.count - 1) {
            // Each pass appends each operator to each partial sequence, giving
            // ops.count^(nums.count−1) sequences.
            list = list.flatMap { o -> ops.map { o + mutableListOf(it) } }
        }
        return list.filter { eval(nums, it) == goal }
    }

    companion object {
        // "×" binds tighter than "+" and "−": products fold into the last term before summing.
        fun eval(n: List<Int>, o: List<String>): Int {
            val t = mutableListOf(n[0])
            // E.g. 2 − 3 × 4: t becomes [2], [2,−3], [2,−12], sum −10.
            for ((i, op) in o.enumerated()) when (op) {
                "×"  -> t[t.count - 1] = t[t.count - 1] * n[i + 1]
                "−" -> t.append(-n[i + 1])
                else    -> t.append(n[i + 1])
            }
            return t.sum()
        }
    }
}
