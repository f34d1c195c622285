/*
 * Groups standalone helpers and extension functions for the UI: remote config cache timing,
 * copying content URIs to local temp files, sorting categories by a stored order, number
 * formatting and animation, countdowns, hiding the keyboard, answer sounds, image loading, device
 * info text, an error banner and a connectivity check. The functions keep no state of their own.
 * resolveMediaUri is the only chain: it goes through copyStreamToFile into createTempImageFile.
 * Category order comes from default shared preferences and art paths from QuizConfig.lastCode.
 */
package com.calvinex.musicquiz.ui.helper

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.andrognito.flashbar.Flashbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.Category
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.ui.callback.CountdownCallback
import com.calvinex.musicquiz.ui.showcase.FixedSpeedScroller
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.NumberFormat
import java.util.Locale
import java.util.Random
import java.util.UUID

fun FirebaseRemoteConfig.getCacheExpiration(): Long {
    // Returns zero when developer mode is on in the config settings, otherwise 43200, which
    // counted as seconds is twelve hours.
    return if (info.configSettings.isDeveloperModeEnabled) {
        0
    } else {
        43200
    }
}

fun Context.resolveMediaUri(uri: Uri): Uri {
    var inputStream: InputStream? = null
    // A null authority or the "media" authority returns the URI unchanged. Any other authority has
    // its content copied into a local temp file and a file URI is returned.
    if (uri.authority == null || uri.authority == "media") {
        return uri
    } else {
        // On FileNotFoundException or IOException the catch blocks do nothing, and control falls
        // through to return the original URI.
        try {
            //Get the input stream from the content provider
            inputStream = contentResolver.openInputStream(uri)

            //Create a temp file to copy it to
            val copyFile = copyStreamToFile(this, inputStream)
            return Uri.parse("file:///" + copyFile!!.path)
        } catch (e: FileNotFoundException) {
            // Fall back to the original uri
        } catch (e: IOException) {
            // Fall back to the original uri
        } finally {
            // The stream is closed whether the copy succeeded or failed. A failure while closing
            // is only printed.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    return uri
}

/**
 * Builds a new Random on each call. An empty list makes nextInt(0) throw IllegalArgumentException.
 */
fun <T> randomElement(list: List<T>) = list[Random().nextInt(list.size)]

fun Context.buildRateMenuItems(): List<Pair<String, String>> {
    // Each pair holds a title string first and a description string second, in fixed menu order.
    return listOf(
            getString(R.string.rate_us) to getString(R.string.rate),
            getString(R.string.share) to getString(R.string.share_with_friends),
            getString(R.string.e_mail) to getString(R.string.contact_with_developer),
            getString(R.string.request) to getString(R.string.request_singer_song),
            getString(R.string.change_language) to getString(R.string.change_language_desc)
    )
}

fun List<Category>.sortCategoriesByOrder(context: Context): List<Category> {
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    // Highest stored order comes first
    return sortedWith(compareByDescending({ sharedPreferences.getInt("order_${it.id}", 0) }))
}

fun formatNumber(number: Number): String {
    // Uses the device's default locale, so 1234567 becomes "1,234,567" in US English.
    return NumberFormat.getNumberInstance(Locale.getDefault()).format(number)
}

fun animateIntValue(startValue: Int, endValue: Int, duration: Int = 2000, listener: ValueAnimator.AnimatorUpdateListener? = null) {
    // Duration is in milliseconds. The animator is not returned, so the caller cannot cancel it
    // and only sees values through the listener.
    ValueAnimator.ofInt(startValue, endValue).apply {
        setDuration(duration.toLong())
        listener?.let { addUpdateListener(it) }
        start()
    }
}

fun startCountdown(duration: Long, callback: CountdownCallback?) {
    // Ticks every 1000 ms but onTick does nothing, so only completion matters. With a null
    // callback the timer runs to its end with no effect.
    object : CountDownTimer(duration, 1000) {
        override fun onFinish() {
            callback?.onFinished()
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }.start()
}

fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        view = View(this)
    }
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun hideKeyboardForView(context: Context, view: View) {
    val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun playAnswerSound(context: Context, isCorrect: Boolean = true) {
    // A false isCorrect picks game_sound_wrong. Any other value picks sound_correct.
    val music = context.resources.openRawResourceFd(if (!isCorrect) R.raw.game_sound_wrong else R.raw.sound_correct)
    MediaPlayer().apply {
        setDataSource(music.fileDescriptor, music.startOffset, music.length)
        // The player holds its own copy of the descriptor once the data source is set.
        music.close()
        // prepare() is synchronous, so the resource is decoded on the calling thread before
        // start().
        prepare()
        isLooping = false
        // The player frees itself when playback completes.
        start()
        setOnCompletionListener { it.release() }
    }
}

fun ViewPager.setScrollSpeed(context: Context, duration: Int) {
    // Replaces the private scroller of ViewPager through reflection
    val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")!!
    scrollerField.isAccessible = true
    scrollerField.set(this, FixedSpeedScroller(context, duration))
}

fun ImageView.showDefaultAvatar() {
    setImageResource(R.drawable.ic_person_36dp)
}

fun ImageView.loadImageFromUri(uri: Uri) {
    // The placeholder shows until Picasso delivers the circle-transformed image.
    Picasso.get().load(uri).transform(CircleTransformation()).placeholder(R.drawable.ic_person_black_64dp).into(this)
}

fun ImageView.loadArtImage(imagePath: String) {
    // A non-URL name such as "guitar" with lastCode "X" becomes "X/Art/guitar.png". A URL is
    // loaded as given.
    val loadPath = if (!imagePath.isUrl()) "${QuizConfig.lastCode}/Art/$imagePath.png" else imagePath
    Picasso.get().load(loadPath).into(this)
}

fun String.isUrl(): Boolean {
    // Any string starting with "http" counts, so "https" URLs do too.
    return startsWith("http")
}

fun Context.buildDeviceInfo(): String {
    val brand = Build.MANUFACTURER
    val model = Build.MODEL
    val version = Build.VERSION.RELEASE
    // With no signed-in user the uid is null, and the text shows "null".
    val userId = FirebaseAuth.getInstance().currentUser?.uid

    return "Brand: $brand\nModel: $model\nOS: $version\nVersion: 1.1.1\nUser Id: $userId"
}

/*
* Show error flash message by using Flashbar lib.
* */
fun Activity.showErrorFlashbar() {
    // Shows a bottom banner for 2000 ms with a fixed error title and an internet-problem message.
    // It can be swiped away.
    Flashbar.Builder(this)
            .gravity(Flashbar.Gravity.BOTTOM)
            .duration(2000)
            .title(getString(R.string.error))
            .message(getString(R.string.internet_problem))
            .enableSwipeToDismiss()
            .backgroundDrawable(R.drawable.transition_seven)
            .titleTypeface(ResourcesCompat.getFont(this, R.font.montserrat_bold)!!)
            .messageTypeface(ResourcesCompat.getFont(this, R.font.montserrat)!!)
            .build()
            .show()
}

fun Context.isNetworkAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    // True only when there is an active network that is connected or connecting. No active network
    // gives false.
    return activeNetwork?.isConnectedOrConnecting == true
}

@Throws(IOException::class)
private fun copyStreamToFile(context: Context, inputStream: InputStream?): File? {
    // A null stream returns null and creates no file.
    inputStream?.let {
        // Read data from stream and write it to the file
        val buffer = ByteArray(8 * 1024)
        val file = createTempImageFile(context)
        val outputStream = FileOutputStream(file)
        var bytesRead: Int
        // The file is closed on every path, also when a read or write fails midway.
        try {
            // Copies in 8 KiB chunks until read returns -1 at end of stream. Each write covers
            // only the bytes actually read.
            while (true) {
                bytesRead = it.read(buffer)
                if (bytesRead == -1) break
                outputStream.write(buffer, 0, bytesRead)
            }
            outputStream.flush()
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }
    return null
}

private fun createTempImageFile(context: Context): File {
    // The UUID keeps each name unique. The uid part reads "null" when no user is signed in.
    val filename = "${UUID.randomUUID()}_${FirebaseAuth.getInstance().currentUser?.uid}.jpg"
    return File(context.externalCacheDir, filename)
}
