/*
 * Shows the end-of-quiz summary: one row per played song with its artwork, artist, title and a
 * right or wrong icon. It also picks feedback for the score and adds this game's points to totals
 * kept in SharedPreferences. The answer list comes from the intent, while the questions are copied
 * from the shared SongManager before that manager is reset. The adapter pairs the two by position.
 * The game's total, quiz points plus one bonus point per correct answer, is added to the
 * per-category, overall and bonus totals, and the same total is sent to the leaderboard.
 */
package com.calvinex.musicquiz.ui.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.ChoiceSet
import com.calvinex.musicquiz.model.SongInfo
import com.calvinex.musicquiz.model.feedback.Feedback.Companion as Feedback
import com.calvinex.musicquiz.model.quiz2.FirebaseTask
import com.calvinex.musicquiz.model.quiz2.SongManager.Companion as SongManager
import com.calvinex.musicquiz.ui.helper.CircleTransformation
import com.calvinex.musicquiz.ui.helper.formatNumber
import com.calvinex.musicquiz.ui.helper.randomElement
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_quiz_finished.*

class QuizFinishedActivity : BaseActivity() {

    private lateinit var mAnim: AnimationDrawable
    private lateinit var mChoices: List<Boolean>
    // Each question pairs a ChoiceSet with its SongInfo and MediaPlayer; the summary rows use only
    // the SongInfo.
    private lateinit var mQuestions: List<Pair<ChoiceSet, Pair<SongInfo, MediaPlayer>>>
    private lateinit var mPreferences: SharedPreferences

    private val repository = FirebaseTask.instance

    inner class SummaryAdapter : RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryViewHolder {
            val rootView = LayoutInflater
                    .from(applicationContext)
                    .inflate(R.layout.layout_quiz_summary, parent, false)
            return SummaryViewHolder(rootView)
        }

        /**
         * Row i shows question i with answer i, so mChoices must hold at least as many entries as
         * mQuestions.
         */
        override fun onBindViewHolder(holder: SummaryViewHolder, position: Int) {
            val summary = mQuestions[position].second
            holder.bind(summary.first, mChoices[position])
        }

        override fun getItemCount(): Int {
            return mQuestions.size
        }

        inner class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private var artwork: ImageView = itemView.findViewById(R.id.mQuizSummaryImageView)
            private var artistName: TextView = itemView.findViewById(R.id.mSummaryArtistNameTextView)
            private var songName: TextView = itemView.findViewById(R.id.mSummarySongNameTextView)
            private var correctIcon: ImageView = itemView.findViewById(R.id.mIsCorrectImageView)

            fun bind(songInfo: SongInfo, isCorrect: Boolean) {
                // Picasso loads the artwork asynchronously and crops it to a circle with
                // CircleTransformation.
                Picasso.get().load(songInfo.artworkUrl).transform(CircleTransformation()).into(artwork)
                artistName.text = songInfo.artistName
                songName.text = songInfo.songName

                val iconId = when (isCorrect) {
                    true -> R.drawable.ic_done_green_24dp
                    false -> R.drawable.ic_close_red_24dp
                }

                correctIcon.setImageResource(iconId)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_finished)

        // An unchecked cast of the list sent by QuizActivity under "choices"; entry i is true when
        // question i was answered correctly.
        mChoices = intent.getSerializableExtra("choices") as List<Boolean>
        // toList copies the played questions, so the reset on the next line cannot empty the
        // adapter's data.
        mQuestions = SongManager.getInstance().playedSongs.questions.toList()

        SongManager.getInstance().reset()

        // Background animation
        mAnim = mQuizFinishedRootView.background as AnimationDrawable
        mAnim.setEnterFadeDuration(1000)
        mAnim.setExitFadeDuration(1000)

        // Recycler view
        mQuizSummaryRecyclerView.layoutManager = LinearLayoutManager(this)
        // The row count never changes after this point, because mQuestions is fixed for the life
        // of the screen.
        mQuizSummaryRecyclerView.setHasFixedSize(true)
        mQuizSummaryRecyclerView.adapter = SummaryAdapter()

        mQuizFinishImageView.setOnClickListener {
            finish()
        }

        // Fill data
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        val defaultBonus = mPreferences.getInt("bonus_points_collected", 0)
        // One bonus point per correct answer; for example, four true entries give collectedBonus
        // 4.
        val collectedBonus = mChoices.count { it == true }
        // bonusPoints is the running sum over all games; this game's totals take collectedBonus.
        val bonusPoints = defaultBonus + collectedBonus

        val categoryId = intent.getStringExtra("category_id_extra")
        val categoryName = intent.getStringExtra("category_name")
        val points = intent.getIntExtra("total_point", 0)
        // With 850 quiz points and 4 bonus points, totalPoints is 854 and is shown as "(850 + 4
        // Bonus)".
        val totalPoints = points + collectedBonus
        // Each category's running total is stored under its own key, such as "category_id_"
        // followed by the id.
        val key = "category_id_$categoryId"

        quiz_scroll_view.smoothScrollTo(0, 0)

        // The feedback is chosen from the quiz points alone, without the bonus.
        val feedback = Feedback.forScore(points)
        // A random entry of feedback.sounds is used as the Lottie animation, and a random message
        // from the same feedback is used as the greeting.
        val animation = randomElement(feedback.sounds)
        val message = randomElement(feedback.getMessages(this))

        mGreetMessageTextView.text = message
        lottie_view.setAnimation(animation)
        lottie_view.playAnimation()

        confetti_lottie.setAnimation(R.raw.sparkles)
        confetti_lottie.playAnimation()


        point_summary_text_view.text = "(${formatNumber(points)} + ${formatNumber(collectedBonus)} Bonus)"
        mQuizPointSummaryTextView.text = formatNumber(totalPoints)

        // These are read-modify-write updates; a stored category total of 1000 plus a game total
        // of 854 is saved as 1854, and games_played goes up by one.
        val local = mPreferences.getInt(key, 0)
        val allPoints = mPreferences.getInt("total_point", 0)
        val playedGames = mPreferences.getInt("games_played", 0)


        // The androidx edit helper applies all four values in one transaction when the block ends.
        mPreferences.edit {
            putInt(key, local + totalPoints)
            putInt("total_point", allPoints + totalPoints)
            putInt("games_played", playedGames + 1)
            putInt("bonus_points_collected", bonusPoints)
        }

        // The leaderboard receives the same total, bonus included, that was added locally.
        repository.updateLeaderboard(this, totalPoints, categoryId, categoryName)
    }

    override fun onResume() {
        super.onResume()

        // Restarts the background animation on every resume if it has stopped.
        if (mAnim.isRunning == false) {
            mAnim.start()
        }
    }
}
