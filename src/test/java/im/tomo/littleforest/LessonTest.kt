/*
 * Tests the lesson course screen. course sets up MainActivity and pushes a CourseVC, whose cards
 * are JellyButtons. play taps a card and answers each question of the SessionVC it opens until no
 * QuizView remains. Stars and stage passes are then read from Store.shared. The last test draws
 * questions from Pool for every skill in every language and builds each quiz.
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
class LessonTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun course(): CourseVC {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        return CourseVC().also { Nav.push(it); looper.idle() }
    }

    private fun cards(vc: CourseVC) = vc.scroll.subviews.filterIsInstance<JellyButton>()

    /** Taps a card as a person would, then answers every question of the session that it opens. */
    private fun play(card: JellyButton, ok: Boolean): SessionVC {
        card.sendTap(); looper.idle()
        val vc = Nav.top as SessionVC
        var asked = 0
        while (true) {
            // The loop ends once the session shows no QuizView.
            val quiz = vc.view.subviews.filterIsInstance<QuizView>().singleOrNull() ?: break
            // A wrong answer is submitted twice, because a first miss keeps the question; a
            // correct one is submitted once.
            repeat(if (ok) 1 else 2) { quiz.submit(ok); looper.idleFor(Duration.ofSeconds(3)) }
            asked++
        }
        // Fails if the card opened no question at all.
        assertTrue(asked > 0)
        looper.idleFor(Duration.ofSeconds(3))
        return vc
    }

    @Test fun lessonFromCourseRunsToItsEndAndItsStarsShowOnTheCard() {
        val vc = course()
        val skill = Store.shared.nextSkill!!
        val card = cards(vc).single { it.accessibilityLabel!!.startsWith(skill.name) }
        // After a perfect run the session is hidden and the skill has 3 stars.
        assertFalse(play(card, true).isShown)
        assertEquals(3, Store.shared.stars(skill))
        // Cards are looked up again, and the label is also passed as the assertion message.
        val label = cards(vc).single { it.accessibilityLabel!!.startsWith(skill.name) }.accessibilityLabel!!
        assertTrue(label, label.startsWith(skill.name + phrase("，{0} 颗星", ", {0} stars", 3)))
    }

    @Test fun stageChallengeFailsOnMissesAndPassesWhenAllAreRight() {
        val vc = course()
        val skill = Store.shared.nextSkill!!
        // The last card is the stage challenge; missing every question leaves the stage unpassed
        // with zero stars.
        play(cards(vc).last(), false)
        assertFalse(Store.shared.passed(skill.stage))
        assertEquals(0, Store.shared.stars(skill))
        // Answering all correctly passes the stage and gives the skill 1 star.
        play(cards(vc).last(), true)
        assertTrue(Store.shared.passed(skill.stage))
        assertEquals(1, Store.shared.stars(skill))
    }

    @Test fun everySkillServesQuestionsThatBuildTheirQuizInEveryLanguage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val was = Lang.current
        try {
            for (lang in Lang.values()) {
                Lang.select(lang)
                // Pool is cleared for each language so its draws start fresh.
                Pool.clear()
                // Three draws of each make spend every entry of its pack.
                for (skill in Skill.byID.values) Pool.lesson(skill, skill.makes.size * 3).forEach {
                    // Every question drawn for a skill must carry that skill's id.
                    assertEquals(skill.id, it.skill)
                    makeQuiz(it)
                }
            }
        } finally { Lang.select(was) }
    }
}
