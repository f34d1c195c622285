/*
 * Checks what each row of HomeActivity's settings list does: saving a song request to the Firebase
 * database, opening the store or its web page, sharing, e-mail, and changing the language. It also
 * checks how FirebaseNotificationService handles incoming messages and new tokens. Before each
 * test the database is cleared and a user is signed in anonymously, so uid is known. The helpers
 * open the home screen on its settings tab and tap a row by index, each followed by a 100 ms
 * looper step so posted work runs before the asserts.
 */
package com.calvinex.musicquiz

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.calvinex.musicquiz.ui.activity.HomeActivity
import com.calvinex.musicquiz.ui.service.FirebaseNotificationService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The settings tab of HomeActivity and the push notification service. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The app's store web page, expected both as the rate fallback and at the end of the shared
     * text.
     */
    private val web = "https://play.google.com/store/apps/details?id=com.calvinex.musicquiz"
    /**
     * Set in cleanDatabaseAndSignIn once sign-in has run.
     */
    private lateinit var uid: String

    @Before
    fun cleanDatabaseAndSignIn() {
        FirebaseDatabase.getInstance().getReference("").setValue(null)
        FirebaseAuth.getInstance().signInAnonymously()
        // One step lets the anonymous sign-in complete before currentUser is read.
        idle()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
    }

    /**
     * A single 100 ms step of the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun read(path: String) = readDb(path) { idle() }

    /**
     * Gathers every TextView's text under view depth-first in child order, whether shown or not,
     * so the expected lists follow the layout order.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** HomeActivity with its settings tab tapped. */
    private fun settingsTab(): ActivityController<HomeActivity> {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        // Tapping the settings item of the bottom bar switches to the settings list.
        controller.get().findViewById<View>(R.id.settingsFragment)!!.performClick()
        idle()
        return controller
    }

    private fun tapRow(home: HomeActivity, index: Int) {
        // index counts rows, not texts: 0 is Rate, 1 Share, 2 E-mail, 3 Request and 4 Language,
        // each row giving texts a title and a subtitle.
        home.findViewById<RecyclerView>(R.id.setting_recycler_view)!!.getChildAt(index).performClick()
        idle()
    }

    @Test
    fun songRequestIsSavedAndConfirmed() {
        val home = settingsTab().get()
        val list = home.findViewById<RecyclerView>(R.id.setting_recycler_view)!!
        assertEquals(listOf("Rate us", "Rate the app in the store", "Share", "Share the app with your friends",
            "E-mail", "Write to the developer", "Request", "Request a singer or a song",
            "Language", "Change the language of the app"), texts(list))
        tapRow(home, 3)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mRequestEditText)!!.setText("Tarkan - Kuzu Kuzu")
        dialog.findViewById<View>(R.id.send_button)!!.performClick()
        idle()
        // Sending closes the dialog.
        assertTrue(!dialog.isShowing)
        @Suppress("UNCHECKED_CAST")
        val requests = read("istekSarkilar") as Map<String, Map<String, Any?>>
        assertEquals(1, requests.size)
        val request = requests.values.first()
        assertEquals("Tarkan - Kuzu Kuzu", request["istek"])
        assertEquals(uid, request["user"])
        // time is in seconds since the epoch and must fall within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - request["time"] as Long) < 60)
        // The request_sent confirmation appears among the window's texts.
        assertTrue(texts(home.window.decorView).contains(app.getString(R.string.request_sent)))
    }

    @Test
    fun rateOpensTheStoreAppOrElseTheWebPage() {
        // With checkActivities on, an intent that no activity resolves cannot be started, so each
        // tap reaches only a target registered so far.
        shadowOf(app).checkActivities(true)
        val home = settingsTab().get()
        fun handle(uri: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Main" } })
        // At first only the web page resolves, so Rate falls back to it.
        handle(web)
        tapRow(home, 0)
        assertEquals(web, shadowOf(app).nextStartedActivity.dataString)
        // Once the market link resolves too, Rate prefers it over the web page.
        handle("market://details?id=com.calvinex.musicquiz")
        tapRow(home, 0)
        assertEquals("market://details?id=com.calvinex.musicquiz", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun shareSendsTheTextAndMailTheDeviceInfo() {
        val home = settingsTab().get()
        tapRow(home, 1)
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text is the beat_me string, a newline and the store web page.
        assertEquals(app.getString(R.string.beat_me) + "\n" + web, share.getStringExtra(Intent.EXTRA_TEXT))
        tapRow(home, 2)
        val mail = shadowOf(app).nextStartedActivity
        // message/rfc822 is the MIME type used for e-mail, and the body ends with a line giving
        // the user's uid.
        assertEquals("message/rfc822", mail.type)
        assertEquals(listOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("User Id: $uid"))
    }

    @Test
    fun languageChoiceIsSavedAndTheScreenShowsIt() {
        // English is saved first so the dialog's checked item and the saved values start from a
        // known state.
        prefs.edit().putString("default_locale", "en").putInt("language_index", 0).commit()
        val controller = settingsTab()
        tapRow(controller.get(), 4)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("English", "Türkçe"), shadowOf(dialog).items.map { it.toString() })
        assertEquals(0, dialog.listView.checkedItemPosition)
        // Picking the second item saves both the locale code and its index.
        shadowOf(dialog).clickOnItem(1)
        idle()
        assertEquals("tr", prefs.getString("default_locale", ""))
        assertEquals(1, prefs.getInt("language_index", -1))
        // The bottom bar's labels now come from the chosen language's resources.
        assertTrue(texts(controller.get().findViewById<View>(R.id.bottom_nav)!!).contains("Ayarlar"))
    }

    /**
     * Each call builds and creates a fresh service, so no state carries from one message to the
     * next.
     */
    private fun service() = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()

    @Test
    fun pushWithANotificationIsPostedAndOpensHomeButDataOnlyShowsNothing() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A message with no notification part posts nothing.
        service().onMessageReceived(RemoteMessage.Builder("app").build())
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        service().onMessageReceived(RemoteMessage.Builder("app").setNotification("New week", "Play now").build())
        val notification = shadowOf(manager).allNotifications.single()
        // The notification goes on the game_alerts channel, and its content intent opens
        // HomeActivity.
        assertEquals("game_alerts", notification.channelId)
        assertEquals("New week", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Play now", notification.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun newTokenIsSavedOnceTheUserIsKnown() {
        // Before a uid is stored in prefs the token is neither kept in prefs nor written.
        service().onNewToken("token-1")
        idle()
        assertNull(prefs.getString("token", null))
        // Once the uid is in prefs, the next token is saved both under the user's profile in the
        // database and in prefs.
        prefs.edit().putString("uid", uid).commit()
        service().onNewToken("token-2")
        idle()
        assertEquals("token-2", read("userProfile/$uid/token"))
        assertEquals("token-2", prefs.getString("token", null))
    }
}
