/*
 * Checks the quiz's core rules through its shared singletons: PointCalculator's score arithmetic,
 * Feedback's choice of message by the score limits set on QuizConfig, SongManager building ten
 * questions from tracks written to the Firebase database, and the stage moves of QuizContext. The
 * singletons keep their state across tests, so each test resets what it uses, or sets the values
 * it reads, before calling. The loading test runs the main looper after loadTracks so the database
 * can deliver the tracks. The stage test listens on the default EventBus for the ActivityMessage
 * that marks the end.
 */
package com.calvinex.musicquiz

import android.os.Looper
import com.calvinex.musicquiz.model.ActivityMessage
import com.calvinex.musicquiz.model.feedback.CorrectFeedback
import com.calvinex.musicquiz.model.feedback.HighScoreFeedback
import com.calvinex.musicquiz.model.feedback.LowScoreFeedback
import com.calvinex.musicquiz.model.quiz.IntroStage
import com.calvinex.musicquiz.model.quiz.QuestionStage
import com.calvinex.musicquiz.model.quiz.QuizContext
import com.google.firebase.database.FirebaseDatabase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import com.calvinex.musicquiz.model.feedback.Feedback.Companion as Feedback
import com.calvinex.musicquiz.model.quiz2.PointCalculator.Companion as PointCalculator
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.model.quiz2.SongManager.Companion as SongManager

/** The rules a quiz rests on. */
@RunWith(RobolectricTestRunner::class)
class QuizRulesTest {

    @Test
    fun pointsAreTheTimeBonusPlusTheStreakBonus() {
        val points = PointCalculator.instance
        // The calculator is a shared instance, so reset clears the streak and totals left by other
        // tests before the sums below are checked.
        points.reset()
        points.incrementStreak()
        // With 6 the time part is 4 × 12 × 1.15 = 55.2, counted as 55. The time stays set for
        // later addScore calls, so after setTime(0f) the time part is 0 and each call gives only
        // the 250 base plus the streak bonus.
        points.setTime(6f)
        assertEquals(305, points.addScore()) // (6/3)^2 * 12 * 1.15 + 250; a streak of 1 adds nothing
        points.incrementStreak()
        points.setTime(0f)
        assertEquals(300, points.addScore()) // streak 2: 250 + 50
        repeat(2) { points.incrementStreak() }
        assertEquals(400, points.addScore()) // streak 4: 250 + 150
        repeat(6) { points.incrementStreak() }
        assertEquals(450, points.addScore()) // streak 10: 250 + 200
        // Resetting the streak and counting one again takes the streak bonus back to nothing,
        // leaving the plain 250.
        points.resetStreak()
        points.incrementStreak()
        assertEquals(250, points.addScore())
        // The total is 305 + 300 + 400 + 450 + 250 = 1705. The time bonus total holds each
        // answer's time part and 250 base (55 + 5 × 250 = 1305), and the streak bonuses 50 + 150 +
        // 200 make the 400.
        assertEquals(1705, points.totalScore)
        assertEquals(1305, points.timeBonusTotal)
        assertEquals(400, points.bonusTotal)
    }

    @Test
    fun feedbackFollowsTheScoreLimits() {
        // The limits are set as strings, and a score equal to a limit stays in the lower band, as
        // 4000 and 11000 show.
        QuizConfig.lowScoreLimit = "4000"
        QuizConfig.highScoreLimit = "11000"
        assertTrue(Feedback.forScore(0) is LowScoreFeedback)
        assertTrue(Feedback.forScore(4000) is LowScoreFeedback)
        assertTrue(Feedback.forScore(4001) is CorrectFeedback)
        assertTrue(Feedback.forScore(11000) is CorrectFeedback)
        assertTrue(Feedback.forScore(11001) is HighScoreFeedback)
    }

    @Test
    fun loadingTracksBuildsTenQuestionsOfFourDifferentChoices() {
        // Every media source reports a 30 s clip, so songs can be prepared in the test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        val db = FirebaseDatabase.getInstance().getReference("")
        // Clearing the whole tree first keeps tracks from other tests out of the pool.
        db.setValue(null)
        // Six singers share the 31 songs, so artist choices must skip repeated names.
        db.child("_Prod/Tracks/mix").setValue((0..30).associate {
            "$it" to mapOf("id" to it, "songName" to "Song $it", "artistName" to "Singer ${it % 6}")
        })
        val songs = SongManager.instance
        songs.reset()
        songs.loadTracks("mix", "1") // type "1": artist names about half the time
        // Running the main looper lets the database callbacks that loadTracks waits on deliver the
        // tracks.
        shadowOf(Looper.getMainLooper()).idle()

        val questions = songs.playedSongs.questions
        assertTrue(songs.isLoaded)
        assertEquals(10, questions.size)
        // Ten distinct ids mean no song is asked twice.
        assertEquals(10, questions.map { it.second.first.id }.distinct().size)
        // The queue holds the same song entries the questions were built from, in question order.
        assertEquals(questions.map { it.second }, songs.queuedSongs)
        assertEquals(20, songs.loadedSongs.size) // the last child is left out and the asked songs leave the pool
        for ((i, question) in questions.withIndex()) {
            val song = question.second.first
            val choices = question.first.choices
            // categories holds one type per question; "1" means the choices are artist names,
            // otherwise song names.
            val byArtist = songs.categories[i] == "1"
            assertEquals(4, choices.map { it.value }.distinct().size)
            // Exactly one choice is marked correct; it sits at correctIndex and carries the asked
            // song's own artist or title.
            assertEquals(1, choices.count { it.isCorrect })
            assertEquals(if (byArtist) song.artistName else song.songName, choices[question.first.correctIndex].value)
            // Wrong choices come from the same field as the right one, so titles and artist names
            // never mix in one question.
            assertTrue(choices.all { it.value.startsWith(if (byArtist) "Singer" else "Song") })
        }
    }

    @Test
    fun aQuestionLeadsToTheIntroOrToTheEndWhichItNeverLeaves() {
        val finished = ArrayList<Boolean>()
        // EventBus finds the @Subscribe method on this object's class, so an anonymous object
        // serves as the listener; it records each message's finished flag in order.
        val listener = object {
            @Subscribe
            fun onMessage(message: ActivityMessage) {
                finished.add(message.finished)
            }
        }
        EventBus.getDefault().register(listener)
        val quiz = QuizContext(RuntimeEnvironment.getApplication())
        quiz.setState(QuestionStage(quiz))
        // A false advance from a question leads to IntroStage, which is then what SongManager
        // holds as playerCallback.
        quiz.advanceState(false)
        assertTrue(SongManager.instance.playerCallback is IntroStage)

        quiz.setState(QuestionStage(quiz))
        // A true advance ends the quiz and posts one ActivityMessage with finished set.
        quiz.advanceState(true)
        assertEquals(listOf(true), finished)
        // Further advances from the end, either way, post no more messages, so the list still
        // holds the single true.
        quiz.advanceState(false)
        quiz.advanceState(true)
        assertEquals(listOf(true), finished)
        // The default bus is shared, so unregistering keeps this listener out of later tests.
        EventBus.getDefault().unregister(listener)
    }
}
