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
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun start() { Robolectric.buildActivity(MainActivity::class.java).setup() }

    @Test fun mathPlaygroundListsTheGamesOfTheCatalogue() {
        start()
        val vc = FreeVC().also { Nav.push(it); looper.idle() }
        val tiles = vc.scroll.subviews.filterIsInstance<TileCard>().map { it.accessibilityLabel }
        assertEquals(Kit.data!!.games.map { it.title }, tiles)
    }

    @Test fun firstLevelPlayedFromTheLevelRoadUnlocksTheSecond() {
        start()
        val game = Kit.data!!.games.single { it.id == "apple" }
        assertFalse(game.unlocked(1))
        val road = KitLevelVC(game).also { Nav.push(it); looper.idle() }
        road.view.subviews.filterIsInstance<JellyButton>()
            .single { it.accessibilityLabel!!.startsWith(phrase("第 {0} 关", "Level {0}", 1)) }.sendTap()
        looper.idle()
        val session = Nav.top as SessionVC
        repeat(game.levels[0].size) {
            session.view.subviews.filterIsInstance<QuizView>().single().submit(true)
            looper.idleFor(Duration.ofSeconds(3))
        }
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(Kit.stars(game.id, 0))
        assertTrue(game.unlocked(1))
    }

    @Test fun everyProblemOfEveryGameBuildsItsQuizInEveryLanguage() {
        start()
        val was = Lang.current
        try {
            for (lang in Lang.values()) {
                Lang.select(lang)
                val games = Kit.data!!.games
                // Every problem type that the kit quiz code handles has a game.
                assertEquals(setOf("num", "gonogo", "sort", "track", "slice", "tan", "ice", "mirror", "order", "sum",
                    "board", "match", "trace", "align", "fill", "pick"), games.flatMap { g -> g.levels.flatten().map { it.t } }.toSet())
                for (g in games) for (l in g.levels.indices) g.questions(l).forEach { makeQuiz(it) }
            }
        } finally { Lang.select(was) }
    }
}
