/*
 * Exercises the leaderboard, profile detail, likes and ProfileActivity editing under Robolectric.
 * Firebase is signed in anonymously and QuizConfig.week is fixed to "12", so the weekly board
 * reads WeeklyAllGlobal/12. Tests seed paths with put, start HomeActivity and move between screens
 * with tap, which clicks and then runs the main looper; read goes through readDb to check what a
 * screen wrote. The view-lookup extensions fail through !! as soon as a view is missing.
 * openOwnProfile stores the signed-in uid in preferences, writes the likers, and then opens the
 * own-profile tab.
 */
package com.calvinex.musicquiz

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.ui.activity.HomeActivity
import com.calvinex.musicquiz.ui.activity.ProfileActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayOutputStream
import java.io.File

/** Weekly leaderboard, profiles and likes, the own profile, who liked me and profile editing. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Default preferences, which the tests read and write under the keys uid, user_name,
     * liked_<id> and the picture URIs.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * out Activity lets HomeActivity and ProfileActivity controllers share one list for tearDown.
     */
    private val started = ArrayList<ActivityController<out Activity>>()
    /**
     * The anonymous user's id, used as the own profile's key and as the liker's id.
     */
    private lateinit var uid: String
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        // Every media source reports a 1,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Clears the whole database; the idle at the end of setUp lets the clear and the sign-in
        // be processed before any test writes.
        FirebaseDatabase.getInstance().getReference("").setValue(null)
        FirebaseAuth.getInstance().signInAnonymously()
        // The uid is read right after signInAnonymously without waiting; !! fails setUp if no user
        // is set at that point.
        uid = FirebaseAuth.getInstance().uid!!
        // Pins the week, so screens read WeeklyAllGlobal/12 and data under 11 is left out.
        QuizConfig.week = "12"
        idle()
    }

    // Unregisters the screens' bus subscribers, which outlive a test otherwise.
    @After
    fun tearDown() = started.forEach { it.pause().stop().destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun put(path: String, value: Any?) = FirebaseDatabase.getInstance().getReference(path).setValue(value)

    /**
     * Reads the value once, running the looper until its callback has fired.
     */
    private fun read(path: String) = readDb(path) { idle() }

    /**
     * The optional intent lets ProfileActivity start with the request that HomeActivity sent.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get().also { idle() }

    private fun tap(view: View) { view.performClick(); idle() }

    /**
     * Looks the id up in home, so home must already be started.
     */
    private fun tap(id: Int) = tap(home.at<View>(id))

    private fun <T : View> Activity.at(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> View.at(id: Int): T = findViewById<T>(id)!!

    /**
     * The index counts laid-out children only, so row(69) needs all 70 rows attached.
     */
    private fun RecyclerView.row(index: Int): View = getChildAt(index)!!

    private fun text(root: View, id: Int) = root.at<TextView>(id).text.toString()

    private fun destination() = Navigation.findNavController(home, R.id.nav_host_fragment).currentDestination!!.id

    private fun list(id: Int) = home.at<RecyclerView>(id)

    /**
     * likers maps a user id to a display name. lc is set to their count, each id is written under
     * likes as true, and each liker gets a profile with a name and an empty Pic.
     */
    private fun openOwnProfile(likers: Map<String, String>) {
        prefs.edit().putString("uid", uid).putString("user_name", "Deniz").commit()
        put("userProfile/$uid", mapOf("User" to mapOf("lc" to likers.size), "likes" to likers.mapValues { true }))
        likers.forEach { (id, name) -> put("userProfile/$id", mapOf("name" to name, "User" to mapOf("Pic" to ""))) }
        home = start(HomeActivity::class.java)
        // Uses home, so it must come after start.
        tap(R.id.own_profile)
    }

    @Test
    fun weeklyBoardShowsTheBestSeventyLeaderFirstAndOpensAProfile() {
        // 71 users scoring 10 to 710 with blank pictures; the board is expected to stop at 70
        // rows, so User 1, the lowest, is left off.
        for (i in 1..71) put("LeaderBoard/WeeklyAllGlobal/12/u$i", mapOf("point" to i * 10, "userName" to "User $i", "category" to "Pop", "picture" to " "))
        // A higher score in week 11 must not appear, because only week 12 is read.
        put("LeaderBoard/WeeklyAllGlobal/11/old", mapOf("point" to 9999, "userName" to "Last week"))
        home = start(HomeActivity::class.java)
        tap(R.id.action_leaderboards)

        val board = list(R.id.leader_board_recycler_view)
        assertEquals(70, board.childCount)
        // Row 0 is the leader's header, with the week, name, points and category, not a numbered
        // row.
        val header = board.row(0)
        assertEquals(listOf("Week 12", "User 71", "710", "Pop"), listOf(R.id.leader_board_week_text_view,
            R.id.text_view_leader_name, R.id.text_view_point_leader_board, R.id.leader_board_category_text_view).map { text(header, it) })
        assertEquals(R.drawable.ic_person_black_64dp, shadowOf(header.at<ImageView>(R.id.image_view_leader).drawable).createdFromResId) // a blank picture
        val rows = listOf(board.row(1), board.row(69))
        // Row 1 is rank 2 (User 70, 700) and row 69 is rank 70 (User 2, 20), so the header counts
        // as rank 1.
        assertEquals(listOf("2 User 70 700", "70 User 2 20"), rows.map {
            "${text(it, R.id.mIndexTextView)} ${text(it, R.id.mProfileNameTextView)} ${text(it, R.id.mScoreTextView)}"
        })

        // Opening a profile from the board puts that user's name in the toolbar title.
        tap(rows[0])
        assertEquals(R.id.profileDetailFragment, destination())
        assertEquals("User 70", home.at<TextView>(R.id.toolbar_title).text)
    }

    @Test
    fun profileShowsStatsAndRecordsBestFirstNamedByTheCategoryList() {
        put("LeaderBoard/WeeklyAllGlobal/12/u7", mapOf("point" to 50, "userName" to "Ayla", "category" to "Rock"))
        // The assertions pair lc 3 with "3 likes", c 12 with the games text, p 45000 with "45,000"
        // and b 1500 with "1,500"; Records holds scores keyed by category id.
        put("userProfile/u7", mapOf("User" to mapOf("lc" to 3, "c" to 12, "p" to 45000, "b" to 1500), "Records" to mapOf("c1" to 500, "c2" to 900)))
        // The record names come from CategoryDetails/EN; c2 is of type 1 and is still named, so
        // both types are used.
        put("_Prod/CategoryDetails/EN", mapOf("c1" to mapOf("categoryType" to 0, "id" to "c1", "img" to "tarkan_art", "name" to "Tarkan"),
            "c2" to mapOf("categoryType" to 1, "id" to "c2", "img" to "sezen_art", "name" to "Sezen")))
        home = start(HomeActivity::class.java)
        Picasso.get().isLoggingEnabled = true
        // Drops earlier log lines so the Picasso check sees only the profile screen's requests.
        ShadowLog.clear()
        tap(R.id.action_leaderboards)
        tap(list(R.id.leader_board_recycler_view).row(0))

        val profile = list(R.id.profile_detail_recycler_view)
        val header = profile.row(0)
        assertEquals(listOf("Ayla", "3 likes", "12", "45,000", "1,500"), listOf(R.id.toolbar_title, R.id.like_count_text_view,
            R.id.game_played_text_view, R.id.total_points_text_view, R.id.bonus_points_text_view).map { text(header, it) })
        // Records are listed highest first: Sezen 900 before Tarkan 500.
        assertEquals(listOf("Sezen 900", "Tarkan 500"), (1..2).map {
            "${text(profile.row(it), R.id.singer_list_text_view)} ${text(profile.row(it), R.id.score_text_view)}"
        })
        val picassoLog = ShadowLog.getLogsForTag("Picasso").joinToString { it.msg }
        assertTrue(picassoLog, listOf("sezen_art", "tarkan_art").all { picassoLog.contains("${QuizConfig.lastCode}/Art/$it.png") })
        // Another user's profile hides the edit button.
        assertEquals(View.GONE, home.at<View>(R.id.edit_button).visibility)
    }

    @Test
    fun aLikeIsCountedAndTheLikedUserFindsTheLikerInWhoLikedMe() {
        put("LeaderBoard/WeeklyAllGlobal/12/u7", mapOf("point" to 50, "userName" to "Ayla"))
        // The liker's name, which the liked user later sees in the likers list.
        put("userProfile/$uid/name", "Deniz")
        home = start(HomeActivity::class.java)
        tap(R.id.action_leaderboards)
        tap(list(R.id.leader_board_recycler_view).row(0))
        val header = list(R.id.profile_detail_recycler_view).row(0)
        // With no likes stored, no like count shows.
        assertEquals(View.GONE, header.at<View>(R.id.like_count_text_view).visibility)

        val like = header.at<View>(R.id.likeButton)
        // A like writes true under u7's likes keyed by the liker's uid, stores liked_u7 locally
        // and disables the button.
        tap(like)
        assertEquals(true, read("userProfile/u7/likes/$uid"))
        assertTrue(prefs.getBoolean("liked_u7", false))
        assertFalse(like.isEnabled)
        tap(header.at<View>(R.id.back_button))
        assertEquals(R.id.action_leaderboards, destination())
        tap(list(R.id.leader_board_recycler_view).row(0))
        // Reopening the profile reads the count again, which is now 1.
        assertEquals("1 likes", text(list(R.id.profile_detail_recycler_view).row(0), R.id.like_count_text_view))

        // Ayla signs in on this device and opens her own profile.
        prefs.edit().putString("uid", "u7").putString("user_name", "Ayla").commit()
        // The own profile follows the uid preference, so switching it opens u7's profile on this
        // device.
        tap(R.id.own_profile)
        // On the own profile, tapping the like count opens the likers list.
        tap(R.id.like_count_text_view)
        assertEquals(R.id.likedUsersFragment, destination())
        val likers = list(R.id.liked_users_recycler_view)
        assertEquals(listOf("Deniz"), (0 until likers.childCount).map { text(likers.row(it), R.id.profile_liker_text_view) })
    }

    @Test
    fun profileWithoutStatsShowsDashesAndNoLikeButtonWhenLikedBefore() {
        put("LeaderBoard/WeeklyAllGlobal/12/u7", mapOf("point" to 50, "userName" to "Ayla"))
        // The local liked flag alone hides the like button, even though no like is stored in the
        // database.
        prefs.edit().putBoolean("liked_u7", true).commit()
        home = start(HomeActivity::class.java)
        tap(R.id.action_leaderboards)
        tap(list(R.id.leader_board_recycler_view).row(0))

        val header = list(R.id.profile_detail_recycler_view).row(0)
        // Stats missing from the profile show as dashes.
        assertEquals(listOf("-", "-", "-"), listOf(R.id.game_played_text_view, R.id.total_points_text_view,
            R.id.bonus_points_text_view).map { text(header, it) })
        assertEquals(View.GONE, header.at<View>(R.id.like_count_text_view).visibility)
        assertEquals(View.GONE, header.at<View>(R.id.likeButton).visibility)
    }

    @Test
    fun profileTabOpensTheOwnProfileWithItsEditButtonAndOtherTabsStillNavigate() {
        openOwnProfile(emptyMap())
        assertEquals(R.id.profileDetailFragment, destination())
        assertEquals("Deniz", home.at<TextView>(R.id.toolbar_title).text)
        // Only the own profile shows the edit button.
        assertEquals(View.VISIBLE, home.at<View>(R.id.edit_button).visibility)

        tap(R.id.action_leaderboards)
        assertEquals(R.id.action_leaderboards, destination())
    }

    @Test
    fun whoLikedMeListsTheLikersAndOpensTheirProfiles() {
        openOwnProfile(mapOf("a1" to "Ali", "b2" to "Banu"))
        tap(R.id.like_count_text_view)

        assertEquals("Who liked me", home.at<TextView>(R.id.toolbar_title).text)
        val likers = list(R.id.liked_users_recycler_view)
        // Both likers are listed, Ali before Banu; row 1 opens Banu's profile, which has no edit
        // button.
        assertEquals(listOf("Ali", "Banu"), (0 until likers.childCount).map { text(likers.row(it), R.id.profile_liker_text_view) })

        tap(likers.row(1))
        assertEquals("Banu", home.at<TextView>(R.id.toolbar_title).text)
        assertEquals(View.GONE, home.at<View>(R.id.edit_button).visibility)
        // Back steps one screen at a time: from Banu's profile to the likers list, then to the own
        // profile.
        tap(R.id.back_button)
        assertEquals(R.id.likedUsersFragment, destination())
        tap(R.id.back_button)
        assertEquals(R.id.profileDetailFragment, destination())
    }

    @Test
    fun profileEditedOrLeftBeforeItsReadReturns() {
        prefs.edit().putString("uid", uid).putString("user_name", "Deniz").commit()
        put("LeaderBoard/WeeklyAllGlobal/12/u7", mapOf("point" to 50, "userName" to "Ayla"))
        home = start(HomeActivity::class.java)
        // Clicks without idling, so the own profile's read is still pending when the edit starts.
        home.at<View>(R.id.own_profile).performClick()
        runUntilShown(home, R.id.edit_button)
        home.at<View>(R.id.edit_button).performClick()
        // Delivers an edit result with a new name before the profile read returns; the header row
        // must stay visible.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("user_name", "Deniz K"))
        idle()
        assertEquals(View.VISIBLE, list(R.id.profile_detail_recycler_view).row(0).visibility) // the read still shows the profile

        tap(R.id.action_leaderboards)
        // A second profile is opened and left with back while its read is still pending, and back
        // must land on the leaderboard.
        list(R.id.leader_board_recycler_view).row(0).performClick()
        runUntilShown(home, R.id.profile_detail_recycler_view)
        home.onBackPressed()
        idle()
        assertEquals(R.id.action_leaderboards, destination())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked photo
    fun editProfileSavesNameAndPictureAndTheProfileHeaderShowsThem() {
        openOwnProfile(emptyMap())
        tap(R.id.edit_button)
        val request = shadowOf(home).nextStartedActivityForResult
        // Starts ProfileActivity with the exact intent HomeActivity sent, as the system would.
        val edit = start(ProfileActivity::class.java, request.intent)
        val name = edit.at<EditText>(R.id.profile_edit_text)
        assertEquals("Deniz", name.text.toString())

        // An empty name is refused with a dialog, and the screen stays open.
        name.setText("")
        edit.at<View>(R.id.profile_save_button).performClick()
        assertEquals(app.getString(R.string.should_not_be_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(edit.isFinishing)

        edit.at<View>(R.id.change_text_view).performClick()
        // Changing the picture first asks for storage read permission; granting it and delivering
        // the result opens an ACTION_PICK picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(edit).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.onRequestPermissionsResult(shadowOf(edit).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val picker = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val photo = Uri.parse("content://com.example.gallery/photo/2")
        // An 8×8 PNG is served for the picked content URI, so the native graphics mode can decode
        // a real image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { png.toByteArray().inputStream() }
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))

        name.setText("Deniz K")
        edit.at<View>(R.id.profile_save_button).performClick()
        idle()
        // With a picture chosen, save returns RESULT_OK and puts the name in the result, in
        // preferences and under userProfile/<uid>/name.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val result = shadowOf(edit).resultIntent
        assertEquals("Deniz K", result.getStringExtra("user_name"))
        assertEquals("Deniz K", prefs.getString("user_name", null))
        assertEquals("Deniz K", read("userProfile/$uid/name"))
        // The two stored URIs must point at two distinct, non-empty local files.
        val uploads = listOf("user_image_url", "user_hq_image").map { Uri.parse(prefs.getString(it, "")).path!! }
        assertTrue(uploads.all { File(it).length() > 0 } && uploads[0] != uploads[1])

        // Hands the edit result back to HomeActivity, which must show the new name in the profile
        // header.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()
        assertEquals("Deniz K", home.at<TextView>(R.id.toolbar_title).text)
    }

    @Test
    fun editProfileWithoutPictureOrClosedReturnsCanceled() {
        // Started with no intent and no picture: save still stores the name locally, but returns
        // RESULT_CANCELED and writes nothing to the database.
        val edit = start(ProfileActivity::class.java)
        edit.at<EditText>(R.id.profile_edit_text).setText("Can")
        edit.at<View>(R.id.profile_save_button).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).resultCode)
        assertEquals("Can", shadowOf(edit).resultIntent.getStringExtra("user_name"))
        assertEquals("Can", prefs.getString("user_name", null))
        assertNull(read("userProfile/$uid/name"))

        // A stored picture whose file is gone is left as it was.
        prefs.edit().putString("user_image_uri", Uri.fromFile(File(app.cacheDir, "gone.jpg")).toString()).commit()
        val gone = start(ProfileActivity::class.java)
        gone.at<EditText>(R.id.profile_edit_text).setText("Cem")
        gone.at<View>(R.id.profile_save_button).performClick()
        // The name is saved even though the result is canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gone).resultCode)
        assertEquals("Cem", prefs.getString("user_name", null))

        val closed = start(ProfileActivity::class.java)
        // The close icon finishes the screen with RESULT_CANCELED.
        closed.at<View>(R.id.close_profile_image_view).performClick()
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
    }
}
