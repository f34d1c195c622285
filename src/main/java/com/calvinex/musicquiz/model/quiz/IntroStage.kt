/*
 * Runs the stage before a question: it disables the answer buttons, and after a two-second
 * countdown it releases the current song, skips it and prepares the next player. The quiz advances
 * only once both the two-second intro timer has finished and the player has reported ready,
 * whichever happens last. It then shows a five-second countdown while the stories view is paused.
 * pause restores the title and the button styling for the question that follows.
 */
package com.calvinex.musicquiz.model.quiz

import android.media.MediaPlayer
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.widget.Button
import androidx.core.view.children
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.PlayerCallback
import com.calvinex.musicquiz.ui.callback.CountdownCallback
import com.calvinex.musicquiz.ui.helper.startCountdown

class IntroStage(val quizContext: QuizContext): QuizState, PlayerCallback{

    // The quiz only moves on once this delay has passed and the player is prepared
    private val introTimer = object: CountDownTimer(2000, 1000){
        override fun onFinish() {
            // This flag is recorded so that a player that becomes ready later can still trigger
            // the advance.
            pendingStart = true
            if(mediaPrepared){
                quizContext.advanceState(false)
                showCountdown()
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    private fun showCountdown(){
        quizContext.storiesView?.pause()
        startCountdown(5000, object: CountdownCallback {
            override fun onFinished() {
                quizContext.storiesView?.resume()
            }
        })
    }

    private var mediaPrepared = false
    private var pendingStart = false

    /**
     * This covers a player that finishes preparing after the intro timer; if the player is ready
     * first, onFinish does the advancing instead.
     */
    override fun onPlayerReady(mediaPlayer: MediaPlayer) {
        mediaPrepared = true
        if(pendingStart) {
            quizContext.advanceState(false)
            showCountdown()
        }
    }

    override fun pause() {
        // This resets the title to the 30 that the question timer counts down from. It also undoes
        // the correct or wrong colours left on the buttons by the last answer.
        quizContext.titleView!!.animateText("30")
        quizContext.container?.children?.forEach {
            with(it as Button){
                background = ContextCompat.getDrawable(quizContext.context, R.drawable.shadowed_button)
                setTextColor(ContextCompat.getColor(quizContext.context, R.color.colorRegularDark))
            }

        }
        quizContext.setButtonsEnabled(true)
    }

    fun setPendingStart(pending: Boolean) {
        pendingStart = pending
    }

    fun isMediaPrepared(): Boolean {
        return mediaPrepared
    }

    override fun start() {
        startCountdown(2000, object : CountdownCallback {
            override fun onFinished() {
                quizContext.songManager.run {
                    releaseCurrent()
                    skipCurrent()
                    prepareCurrentPlayer()
                }
            }
        })
        // The callback is registered before prepareCurrentPlayer runs inside the countdown
        // callback, so the ready notification cannot arrive unheard.
        quizContext.songManager.setPlayerCallback(this)

        // The buttons stay disabled until pause re-enables them.
        quizContext.setButtonsEnabled(false)

        introTimer.start()

    }
}
