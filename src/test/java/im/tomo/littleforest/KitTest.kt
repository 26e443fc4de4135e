/*
 * Drives the kit screens under Robolectric. Each test sets up MainActivity, pushes a view
 * controller onto Nav and idles the main looper, so layout and posted work finish before views are
 * inspected. Answers go through QuizView.submit, and the looper is then advanced by seconds so
 * delayed steps can run. Other tests build every kit quiz in every language and follow a stroke
 * trace with synthetic moves.
 */
package im.tomo.littleforest

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KitTest {
    /**
     * The main looper's shadow is fetched on each read.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun start() { Robolectric.buildActivity(MainActivity::class.java).setup() }

    @Test fun mathPlaygroundListsTheGamesOfTheCatalogue() {
        start()
        val vc = FreeVC().also { Nav.push(it); looper.idle() }
        val tiles = vc.scroll.subviews.filterIsInstance<TileCard>().map { it.accessibilityLabel }
        // Tile labels must match the catalogue's game titles in the same order.
        assertEquals(Kit.data!!.games.map { it.title }, tiles)
    }

    @Test fun firstLevelPlayedFromTheLevelRoadUnlocksTheSecond() {
        start()
        val game = Kit.data!!.games.single { it.id == "apple" }
        assertFalse(game.unlocked(1))
        val road = KitLevelVC(game).also { Nav.push(it); looper.idle() }
        // Taps the single road button whose label starts with the level 1 phrase, which should
        // leave a SessionVC on top.
        road.view.subviews.filterIsInstance<JellyButton>()
            .single { it.accessibilityLabel!!.startsWith(phrase("第 {0} 关", "Level {0}", 1)) }.sendTap()
        looper.idle()
        val session = Nav.top as SessionVC
        // One correct answer per problem of the first level; each three-second idle lets the
        // session advance before the next QuizView is looked up.
        repeat(game.levels[0].size) {
            session.view.subviews.filterIsInstance<QuizView>().single().submit(true)
            looper.idleFor(Duration.ofSeconds(3))
        }
        // A last idle lets the session finish before stars and unlocks are read.
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(Kit.stars(game.id, 0))
        assertTrue(game.unlocked(1))
    }

    @Test fun everyProblemOfEveryGameBuildsItsQuizInEveryLanguage() {
        start()
        val was = Lang.current
        // The language is restored in finally so that later tests read the language they started
        // with.
        try {
            for (lang in Lang.values()) {
                Lang.select(lang)
                val games = Kit.data!!.games
                // Every problem type that the kit quiz code handles has a game.
                assertEquals(setOf("num", "gonogo", "sort", "track", "slice", "tan", "ice", "mirror", "order", "sum",
                    "board", "match", "trace", "align", "fill", "pick"), games.flatMap { g -> g.levels.flatten().map { it.t } }.toSet())
                // makeQuiz must not throw for any question of any level.
                for (g in games) for (l in g.levels.indices) g.questions(l).forEach { makeQuiz(it) }
            }
        } finally { Lang.select(was) }
    }

    @Test fun traceLaidOutSmallerPartwayThroughAStrokeCanStillBeFinished() {
        start()
        val q = Kit.data!!.games.single { it.id == "stroke" }.questions(0).first()
        val trace = makeQuiz(q) as KitTrace
        var passed = false
        trace.submit = { passed = it }
        // Follows the given segments of a stroke in a square view of this side, a few points a step.
        fun follow(side: Double, stroke: List<List<Double>>, segments: Int) {
            // The view is resized and laid out again only when the side changes, so the second
            // call shrinks the view partway through a stroke.
            if (trace.bounds.width != side) { trace.frame = Rect(0.0, 0.0, side, side); trace.layoutSubviews() }
            // Points are fractions of the side inside a 5-point inset: at side 600 the fraction
            // 0.5 maps to 5 + 0.5 × 590 = 300.
            val at = stroke.map { Pt(5 + it[0] * (side - 10), 5 + it[1] * (side - 10)) }
            // 41 points per segment, both ends included.
            for (s in 0 until segments) for (i in 0..40)
                trace.moved(Pt(at[s].x + (at[s + 1].x - at[s].x) * i / 40, at[s].y + (at[s + 1].y - at[s].y) * i / 40))
        }
        val paths = (q.body as Puzzle.kit).v0.paths!!
        // Follows all but the last segment of the first stroke at side 600, then follows every
        // stroke in full at side 300.
        follow(600.0, paths[0], paths[0].size - 2)
        for (stroke in paths) follow(300.0, stroke, stroke.size - 1)
        assertTrue(passed)
    }
}
