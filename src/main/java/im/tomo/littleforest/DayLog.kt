/*
 * Holds mutable per-day counters; copy() shares the claimed list between the copies.
 */
package im.tomo.littleforest

data class DayLog(
    var count:      Int    = 0,
    var correct:    Int    = 0,
    var seconds:    Double = 0.0,
    var dailyDone:  Boolean = false,
    var lessons:    Int    = 0,
    var speeds:     Int    = 0,
    var thinks:     Int    = 0,
    var claimed:    MutableList<Int> = mutableListOf()
)
