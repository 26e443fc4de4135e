/*
 * Stores a moment as seconds since 1970, with arithmetic and comparison on that value.
 */
package im.tomo.littleforest

/** Timestamp with value semantics. */
data class Date(val t: Double /* seconds since 1970 */) {
    fun timeIntervalSince(o: Date): Double = t - o.t
    /**
     * Positive when this moment lies in the future.
     */
    val timeIntervalSinceNow: Double get() = t - now.t
    operator fun plus(s: Double): Date = Date(t + s)
    operator fun compareTo(o: Date): Int = t.compareTo(o.t)

    companion object {
        // Converts milliseconds to fractional seconds.
        val now: Date get() = Date(System.currentTimeMillis() / 1000.0)
        val distantPast: Date = Date(0.0)
    }
}
