/*
 * Wraps each kind of puzzle in its own case of one sealed type, so a single value can carry any
 * puzzle and code can branch on it with an exhaustive when; each case is a data class holding its
 * puzzle in v0, with equality and copy generated from it.
 */
package im.tomo.littleforest

/**
 * Adding a case makes every exhaustive when over Puzzle fail to compile until it handles the new
 * case.
 */
sealed class Puzzle {
    data class worm(val v0: WormPuzzle) : Puzzle()
    data class math(val v0: MathPuzzle) : Puzzle()
    data class rail(val v0: RailPuzzle) : Puzzle()
    data class ring(val v0: RingPuzzle) : Puzzle()
    data class jigsaw(val v0: JigsawPuzzle) : Puzzle()
    data class train(val v0: TrainPuzzle) : Puzzle()
    /**
     * Holds the same payload type as worm, so only the case tells the two apart; worm and matrix
     * built from an equal WormPuzzle still compare unequal.
     */
    data class matrix(val v0: WormPuzzle) : Puzzle()
    data class tangram(val v0: TangramQuest) : Puzzle()
    data class mirror(val v0: MirrorPuzzle) : Puzzle()
    data class focus(val v0: FocusPuzzle) : Puzzle()
    data class parking(val v0: ParkingPuzzle) : Puzzle()
    data class clock(val v0: ClockPuzzle) : Puzzle()
    data class target(val v0: TargetPuzzle) : Puzzle()
    data class stroke(val v0: StrokePuzzle) : Puzzle()
    data class cube(val v0: CubePuzzle) : Puzzle()
    data class paper(val v0: PaperPuzzle) : Puzzle()
    data class memory(val v0: MemoryPuzzle) : Puzzle()
    data class hands(val v0: Hands) : Puzzle()
    data class farm(val v0: FarmPuzzle) : Puzzle()
    data class stack(val v0: StackPuzzle) : Puzzle()
    data class sudoku(val v0: SudokuPuzzle) : Puzzle()
    data class kit(val v0: KitProblem) : Puzzle()
    data class seat(val v0: SeatPuzzle) : Puzzle()
    data class balance(val v0: BalancePuzzle) : Puzzle()
    data class blocks(val v0: BlocksPuzzle) : Puzzle()
}
