/*
 * Robolectric tests that launch the splash and the onboarding showcase, then judge them by what
 * they leave behind: the next started activity, the default shared preferences, fields of
 * QuizConfig's companion and values in the Firebase database. Each test starts from an emptied
 * database that holds one fixed server time at time/id. The splash works out the week and month
 * from that time. Looper time is moved forward by hand through idle, so delayed steps can be
 * checked just before and just after they are due. After each test the remote-config property and
 * two QuizConfig fields are reset.
 */
package com.calvinex.musicquiz

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.ui.activity.HomeActivity
import com.calvinex.musicquiz.ui.activity.SplashActivity
import com.calvinex.musicquiz.ui.showcase.ShowcaseActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Start and splash, what every screen does (BaseActivity), and the onboarding showcase. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun cleanDatabase() {
        // Writing null at the root reference deletes everything earlier tests wrote there, such as
        // profiles and tokens.
        FirebaseDatabase.getInstance().getReference("").setValue(null)
        // The splash derives the week and month from this server time; the first test expects week
        // 11 and month 3 from it.
        FirebaseDatabase.getInstance().getReference("time/id").setValue("2024-03-13T10:00:00.000Z")
        // Runs whatever these writes queued on the main looper before the test body starts.
        idle(0)
    }

    @After
    fun noRemoteConfig() {
        System.clearProperty("firebase.remoteconfig.json")
        // QuizConfig's companion fields live as long as the class, not the test, so the values a
        // remote-config test set are put back here; otherwise later tests would see them.
        QuizConfig.lastCode = ""
        QuizConfig.lowScoreLimit = "4000"
    }

    /**
     * idleFor advances the main looper's clock by ms and runs every task due by then; idle(0) runs
     * only what is already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun read(path: String) = readDb(path) { idle(0) }

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Collects, depth first, the text of every TextView under view, so the error text can be found
     * anywhere in the window; other leaf views add nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun newUserReadsTheWeekAndReachesTheShowcaseAfterThreeSeconds() {
        val splash = splash()
        idle(0)
        // 2024-03-13 is in ISO week 11, month 3.
        assertEquals("11", QuizConfig.week)
        assertEquals("3", QuizConfig.month)
        // The hand-off is due between 2900 and 3100 ms: at 2900 ms nothing has started, and 200 ms
        // more (3100 ms in all) passes the due time.
        idle(2900)
        assertNull(nextStarted())
        idle(200)
        assertEquals(ShowcaseActivity::class.java.name, nextStarted())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun bonusPointsAreZeroedOnlyWhenTheWeekChanges() {
        // The stored week 10 differs from the week 11 derived from time/id, so the splash zeroes
        // the bonus and stores 11. The second launch finds 11 already stored and keeps the 30
        // written before it.
        prefs.edit().putString("week", "10").putInt("bonus_points_collected", 30).commit()
        splash()
        idle(0)
        assertEquals("11", prefs.getString("week", ""))
        assertEquals(0, prefs.getInt("bonus_points_collected", -1))
        prefs.edit().putInt("bonus_points_collected", 30).commit()
        splash()
        idle(0)
        assertEquals(30, prefs.getInt("bonus_points_collected", -1))
    }

    @Test
    fun registeredUserIsSignedInReachesHomeAndHisTokenIsWritten() {
        prefs.edit().putBoolean("user_registered", true).commit()
        splash()
        idle(0)
        val uid = prefs.getString("uid", null)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, uid)
        assertNull(read("userProfile/$uid/token"))
        idle(3000)
        assertEquals(HomeActivity::class.java.name, nextStarted())
        // Once the uid is saved, the next start writes the push token.
        splash()
        idle(0)
        // This check is paired with the non-null check below, because two nulls would also be
        // equal.
        assertEquals(prefs.getString("token", null), read("userProfile/$uid/token"))
        assertNotNull(prefs.getString("token", null))
    }

    @Test
    fun registeredUserWhoseSignInFailsReachesTheShowcase() {
        prefs.edit().putBoolean("user_registered", true).commit()
        // The next sign-in fails, so even a registered user is sent to the showcase rather than
        // home.
        FirebaseAuth.failNextSignIn(Exception("offline"))
        splash()
        idle(3000)
        assertEquals(ShowcaseActivity::class.java.name, nextStarted())
    }

    @Test
    fun savedLanguageSetsTheScreensResources() {
        // A saved tr locale makes the splash resolve R.string.error from the Turkish resources.
        prefs.edit().putString("default_locale", "tr").commit()
        assertEquals("Hata", splash().getString(R.string.error))
    }

    @Test
    fun onlineTheRemoteConfigIsFetchedIntoQuizConfig() {
        val file = File.createTempFile("remote", ".json")
        // remote_url lands in QuizConfig.lastCode and low_score_threshold in lowScoreLimit.
        // highScoreLimit, which the file leaves out, is expected at 11000.
        file.writeText("""{"remote_url": "https://cdn.example", "low_score_threshold": "3000"}""")
        System.setProperty("firebase.remoteconfig.json", file.path)
        splash()
        idle(0)
        assertEquals("https://cdn.example", QuizConfig.lastCode)
        assertEquals("3000", QuizConfig.lowScoreLimit)
        assertEquals("11000", QuizConfig.highScoreLimit)
    }

    @Test
    fun errorBarShowsOfflineAndWhenTheFetchFails() {
        val error = app.getString(R.string.error)
        // A remote-config path that does not exist makes the fetch fail, which shows the error
        // text.
        System.setProperty("firebase.remoteconfig.json", "/nonexistent/remote.json")
        val failed = splash()
        idle(0)
        assertTrue(texts(failed.window.decorView).contains(error))
        System.clearProperty("firebase.remoteconfig.json")
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the error is already shown when setup returns, before any idle.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = splash()
        assertTrue(texts(offline.window.decorView).contains(error))
    }

    private fun showcase() = Robolectric.buildActivity(ShowcaseActivity::class.java).setup().get().also { idle(0) }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        // Lets the work a click queues within the next 1500 ms run, such as a page change.
        idle(1500)
    }

    @Test
    fun onboardingRegistersTheNamedUserAndOpensHome() {
        val showcase = showcase()
        val pager = showcase.findViewById<ViewPager>(R.id.viewPager)!!
        val name = showcase.findViewById<EditText>(R.id.mNameEditText)!!
        val gallery = showcase.findViewById<View>(R.id.mPickFromGalleryButton)!!
        // The pager has four pages: index 1 holds the name field and index 2 the gallery button,
        // as the visibility checks below show.
        assertEquals(4, pager.adapter!!.count)
        val lottie = pager.getChildAt(0).findViewById<LottieAnimationView>(R.id.animationView)!!
        // Lottie loads its composition off the main thread. This waits up to 400 rounds of 50 ms
        // of real time, idling each round so the loaded result is delivered.
        for (i in 0 until 400) if (lottie.composition == null) { Thread.sleep(50); idle(0) }
        assertNotNull(lottie.composition)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(name.visibility, gallery.visibility))
        tap(showcase, R.id.nextButton)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(name.visibility, gallery.visibility))
        tap(showcase, R.id.nextButton)
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(name.visibility, gallery.visibility))
        // Skip from the gallery page returns to the name page, index 1.
        tap(showcase, R.id.skipButton)
        assertEquals(1, pager.currentItem)
        tap(showcase, R.id.nextButton)
        tap(showcase, R.id.nextButton)
        assertEquals(3, pager.currentItem)
        // Done with no name: back to the name page.
        tap(showcase, R.id.nextButton)
        assertEquals(1, pager.currentItem)
        assertEquals(app.getString(R.string.type_your_name), ShadowToast.getTextOfLatestToast())
        name.setText("Ada")
        tap(showcase, R.id.nextButton)
        assertEquals(HomeActivity::class.java.name, nextStarted())
        assertTrue(showcase.isFinishing)
        assertTrue(prefs.getBoolean("user_registered", false))
        assertEquals("Ada", prefs.getString("user_name", ""))
        // No photo was picked, so no bonus is recorded; compare the 50 points after a photo in the
        // next test.
        assertEquals(0, prefs.getInt("bonus_points_collected", 0))
        val uid = prefs.getString("uid", null)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, uid)
        assertEquals("Ada", read("userProfile/$uid/name"))
    }

    @Test
    fun pickedPhotoIsShownUploadedTwiceAndEarnsTheBonus() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val photo = Uri.parse("content://com.example.gallery/photo/1")
        // An opaque 200×200 PNG whose colour varies across the image. Full alpha everywhere means
        // a transparent corner later can only come from the round cut.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(IntArray(200 * 200) { Color.rgb(it % 200, it / 200, 90) }, 200, 200, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { png.inputStream() }
        val showcase = showcase()
        val portrait = showcase.findViewById<ImageView>(R.id.mPortraitImageView)!!
        assertNull(portrait.drawable)
        tap(showcase, R.id.nextButton)
        tap(showcase, R.id.nextButton)
        tap(showcase, R.id.mPickFromGalleryButton)
        // No permission yet: it is asked for, and the picker opens once it is granted.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(showcase).lastRequestedPermission.requestedPermissions[0])
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(showcase).nextStartedActivityForResult.intent.action)
        // Granting in the shadow first means any permission check made during the callback sees
        // the grant.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        showcase.onRequestPermissionsResult(2, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val picker = shadowOf(showcase).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(showcase).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Waits up to 400 rounds, each of 50 ms real time and 100 ms looper time, for
        // user_hq_image to be stored.
        for (i in 0 until 400) {
            if (prefs.contains("user_hq_image")) break
            Thread.sleep(50)
            idle(100)
        }
        val small = File(Uri.parse(prefs.getString("user_image_url", null)).path!!)
        val large = File(Uri.parse(prefs.getString("user_hq_image", null)).path!!)
        // There are two uploads: a small image under images/users/ and a high-quality one under
        // high_quality_images/users/. The small file is non-empty and shorter than the large one.
        assertTrue(small.path.contains("images/users/") && large.path.contains("high_quality_images/users/"))
        assertTrue(small.length() in 1 until large.length())
        // The photo from the gallery app is copied to a local file.
        assertTrue(File(Uri.parse(prefs.getString("user_image_uri", null)).path!!).readBytes().contentEquals(png))
        // Shown round: the corners of the square photo are cut away.
        val shown = (portrait.drawable as BitmapDrawable).bitmap
        // Pixel (0,0) lies outside the circle and is transparent; the centre lies inside it and
        // stays opaque.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)))
        assertEquals(255, Color.alpha(shown.getPixel(shown.width / 2, shown.height / 2)))
        // From the gallery page, next reaches the last page. With a name set, next then finishes,
        // and the picked photo earns 50 bonus points.
        tap(showcase, R.id.nextButton)
        showcase.findViewById<EditText>(R.id.mNameEditText)!!.setText("Ada")
        tap(showcase, R.id.nextButton)
        assertEquals(50, prefs.getInt("bonus_points_collected", 0))
    }
}
