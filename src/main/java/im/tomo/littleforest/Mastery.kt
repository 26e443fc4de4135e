/*
 * Tracks one game's level: three right in a row raise it, up to maxLevel.
 */
package im.tomo.littleforest

/**
 * 一项游戏里学会了几成，三连对上一级，两连错回下一级。
 */
data class Mastery(var level: Int = 1, var right: Int = 0, var wrong: Int = 0, var total: Int = 0, var correct: Int = 0) {
    fun record(ok: Boolean) {
        total += 1
        if (ok) {
            correct += 1; right += 1; wrong = 0
            if (right >= 3) { level = min(maxLevel, level + 1); right = 0 }
        }
        else { wrong += 1; right = 0
            // Two wrong in a row lower it, never below 1.
            if (wrong >= 2) { level = max(1, level - 1); wrong = 0 } }
    }
}
