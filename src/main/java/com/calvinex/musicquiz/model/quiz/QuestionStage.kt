/*
 * Runs one timed question: it plays the current song, shows a random prompt label, starts a
 * 30-second timer and attaches a click listener to each answer button. A click or a timeout
 * records the result in answers, increments currentIndex and hands control on through
 * advanceState. The timer and the listeners share the remaining milliseconds through a LongRef, so
 * a correct answer can be scored by the time left. A correct answer raises the streak and the
 * score; a wrong one resets the streak and highlights the right button.
 */
package com.calvinex.musicquiz.model.quiz

import android.animation.ValueAnimator
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.core.view.children
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.quiz2.SongManager
import com.calvinex.musicquiz.ui.callback.CountdownCallback
import com.calvinex.musicquiz.ui.helper.animateIntValue
import com.calvinex.musicquiz.ui.helper.playAnswerSound
import com.calvinex.musicquiz.ui.helper.startCountdown
import java.util.Random
import kotlin.jvm.internal.Ref

class QuestionStage(val quizContext: QuizContext) : QuizState {

    private val scoreKeeper = quizContext.pointCalculator

    /**
     * Used for the last question, so the final result stays on screen for two seconds before
     * advancing with true.
     */
    private class DelayedAdvance(private val quizContext: QuizContext) : CountdownCallback {

        override fun onFinished() {
            quizContext.advanceState(true)
        }

    }

    /**
     * This is called after currentIndex has been incremented, so equality with the queue size
     * means that no question remains.
     */
    private fun isLastQuestion(): Boolean {
        return quizContext.currentIndex == quizContext.songQueue.size
    }

    /**
     * The timer is cancelled first so that its onFinish cannot record a second answer for a
     * question that was already clicked.
     */
    private fun cancelAndAdvance(timer: CountDownTimer, quizContext: QuizContext) {
        timer.cancel()

        if (isLastQuestion()) {

            startCountdown(2000, DelayedAdvance(quizContext))

        } else {

            quizContext.advanceState(false)

        }
    }

