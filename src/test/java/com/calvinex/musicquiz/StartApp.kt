package com.calvinex.musicquiz

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvinex.musicquiz.ui.activity.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start (`mvn -B test -Pstart`): Robolectric plays the phone. It launches SplashActivity and
 * runs the main looper so that the app moves on by itself; for each screen reached it prints the
 * activity's name and the texts on screen and saves a PNG of the window under target/screenshots.
 * The start profile gives the database stand-in the sample tree in stubs/sample-db.json.
 * With -Dstart.registered=true the phone holds a registered user, who goes on to the home screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The host's part: the manifest's provider that Robolectric does not create by itself, and
        // every media source plays as a 30 s clip.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The 0 is the preparation delay, so prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("start.registered") == "true") {
            // commit writes synchronously, before the splash below is built.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("user_registered", true).commit()
        }
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // At most five screens are shown; a run also ends early when a screen starts nothing
        // within 10 s.
        for (screen in 1..5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            show(screen, activity)
            var next = shadowOf(app).nextStartedActivity
            var waited = 0
            // This is looper time, not wall time: up to 10 s in 100 ms steps, so delayed starts
            // are reached quickly.
            while (next == null && waited < 10_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                waited += 100
                next = shadowOf(app).nextStartedActivity
            }
            if (next == null) return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            // Built from the started intent so the next screen gets its action and extras.
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun show(screen: Int, activity: Activity) {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // Hidden views and all their children are left out.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        val decor = activity.window.decorView
        walk(decor)
        // createBitmap throws for a width or height of 0, as before layout.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Screen 2 showing HomeActivity gives 2-HomeActivity.png.
        val png = File(System.getProperty("screenshot.dir", "target"), "$screen-${activity.javaClass.simpleName}.png")
        png.parentFile.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[$screen] ${activity.javaClass.name}: ${texts.joinToString(" | ")} -> $png")
    }
}
