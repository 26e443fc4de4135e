package im.tomo.littleforest

// A seating puzzle: its solution and its clues.
data class SeatPuzzle(val answer: List<Int>, val clues: List<Clue>)