    private class AnswerClickListener(
        private val index: Int,
        private val questionStage: QuestionStage,
        private val remaining: Ref.LongRef,
        private val songManager: SongManager,
        private val timer: CountDownTimer
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            val quizContext = questionStage.quizContext
            val shake: Animation = AnimationUtils.loadAnimation(quizContext.context, R.anim.shake)

            // Once every question has been answered, further clicks are ignored; this also keeps
            // correctIndex from reading past the end of songQueue.
            if (quizContext.currentIndex == quizContext.songQueue.size) return

            val isCorrect = questionStage.matchesCorrect(quizContext, index)

            if (isCorrect) {

                (view as Button).run {

                    questionStage.showCorrect(this, shake)

                    questionStage.lastAnswerCorrect = true

                    playAnswerSound(quizContext.context)

                    questionStage.scoreKeeper.incrementStreak()

                    // The value is truncated to whole seconds, so 17,400 ms left becomes 17 and
                    // then 17.0f.
                    val time = (remaining.element / 1000).toFloat()

                    questionStage.scoreKeeper.setTime(time)

                    val messageIndex = Random().nextInt(songManager.correctLabels.size)

                    quizContext.scoreView!!.animateText(songManager.correctLabels[messageIndex])

                    // The total is captured before addScore so that the label animates from the
                    // old total to the new one.
                    val initScore = questionStage.scoreKeeper.totalScore
                    val addedScore = questionStage.scoreKeeper.addScore()

                    quizContext.titleView!!.animateText(quizContext.context.getString(R.string.plus_points, addedScore.toString()))

                    animateIntValue(initScore, questionStage.scoreKeeper.totalScore, listener = ValueAnimator.AnimatorUpdateListener {
                        quizContext.labelView?.text = it.animatedValue.toString()
                    })

                }

            } else {

                (view as Button).run {

                    setTextColor(ContextCompat.getColor(quizContext.context, android.R.color.white))
                    background = ContextCompat.getDrawable(quizContext.context, R.drawable.false_bordered_card)

                    // Looks up the right answer's button by its child position in the container,
                    // which assumes the children are ordered by choice index.
                    val correctButton = quizContext.container?.getChildAt(questionStage.correctIndex(quizContext)) as Button

                    questionStage.showCorrect(correctButton, shake)

                }

                playAnswerSound(quizContext.context, false)

                questionStage.lastAnswerCorrect = false

                val messageIndex = Random().nextInt(songManager.wrongLabels.size)
                quizContext.scoreView!!.animateText(songManager.wrongLabels[messageIndex])

                questionStage.scoreKeeper.resetStreak()

            }

            // The increment must come before cancelAndAdvance, since isLastQuestion compares the
            // already advanced index with the queue size.
            quizContext.run {
                currentIndex++
                answers.add(questionStage.lastAnswerCorrect)

                storiesView?.markAnswer(questionStage.lastAnswerCorrect)

            }

            questionStage.cancelAndAdvance(timer, quizContext)
        }
    }

    private fun matchesCorrect(quizContext: QuizContext, index: Int) =
            correctIndex(quizContext) == index

    /**
     * The index is read from the question at the current, not yet incremented, currentIndex.
     */
    private fun correctIndex(quizContext: QuizContext) =
            quizContext.songQueue[quizContext.currentIndex].first.correctIndex

    /**
     * Set by the click listener and then read back by it to fill answers and the stories view.
     */
    private var lastAnswerCorrect = false

    override fun pause() {}

    private fun showCorrect(button: Button, animation: Animation) {

        button.run {

            background = ContextCompat.getDrawable(quizContext.context, R.drawable.correct_bordered_card)
            setTextColor(ContextCompat.getColor(quizContext.context, android.R.color.white))

            startAnimation(animation)

        }

    }

    override fun start() {

        val songManager = quizContext.songManager
        songManager.playCurrent()

        // A category of "1" for this question picks the singer labels; any other value picks the
        // song labels.
        val list = if(songManager.categories[quizContext.currentIndex]=="1") songManager.singerLabels else songManager.songLabels

        // nextInt throws if the chosen label list is empty.
        val messageIndex = Random().nextInt(list.size)

        quizContext.scoreView!!.animateText(list[messageIndex])

        // A LongRef lets onTick and every click listener share one mutable value; it stays 0 until
        // the first tick, which would score as zero seconds.
        val remaining = Ref.LongRef()
        remaining.element = 0

        val timer = object: CountDownTimer(30000, 1000){

            // On timeout the question counts as wrong: the progress bar is marked, then the answer
            // is recorded and the index advanced, just as a click would do.
            override fun onFinish() {
                val index = quizContext.currentIndex
                quizContext.storiesView?.getProgressBar(index)?.markAnswer(false)
                quizContext.run {
                    currentIndex++
                    answers.add(false)
                }

                cancelAndAdvance(this, quizContext)

            }

            override fun onTick(millisUntilFinished: Long) {
                quizContext.titleView?.animateText((millisUntilFinished / 1000).toString())
                remaining.element = millisUntilFinished
            }

        }
        timer.start()
        // The stories view is started only on the first question; later questions rely on the
        // resume done by IntroStage.
        if (quizContext.currentIndex == 0) quizContext.storiesView?.start()

        quizContext.container?.children?.forEach({
            with(it as Button){

                // Each button's tag is a string index into choices, for example "2" gives choice
                // 2, and the same number is compared with correctIndex.
                val index = (it.tag as String).toInt()

                setOnClickListener(AnswerClickListener(index, this@QuestionStage, remaining, songManager, timer))

                // This guard skips the lookup when currentIndex equals the queue size, which would
                // otherwise be out of bounds.
                if(quizContext.currentIndex!=quizContext.songQueue.size)
                    text = quizContext.songQueue[quizContext.currentIndex].first.choices[index].value
            }
        })

    }
}
