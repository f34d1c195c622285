/*
 * Drives the app through Robolectric as a player would: a quiz started from the home screen's
 * category and Play now, answered by taps and timeouts, then the summary, the values it writes to
 * the Firebase database, and the weekly board that reads them back. A second test closes a quiz in
 * the middle of a question. setUp clears the shared singletons and the database, signs in
 * anonymously and writes one category with 31 tracks, so both tests start alike. Time moves only
 * through idle, which steps the paused main looper and choreographer in 100 ms slices.
 */
package com.calvinex.musicquiz

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.calvinex.musicquiz.model.feedback.Feedback.Companion as Feedback
import com.calvinex.musicquiz.model.quiz2.PointCalculator.Companion as PointCalculator
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.model.quiz2.SongManager.Companion as SongManager
import com.calvinex.musicquiz.ui.activity.HomeActivity
import com.calvinex.musicquiz.ui.activity.QuizActivity
import com.calvinex.musicquiz.ui.activity.QuizFinishedActivity
import com.calvinex.musicquiz.ui.helper.StoriesProgressView
import com.calvinex.musicquiz.ui.helper.formatNumber
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** A whole quiz from the category's Play now to the summary, and the summary's writes. */
@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * Shadow of the main looper; every wait in these tests goes through it.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Root reference of the database, used to clear it and to write the test data.
     */
    private val db = FirebaseDatabase.getInstance().getReference("")

    @Before
    fun setUp() {
        // Frames come only as the clock moves: the looping animations would otherwise move it on every idle.
        ShadowChoreographer.setPaused(true)
        // With every clip lasting 30 s, a question left alone for 30 s runs out, which the 'T'
        // steps of the plan rely on.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        // Picasso needs its provider set up by hand before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Both managers are shared instances, so leftovers from another test are cleared.
        SongManager.instance.reset()
        PointCalculator.instance.reset()
        db.setValue(null)
        // Anonymous sign-in gives the uid under which the summary writes the user's records and
        // board entries.
        FirebaseAuth.getInstance().signInAnonymously()
        db.child("_Prod/CategoryDetails/EN/rock")
            .setValue(mapOf("id" to "rock", "name" to "Rock", "img" to "rock", "categoryType" to 0))
        // 31 children: the last one is left out, and each question draws its wrong choices from 20 others.
        db.child("_Prod/Tracks/rock").setValue((0..30).associate {
            "$it" to mapOf("id" to it, "songName" to "Song $it", "artistName" to "Singer $it", "artworkUrl" to "art$it")
        })
        // One 100 ms step lets the sign-in and the writes land before a test begins.
        idle(100)
    }

    /**
     * readDb gets one idle step as its way to run the looper while it waits for the value at path.
     */
    private fun read(path: String) = readDb(path) { idle(100) }

    // In small steps, so that the frames each step posts run within the time given.
    private fun idle(millis: Long) = repeat((millis / 100).toInt()) { looper.idleFor(Duration.ofMillis(100)) }

    @Test
    fun playsTenQuestionsFromPlayNowToTheSummaryAndTheBoards() {
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeController.get()
        // idle counts whole 100 ms slices, so 500 is five steps and anything under 100 does
        // nothing; here it lets the category list load.
        idle(500)
        // The first row is the rock category written in setUp; tapping it brings up the Play now
        // button used next.
        home.findViewById<ViewGroup>(R.id.show_more_recycler_view)!!.getChildAt(0).performClick()
        idle(500)
        home.findViewById<Button>(R.id.mPlayNowButton)!!.performClick()
        idle(500)
        // Play now starts QuizActivity; the intent it started is taken from the home's shadow to
        // build the quiz screen.
        val controller = Robolectric.buildActivity(QuizActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val quiz = controller.get()
        homeController.pause().stop() // the quiz covers it
        val buttons = quiz.findViewById<ViewGroup>(R.id.mChoicesViewGroup)!!
        val bars = quiz.findViewById<StoriesProgressView>(R.id.mStoriesProgressView)!!
        // Copied so the questions stay readable after the quiz ends, since ending a quiz can reset
        // SongManager, as closing does in the next test.
        val questions = ArrayList(SongManager.instance.playedSongs.questions)
        val card = quiz.findViewById<View>(R.id.mCardView)!!
        assertEquals(View.INVISIBLE, card.visibility) // the countdown shows first
        // 2600 ms, 26 steps, outlasts the countdown; the same wait after each answer lets the next
        // question come up.
        idle(2600)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(View.GONE, quiz.findViewById<View>(R.id.record_layout)!!.visibility) // no record yet
        // Pausing and resuming must leave the running question intact.
        controller.pause().resume() // the player looks away for a moment
        // One letter per question: R taps the right choice, W the one after it (wrapping past the
        // fourth), T taps nothing and waits out the 30 s clip. The plan has 7 R, 2 W and 1 T.
        val plan = "RRWRTRRWRR"
        for ((i, kind) in plan.withIndex()) {
            val set = questions[i].first
            // The buttons show the choices in their stored order, and with category type 0 the
            // right choice is the song title.
            assertEquals(set.choices.map { it.value }, (0..3).map { (buttons.getChildAt(it) as Button).text.toString() })
            assertEquals(questions[i].second.first.songName, set.choices[set.correctIndex].value)
            when (kind) {
                'R' -> buttons.getChildAt(set.correctIndex).performClick()
                'W' -> buttons.getChildAt((set.correctIndex + 1) % 4).performClick()
                else -> idle(30_000)
            }
            // A wrong tap marks the tapped card false, and the next check shows the right card is
            // marked too; after a timeout the cards are not checked.
            if (kind == 'W') assertEquals(R.drawable.false_bordered_card, shadowOf(buttons.getChildAt((set.correctIndex + 1) % 4).background).createdFromResId)
            if (kind != 'T') assertEquals(R.drawable.correct_bordered_card, shadowOf(buttons.getChildAt(set.correctIndex).background).createdFromResId)
            idle(2600)
        }
        // The wait after the last question starts the summary and finishes the quiz.
        val summaryIntent = shadowOf(quiz).nextStartedActivity
        assertTrue(quiz.isFinishing)
        controller.pause().stop().destroy()
        // -1 stands for a missing extra; the points shown on the quiz screen must match the points
        // sent.
        val points = summaryIntent.getIntExtra("total_point", -1)
        assertEquals("$points", quiz.findViewById<TextView>(R.id.mQuizPointTextView)!!.text.toString())
        for ((i, kind) in plan.withIndex()) {
            // Each question's progress bar ends with a shown mark, correct only for R and false
            // for both W and T.
            val mark = bars.getProgressBar(i).findViewById<View>(R.id.max_progress)!!
            assertEquals(View.VISIBLE, mark.visibility)
            assertEquals(if (kind == 'R') R.drawable.progress_correct else R.drawable.progress_false,
                shadowOf(mark.background).createdFromResId)
        }

        // Bonus stored by earlier games counts in the running sum only, not in this game's totals.
        PreferenceManager.getDefaultSharedPreferences(quiz).edit().putInt("bonus_points_collected", 10).commit()
        val summary = Robolectric.buildActivity(QuizFinishedActivity::class.java, summaryIntent).setup().get()
        idle(100)
        val rows = summary.findViewById<ViewGroup>(R.id.mQuizSummaryRecyclerView)!!
        // One summary row per question, in the order asked, with a tick only where the plan says
        // R.
        assertEquals(10, rows.childCount)
        for ((i, kind) in plan.withIndex()) {
            val row = rows.getChildAt(i)
            assertEquals(questions[i].second.first.songName, row.findViewById<TextView>(R.id.mSummarySongNameTextView)!!.text.toString())
            assertEquals(if (kind == 'R') R.drawable.ic_done_green_24dp else R.drawable.ic_close_red_24dp,
                shadowOf(row.findViewById<ImageView>(R.id.mIsCorrectImageView)!!.drawable).createdFromResId)
        }
        // The 7 bonus shown beside the points is added into the total shown and written; the 10
        // stored before does not appear in either.
        val total = points + 7
        assertEquals("(${formatNumber(points)} + 7 Bonus)", summary.findViewById<TextView>(R.id.point_summary_text_view)!!.text.toString())
        assertEquals(formatNumber(total), summary.findViewById<TextView>(R.id.mQuizPointSummaryTextView)!!.text.toString())
        // The greeting is one of the messages Feedback gives for this game's points.
        assertTrue(Feedback.forScore(points).getMessages(summary).contains(summary.findViewById<TextView>(R.id.mGreetMessageTextView)!!.text))

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Week and month keys come from QuizConfig, so the board paths follow whatever period it
        // computes.
        val week = QuizConfig.week
        // Every board and the category record hold the total with its bonus.
        assertEquals(total.toLong(), read("LeaderBoard/WeeklyBoard/$week/rock/$uid/point"))
        assertEquals(total.toLong(), read("LeaderBoard/MonthlyBoard/${QuizConfig.month}/rock/$uid/point"))
        assertEquals(total.toLong(), read("LeaderBoard/WeeklyAllGlobal/$week/$uid/point"))
        assertEquals(total.toLong(), read("LeaderBoard/TotalCategoryPoint/rock/$uid/point"))
        assertEquals(total.toLong(), read("userProfile/$uid/Records/rock"))
        // b holds 17, the stored 10 plus this game's 7, while p holds only this game's total.
        assertEquals(17L, read("userProfile/$uid/User/b"))
        assertEquals(1L, read("userProfile/$uid/User/c"))
        assertEquals(total.toLong(), read("userProfile/$uid/User/p"))
        // The weekly board reads back what the summary wrote.
        homeController.start().resume()
        home.findViewById<View>(R.id.action_leaderboards)!!.performClick()
        idle(500)
        // The only entry is this user's, showing the total and the category name from
        // CategoryDetails.
        val leader = home.findViewById<ViewGroup>(R.id.leader_board_recycler_view)!!.getChildAt(0)
        assertEquals(formatNumber(total), leader.findViewById<TextView>(R.id.text_view_point_leader_board)!!.text.toString())
        assertEquals("Rock", leader.findViewById<TextView>(R.id.leader_board_category_text_view)!!.text.toString())
        homeController.pause().stop().destroy()
    }

    @Test
    fun showsTheRecordAndCloseEndsTheQuizMidQuestion() {
        // The record is written before the quiz opens so it can show from the first question.
        db.child("userProfile/${FirebaseAuth.getInstance().currentUser!!.uid}/Records/rock").setValue(12345)
        // Type "0" asks for song titles; the home screen is skipped and the quiz is opened
        // straight from an intent.
        SongManager.instance.loadTracks("rock", "0") // as Play now does
        idle(100)
        val intent = Intent(RuntimeEnvironment.getApplication(), QuizActivity::class.java)
            .putExtra("category_id", "rock").putExtra("category_name", "Rock")
        val controller = Robolectric.buildActivity(QuizActivity::class.java, intent).setup()
        val quiz = controller.get()
        idle(2600)
        assertEquals(View.VISIBLE, quiz.findViewById<View>(R.id.record_layout)!!.visibility)
        assertEquals(formatNumber(12345), quiz.findViewById<TextView>(R.id.record_text_view)!!.text.toString())
        val set = SongManager.instance.playedSongs.questions[0].first
        // Answering the first question right leaves a score to be cleared when the quiz is closed.
        quiz.findViewById<ViewGroup>(R.id.mChoicesViewGroup)!!.getChildAt(set.correctIndex).performClick()
        idle(2600)

        // Closing happens during the second question, before its timer has run out.
        quiz.findViewById<View>(R.id.mCloseQuizImageView)!!.performClick()
        assertTrue(quiz.isFinishing)
        controller.pause().stop().destroy()
        // Closing unloads SongManager, drops the questions and brings the score back to zero.
        assertFalse(SongManager.instance.isLoaded)
        assertTrue(SongManager.instance.playedSongs.questions.isEmpty())
        assertEquals(0, PointCalculator.instance.totalScore)
        // Waiting past the 30 s clip shows that the running question's timer starts no summary
        // once the quiz has ended.
        idle(35_000) // the question's timer runs out on an ended quiz
        assertNull(shadowOf(quiz).nextStartedActivity)
    }
}
