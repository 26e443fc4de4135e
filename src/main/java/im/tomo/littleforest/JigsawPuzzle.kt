/*
 * Describes a board of `w` by `h` cells and the cells each piece occupies.
 */
package im.tomo.littleforest

data class JigsawPuzzle(val w: Int, val h: Int, val pieces: List<List<TrainPuzzle.P>>)
