/*
 * Drives SessionVC directly. open sets up MainActivity, pushes either a practice session of one
 * Kind or, given null, the daily adventure session, and idles the main looper. answer submits
 * through the single QuizView and idles three seconds so the session can move on. The tests check
 * answer logging, miss handling, English text of math questions and the daily mix.
 */
package im.tomo.littleforest

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionVCTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun open(k: Kind?): SessionVC {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A null kind uses the no-argument constructor, which gives the daily adventure session.
        return (if (k == null) SessionVC() else SessionVC(k)).also { Nav.push(it); looper.idle() }
    }

    private fun quiz(vc: SessionVC) = vc.view.subviews.filterIsInstance<QuizView>().single()

    private fun answer(vc: SessionVC, ok: Boolean) { quiz(vc).submit(ok); looper.idleFor(Duration.ofSeconds(3)) }

    @Test fun practiceOfAKindRecordsEachAnswerAndEndsAsAThinkingSet() {
        val vc = open(Kind.seat)
        // Store.shared outlives one test, so counts are compared with their values before.
        val before = Store.shared.today.copy()
        var done = false
        vc.onDone = { done = true }
        // Three correct answers and a further idle complete the set.
        repeat(3) { answer(vc, true) }
        looper.idleFor(Duration.ofSeconds(3))
        val log = Store.shared.today
        // Three answers counted and all correct, one thinking set added, onDone called and the
        // session hidden.
        assertEquals(3, log.count - before.count); assertEquals(3, log.correct - before.correct)
        assertEquals(1, log.thinks - before.thinks)
        assertEquals(true, done)
        assertFalse(vc.isShown)
    }

    @Test fun firstMissKeepsTheQuestionAndSecondMissMovesOn() {
        val vc = open(Kind.memory)
        val before = Store.shared.today.count
        val first = quiz(vc)
        answer(vc, false)
        assertSame(first, quiz(vc))
        // The first miss is logged with the question's prompt at the head of misses.
        assertEquals(first.q.prompt, Store.shared.p.misses[0].prompt)
        answer(vc, false)
        // After a second miss a different QuizView takes its place.
        assertFalse(first === quiz(vc))
        // Only the first answer to a question is recorded.
        assertEquals(1, Store.shared.today.count - before)
    }

    @Test fun englishMathQuestionsReadInEnglish() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val was = Lang.current
        // Matches any character in the CJK Unified Ideographs block.
        val chinese = Regex("[\u4e00-\u9fff]")
        try {
            Lang.select(Lang.enUS)
            // Six draws spend every entry of a pack, the largest holding six.
            for (kind in Kind.values().filter { it.area.isMath }) for (level in 1..maxLevel) repeat(6) {
                val q = Pool.make(kind, level)
                // Prompt, hint and reveal are each checked, and a failure message names the kind,
                // level and text.
                for (text in listOf(q.prompt, q.hint, q.reveal)) assertFalse("$kind $level: $text", chinese.containsMatchIn(text))
            }
        } finally { Lang.select(was) }
    }

    @Test fun dailyAdventureMixesMathAndMarksTheDayDone() {
        val vc = open(null)
        val asked = mutableListOf<Question>()
        // With the kit catalogue, two kit questions take the place of the second math one.
        repeat(6) { asked.add(quiz(vc).q); answer(vc, true) }
        // After six answers no quiz remains on the page.
        assertTrue(vc.view.subviews.none { it is QuizView })
        assertEquals(1, asked.count { it.kind.area.isMath })
        assertEquals(2, asked.count { it.body is Puzzle.kit })
        // Finishing the set marks today's daily adventure done.
        assertEquals(true, Store.shared.today.dailyDone)
    }
}
