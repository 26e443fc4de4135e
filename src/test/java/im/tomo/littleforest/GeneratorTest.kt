/*
 * Generates puzzles of several kinds at every level and checks each one with the puzzle's own
 * solving or checking helpers. A @Before hook sets up MainActivity under Robolectric before every
 * test. The each helper then calls Generator().make for levels 1 to maxLevel, a few times per
 * level, and passes each body to an assertion block. That block casts the body to the variant its
 * Kind should produce, so a different variant fails the test with a cast error.
 */
package im.tomo.littleforest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeneratorTest {
    @Before fun start() { Robolectric.buildActivity(MainActivity::class.java).setup() }

    /**
     * times defaults to 5, so one call checks 5 × maxLevel bodies; the block's result is
     * discarded, so it may end with any assertion.
     */
    private fun <T> each(k: Kind, times: Int = 5, body: (Puzzle) -> T) {
        for (level in 1..maxLevel) repeat(times) { body(Generator().make(k, level).body) }
    }

    @Test fun logicPuzzlesHaveExactlyOneAnswer() {
        // The answer must meet every clue, and exactly one permutation of it may meet them all, so
        // the answer is the only arrangement that fits.
        each(Kind.seat) { b -> val s = (b as Puzzle.seat).v0
            assertTrue(s.clues.all { it.holds(s.answer) })
            assertEquals(1, permutations(s.answer).count { p -> s.clues.all { it.holds(p) } }) }
        each(Kind.sudoku) { b -> val s = (b as Puzzle.sudoku).v0
            // The start grid must give a count of 1, and no solution cell may clash with its own
            // value in the solution.
            assertEquals(1, s.count(s.start))
            assertTrue(s.solution.indices.none { s.clash(s.solution, it, s.solution[it]) }) }
    }

    @Test fun routePuzzlesStartUnsolvedAndCanBeSolved() {
        each(Kind.rail) { b -> val p = (b as Puzzle.rail).v0
            // As dealt, trace(...).second is false; after every index that fixed() maps is
            // replaced by its fixed tile, it must be true, while unmapped indices keep their dealt
            // tile.
            assertFalse(p.trace(p.tiles).second)
            assertTrue(p.trace(p.tiles.indices.map { p.fixed()[it] ?: p.tiles[it] }).second) }
        each(Kind.train) { b -> val t = (b as Puzzle.train).v0
            // Running the stored solution must end in a done state, and the solution must fit
            // within slots.
            assertTrue(t.done(t.run(t.solution).first.last()) && t.solution.size <= t.slots) }
        each(Kind.stack) { b -> val s = (b as Puzzle.stack).v0
            // The stored best must equal the distance to goal in the table that distances builds
            // from start.
            assertEquals(s.best, StackPuzzle.distances(s.start)[s.goal]) }
        // Only one parking puzzle per level; distances is called with 3000, and the !! fails the
        // test if it returns null.
        each(Kind.parking, 1) { b -> val p = (b as Puzzle.parking).v0
            assertFalse(p.won(p.start)); assertEquals(p.best, p.distances(3000)!![p.start]) }
    }

    @Test fun choicesHoldTheRightAnswerOnce() {
        each(Kind.paper) { b -> val p = (b as Puzzle.paper).v0
            // The choice at pick must equal the unfolded cut, and the choices must hold exactly
            // three distinct values.
            assertEquals(PaperPuzzle.unfold(p.cut, p.twice), p.choices[p.pick]); assertEquals(3, p.choices.toSet().size) }
        each(Kind.blocks) { b -> val p = (b as Puzzle.blocks).v0
            // A blocks puzzle with no choices skips the check.
            if (p.choices.isNotEmpty()) assertEquals(BlocksPuzzle.view(p.heights, p.mode), p.choices[p.pick]) }
        each(Kind.matrix) { b -> val w = (b as Puzzle.matrix).v0
            assertEquals(1, w.choices.count { it == w.answer }) }
        each(Kind.target) { b -> val t = (b as Puzzle.target).v0
            // With no ops, nums only needs at least pickCount entries; otherwise at least one
            // solution must exist.
            assertTrue(if (t.ops.isEmpty()) t.nums.size >= t.pickCount else t.solutions().isNotEmpty()) }
    }

    @Test fun chartLevelsOutsideOneToSixTakeTheLastBranch() {
        for (level in listOf(0, 7))
            // Levels 0 and 7 must give the same chart prompt as maxLevel, each from a fresh
            // Generator.
            assertEquals(Generator().make(Kind.chart, maxLevel).prompt, Generator().make(Kind.chart, level).prompt)
    }
}
