/*
 * Runs one quiz round: it hands its views to a QuizContext, starts it, and then reacts to
 * ActivityMessage events posted on the EventBus. A finished message packs the answers and score
 * totals into an intent for QuizFinishedActivity. Any other message plays a 2.5-second countdown
 * before telling the quiz listener its view is ready. In parallel, the signed-in user's stored
 * record for the category is read once from Firebase Realtime Database and shown if present.
 */
package com.calvinex.musicquiz.ui.activity

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.ActivityMessage
import com.calvinex.musicquiz.model.quiz.QuizContext
import com.calvinex.musicquiz.ui.callback.CountdownCallback
import com.calvinex.musicquiz.ui.helper.StoriesProgressView
import com.calvinex.musicquiz.ui.helper.formatNumber
import com.calvinex.musicquiz.ui.helper.startCountdown
import kotlinx.android.synthetic.main.activity_quiz.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class QuizActivity : BaseActivity(),
        StoriesProgressView.StoriesListener {

    /**
     * Built at field initialisation, before any view exists, so its view fields stay unset until
     * bindViews runs.
     */
    private val quiz = QuizContext(this)
    private lateinit var mAnim: AnimationDrawable

    companion object {
        private val TAG: String = QuizActivity::class.java.simpleName
    }

    private lateinit var categoryId: String
    private lateinit var categoryName: String


    /**
     * Must run after setContentView, which creates the synthetic views, and before quiz.start() in
     * onCreate.
     */
    private fun bindViews() {
        quiz.storiesView = mStoriesProgressView
        quiz.labelView = mQuizPointTextView
        quiz.container = mChoicesViewGroup
        quiz.titleView = mQuizTickTextView
        quiz.scoreView = mInfoTextView
    }

    /**
     * Resets the song manager, point calculator and quiz state before closing, so a later quiz
     * does not inherit this round's songs or points.
     */
    private fun endQuiz() {
        quiz.songManager.reset()
        quiz.pointCalculator.reset()
        quiz.setState(null)
        finish()
    }

    override fun onNext() {

    }

    override fun onPrevious() {

    }

    override fun onComplete() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityMessageReceived(activityMessage: ActivityMessage) {
        if (activityMessage.finished) {

            // finish() only schedules the close, so the rest of this branch still runs with the
            // quiz data intact.
            finish()

            val summaryIntent = Intent(this, QuizFinishedActivity::class.java)
            // These extra keys must match the ones QuizFinishedActivity reads: "choices",
            // "category_id_extra", "total_point" and "category_name".
            summaryIntent.putExtra("choices", quiz.answers as Serializable)
            summaryIntent.putExtra("category_id_extra", categoryId)
            summaryIntent.putExtra("total_point", quiz.pointCalculator.totalScore)
            summaryIntent.putExtra("category_name", categoryName)
            summaryIntent.putExtra("point_based_on_time", quiz.pointCalculator.timeBonusTotal)
            summaryIntent.putExtra("point_from_bonus", quiz.pointCalculator.bonusTotal)

            // The state and points are reset only after the score values have been copied into the
            // intent; resetting first would send the reset values.
            quiz.setState(null)
            quiz.pointCalculator.reset()

            startActivity(summaryIntent)


        } else {

            // After 2500 ms the countdown is swapped back for the card, and only then is the quiz
            // listener told the view is ready.
            startCountdown(2500, object : CountdownCallback {
                override fun onFinished() {
                    mCardView.visibility = View.VISIBLE
                    countDownView.visibility = View.INVISIBLE
                    mCountdownAnimation.cancelAnimation()

                    quiz.quizListener?.onViewReady()
                }
            })

            // These lines show the countdown at once; the callback above reverses them when it
            // fires.
            countDownView.visibility = View.VISIBLE
            mCardView.visibility = View.INVISIBLE
            mCountdownAnimation.playAnimation()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        endQuiz()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)

        // Registered in onCreate and unregistered in onDestroy, so a pause does not cut the quiz
        // off from its ActivityMessage events.
        EventBus.getDefault().register(this)

        categoryId = intent.getStringExtra("category_id")
        categoryName = intent.getStringExtra("category_name")

        // Background animation
        mAnim = mRootView.background as AnimationDrawable
        mAnim.setEnterFadeDuration(1000)
        mAnim.setExitFadeDuration(1000)


        // Ten progress segments of 30000 ms each.
        mStoriesProgressView.setStoriesCount(10)
        mStoriesProgressView.setStoryDuration(30000L)
        mStoriesProgressView.setStoriesListener(this)
        mCloseQuizImageView.setOnClickListener { endQuiz() }

        // View binding
        bindViews()
        quiz.start()

        /**
         *  Record view
         */
        val auth = FirebaseAuth.getInstance()
        // Requires a signed-in user; with no current user the !! throws.
        val user = auth.currentUser!!
        val uid = user.uid

        val database = FirebaseDatabase.getInstance()
        val reference = database.getReference("userProfile").child(uid).child("Records")
        // Keeps this user's records path synced locally, so the one-time read below can be served
        // while offline.
        reference.keepSynced(true)

        // A single read of the best score for this category; when no value exists, the record
        // layout keeps its layout visibility.
        reference.child(categoryId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(err: DatabaseError) {}

            override fun onDataChange(data: DataSnapshot) {
                if (data.exists()) {
                    val record = data.getValue(Int::class.java)

                    record_layout.visibility = View.VISIBLE
                    record_text_view.text = formatNumber(record!!)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onResume() {
        super.onResume()
        // Restarts the background animation on every return to the foreground if it is not already
        // running.
        if (mAnim.isRunning == false) mAnim.start()
    }
}
