/*
 * Drives HomeActivity under Robolectric against the Firebase database. Tests seed data with
 * setValue and run the main looper so that reads, clicks and navigation finish before each
 * assertion. Every test starts from a wiped database, cleared preferences, a reset SongManager, a
 * fixed media duration for every player, and Picasso with logging on, plus three English
 * categories, one of them of type 1. Helpers launch the activity, read the nav controller's
 * current destination, and collect rows or their texts from a list. openRock and openAllSongs
 * chain taps to reach the category detail and its song list, and started lets tearDown stop every
 * launched activity.
 */
package com.calvinex.musicquiz

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.navigation.Navigation
import com.calvinex.musicquiz.model.Category
import com.calvinex.musicquiz.model.SongAdapterHandler
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.model.quiz2.SongManager.Companion as SongManager
import com.calvinex.musicquiz.ui.activity.HomeActivity
import com.calvinex.musicquiz.ui.activity.QuizActivity
import com.calvinex.musicquiz.ui.adapter.RegularCategoryAdapter
import com.calvinex.musicquiz.ui.adapter.VerticalCategoryAdapter
import com.calvinex.musicquiz.ui.callback.CategoryListener
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Home: tabs, category list, category detail (boards, play now) and all songs, on the database stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the paused main looper, where database callbacks, clicks and
     * navigation land; assertions made without it would see the state from before those tasks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the write's Task, which callers ignore; a later idle(), directly or through tap or
     * launch, lets the write take effect.
     */
    private fun write(path: String, value: Any?) = FirebaseDatabase.getInstance().getReference(path).setValue(value)

    /**
     * img defaults to "<id>_art", so rock gets rock_art, which the list test then finds in
     * Picasso's log as .../Art/rock_art.png.
     */
    private fun category(id: String, name: String, type: Int = 0, img: String = "${id}_art") =
        mapOf("categoryType" to type, "id" to id, "img" to img, "name" to name)

    private fun user(name: String, point: Int, picture: String = "") = mapOf("userName" to name, "point" to point, "picture" to picture)

    private fun song(song: String, singer: String, id: Int) =
        mapOf("songName" to song, "artistName" to singer, "id" to id, "artworkUrl" to "art$id", "prevUrl" to "https://preview.invalid/$id.m4a")

    @Before
    fun setUp() {
        // Writing null at the root deletes all data, so nothing from an earlier test remains
        // before the categories are seeded.
        write("", null)
        idle()
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        SongManager.instance.reset()
        // Every media source reports a 30,000 ms duration and no preparation delay, so an
        // asynchronous prepare finishes when the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        // Registers Picasso's provider so Picasso.get() can initialise; with logging on, tests can
        // read the requested image paths from ShadowLog.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Picasso.get().isLoggingEnabled = true
        // Two type-0 categories and one of type 1. The list is expected to show only Pop Hits then
        // Rock Anthems, which is why openRock taps row 1.
        write("_Prod/CategoryDetails/EN", mapOf(
            "rock" to category("rock", "Rock Anthems"),
            "pop" to category("pop", "Pop Hits", img = "https://art.invalid/pop.png"),
            "mix" to category("mix", "Rock Mix", type = 1)))
    }

    /**
     * Every controller launched in a test; a test that destroys one early removes it here so
     * tearDown does not stop it a second time.
     */
    private val started = ArrayList<ActivityController<HomeActivity>>()

    // Unregisters the screens' bus subscribers, which outlive a test otherwise.
    @After
    fun tearDown() = started.forEach { it.pause().stop().destroy() }

    /**
     * setup() runs create, start, postCreate, resume and visible; the trailing idle lets the first
     * database reads and list updates finish.
     */
    private fun launch(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).also { started.add(it) }.setup().get().also { idle() }

    /**
     * !! fails the test when the nav graph has no current destination yet.
     */
    private fun destination(activity: Activity) = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    /**
     * Only rows the RecyclerView has laid out are children, so these lists reflect what is on
     * screen, not the adapter's full data.
     */
    private fun rows(activity: Activity, list: Int): List<View> =
        activity.requireViewById<ViewGroup>(list).let { group -> (0 until group.childCount).map { group.getChildAt(it) } }

    /**
     * Rows that lack the given TextView are dropped rather than failing the lookup.
     */
    private fun texts(activity: Activity, list: Int, id: Int) = rows(activity, list).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /**
     * Clicking and then idling completes whatever navigation or database work the click queued
     * before the next assertion.
     */
    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    /** Opens the rock category's detail from the list (Pop Hits, Rock Anthems). */
    private fun openRock(): HomeActivity = launch().also { tap(rows(it, R.id.show_more_recycler_view)[1]) }

    @Test
    fun bottomNavigationMovesAmongTabsAndScrollsToTop() {
        val activity = launch()
        // Launching is expected to log both kits under the Fabric tag; the collected messages go
        // into the failure text.
        val logs = ShadowLog.getLogsForTag("Fabric").map { it.msg }
        assertTrue(logs.toString(), logs.containsAll(listOf("with Crashlytics", "with Answers")))
        assertEquals(R.id.showMoreFragment, destination(activity))

        tap(activity.requireViewById<View>(R.id.action_leaderboards))
        assertEquals(R.id.action_leaderboards, destination(activity))
        tap(activity.requireViewById<View>(R.id.settingsFragment))
        assertEquals(R.id.settingsFragment, destination(activity))

        // A screen taller than the window, whatever it shows, so that only the app scrolls it back.
        activity.requireViewById<View>(R.id.nav_host_fragment).minimumHeight = 5000
        val scrollView = activity.requireViewById<ScrollView>(R.id.scroll_view)
        // Lets the newly shown screen settle before scrolling, so the scroll has content to move
        // over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        scrollView.scrollTo(0, 400)
        assertEquals(400, scrollView.scrollY)
        tap(activity.requireViewById<View>(R.id.showMoreFragment))
        // The smooth scroll moves as frames are drawn: draw one, once it has had time to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val decor = activity.window.decorView
        // The bitmap is only a drawing target sized to the window; its pixels are never read.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        assertEquals(R.id.showMoreFragment, destination(activity))
        assertEquals(0, scrollView.scrollY)
    }

    @Test
    fun categoryListShowsTypeZeroWithArtAndOpensDetail() {
        val activity = launch()
        assertEquals(listOf("Pop Hits", "Rock Anthems"), texts(activity, R.id.show_more_recycler_view, R.id.singer_list_text_view))
        val picassoLog = ShadowLog.getLogsForTag("Picasso").joinToString { it.msg }
        // A bare image name is expected to be requested under QuizConfig.lastCode/Art/ with .png,
        // while a full URL such as pop's is requested as written.
        assertTrue(picassoLog, picassoLog.contains("${QuizConfig.lastCode}/Art/rock_art.png"))
        assertTrue(picassoLog, picassoLog.contains("https://art.invalid/pop.png"))

        // Text typed before opening a category must not persist: after back, both rows show again.
        activity.requireViewById<EditText>(R.id.search_singer_edit_text).setText("rock")
        tap(rows(activity, R.id.show_more_recycler_view)[0])
        assertEquals(R.id.categoryDetailFragment, destination(activity))
        assertEquals("Rock Anthems", activity.requireViewById<TextView>(R.id.toolbar_title).text.toString())
        activity.onBackPressed() // the back key returns to the list
        idle()
        assertEquals(R.id.showMoreFragment, destination(activity))
        assertEquals(2, rows(activity, R.id.show_more_recycler_view).size)
    }

    @Test
    fun categoryListReadsChosenLanguageAndFiltersIgnoringCase() {
        // Switches the stored locale, so the list is read from CategoryDetails/TR instead of EN.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_locale", "tr").commit()
        write("_Prod/CategoryDetails/TR", mapOf("a" to category("a", "Rock Klasikleri"), "b" to category("b", "Pop Şarkıları"),
            "c" to mapOf("categoryType" to 0, "id" to "c", "img" to "c_art"))) // one without a name
        val activity = launch()
        val search = activity.requireViewById<EditText>(R.id.search_singer_edit_text)

        // "ROCK" matching "Rock Klasikleri" shows that case is ignored; the empty query then
        // restores all three, and the nameless category shows as an empty string.
        search.setText("ROCK")
        assertEquals(listOf("Rock Klasikleri"), texts(activity, R.id.show_more_recycler_view, R.id.singer_list_text_view))
        search.setText("")
        assertEquals(listOf("Rock Klasikleri", "Pop Şarkıları", ""), texts(activity, R.id.show_more_recycler_view, R.id.singer_list_text_view))
    }

    @Test
    fun categoryListTypedIntoOrClosedBeforeItsReadReturns() {
        // Started without running the main looper: the categories are still on their way.
        fun open(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).also { started.add(it) }
            .create().start().resume().get().also { runUntilShown(it, R.id.search_singer_edit_text) }
        // runUntilShown stops as soon as the search box exists, so the first typing happens while
        // the categories' read may still be pending.
        val activity = open()
        activity.requireViewById<EditText>(R.id.search_singer_edit_text).setText("pop")
        // After the read lands, the next query must filter the list that arrived, leaving only
        // Rock Anthems.
        idle()
        activity.requireViewById<EditText>(R.id.search_singer_edit_text).setText("rock")
        assertEquals(listOf("Rock Anthems"), texts(activity, R.id.show_more_recycler_view, R.id.singer_list_text_view))

        // A second launch is closed before its read returns, and it must still reach the destroyed
        // state.
        val closed = open()
        closed.onBackPressed() // the first tab's back key closes the app
        // Index 1 is this second controller; removing it keeps tearDown from stopping an activity
        // that is already destroyed here.
        started.removeAt(1).pause().stop().destroy()
        idle()
        assertTrue(closed.isDestroyed)
    }

    @Test
    fun categoryDetailRanksMonthlyBoardFromTheBestAndRowOpensProfile() {
        // The points are written out of order; the board must rank them highest first, number the
        // rows 1 to 3 and show 12800 as 12,800.
        write("LeaderBoard/MonthlyBoard/${QuizConfig.month}/rock", mapOf(
            "u1" to user("Low", 900), "u2" to user("Best", 12800), "u3" to user("Mid", 5400)))
        val activity = openRock()
        val list = R.id.category_detail_recycler_view

        assertEquals(listOf("1", "2", "3"), texts(activity, list, R.id.mIndexTextView))
        assertEquals(listOf("Best", "Mid", "Low"), texts(activity, list, R.id.mProfileNameTextView))
        assertEquals("12,800", texts(activity, list, R.id.mScoreTextView)[0])
        // Row 0 is the header, so index 2 taps Mid.
        tap(rows(activity, list)[2])
        assertEquals(R.id.profileDetailFragment, destination(activity))
    }

    @Test
    fun categoryDetailTabsReplaceTheBoardAndBackGoesUp() {
        // Only the total-points board has data, so the monthly tab stays empty while tab 1 lists
        // Other (7000) before Total (5000).
        write("LeaderBoard/TotalCategoryPoint/rock", mapOf("u2" to user("Total", 5000), "u3" to user("Other", 7000, "https://pic.invalid/o.png")))
        val activity = openRock()
        val list = R.id.category_detail_recycler_view
        fun tab(index: Int) = tap(activity.requireViewById<ViewGroup>(R.id.mTabLayout).getChildAt(index))

        // An empty monthly board leaves the header alone, and the progress is hidden.
        assertEquals(1, rows(activity, list).size)
        assertEquals(View.INVISIBLE, activity.requireViewById<View>(R.id.category_detail_progress).visibility)
        tab(1)
        assertEquals(listOf("Other", "Total"), texts(activity, list, R.id.mProfileNameTextView))
        // A picture loads over the placeholder; none shows the default avatar.
        assertEquals(listOf(R.drawable.user_placeholder, R.drawable.ic_person_36dp), rows(activity, list).drop(1).map {
            shadowOf(it.requireViewById<ImageView>(R.id.mProfileImageView).drawable).createdFromResId
        })
        // Going back to tab 0 must drop the total board's rows, leaving only the header.
        tab(0)
        assertEquals(1, rows(activity, list).size)

        tap(activity.requireViewById<View>(R.id.back_button))
        assertEquals(R.id.showMoreFragment, destination(activity))
    }

    @Test
    fun playNowLoadsTracksAndOpensQuiz() {
        val activity = openRock()
        val play = activity.requireViewById<Button>(R.id.mPlayNowButton)
        tap(play) // no tracks yet: nothing loads and no quiz opens
        assertFalse(SongManager.instance.isLoaded)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Advances the clock five seconds so that anything the failed attempt scheduled has run
        // before the tracks are written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        // Writes 31 tracks under keys "0" to "30" for the category.
        write("_Prod/Tracks/rock", (0..30).associate { "$it" to song("Song $it", "Singer $it", it) })
        tap(play)
        // The tap is expected to store an order_rock value and to fill SongManager's singer labels
        // from the singer_labels string array.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("order_rock", 0))
        assertEquals(app.resources.getStringArray(R.array.singer_labels).toList(), SongManager.instance.singerLabels)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(QuizActivity::class.java.name, intent.component!!.className)
        assertEquals("Rock Anthems", intent.getStringExtra("category_name"))
        assertEquals("rock", intent.getStringExtra("category_id"))

        // Right after the tap the button is disabled and the progress bar shows; five seconds
        // later both are restored.
        assertFalse(play.isEnabled)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.progress_bar).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(play.isEnabled)
        assertEquals(View.INVISIBLE, activity.requireViewById<View>(R.id.progress_bar).visibility)
    }

    /**
     * Three songs, two of them by Coldplay, so a search can match by singer as well as by title.
     */
    private fun openAllSongs(): HomeActivity {
        write("_Prod/Tracks/rock", mapOf("0" to song("Yellow", "Coldplay", 1), "1" to song("Roar", "Katy Perry", 2), "2" to song("Paradise", "Coldplay", 3)))
        return openRock().also { tap(it.requireViewById(R.id.all_songs_text_view)) }
    }

    /**
     * The nav host's first child is the RecyclerView that AllSongsFragment builds; its row 0 is
     * the search header.
     */
    private fun songList(activity: Activity) = activity.requireViewById<ViewGroup>(R.id.nav_host_fragment).getChildAt(0) as ViewGroup

    /**
     * Skips child 0, the header, and reads each song row's title.
     */
    private fun songs(activity: Activity) = (1 until songList(activity).childCount).map {
        songList(activity).getChildAt(it).requireViewById<TextView>(R.id.song_text_view).text.toString()
    }

    @Test
    fun allSongsListsTheCategoryAndPlaysAPreview() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Records the shadow of every MediaPlayer created, so the last one belongs to the latest
        // tap.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val activity = openAllSongs()
        assertEquals(R.id.allSongsFragment, destination(activity))
        assertEquals(listOf("Yellow", "Roar", "Paradise"), songs(activity))
        assertEquals("Katy Perry", songList(activity).getChildAt(2).requireViewById<TextView>(R.id.singer_text_view).text.toString())

        // The children are header, Yellow, Roar, so index 2 is Roar, whose preview ends in 2.m4a.
        tap(songList(activity).getChildAt(2))
        // 100 ms of clock lets the asynchronous prepare finish and the prepared listener start
        // playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(DataSource.toDataSource("https://preview.invalid/2.m4a"), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
    }

    @Test
    fun allSongsSearchMatchesSongOrSingerAndBackGoesUp() {
        val activity = openAllSongs()
        val search = activity.requireViewById<EditText>(R.id.search_singer_edit_text)
        val queries = ArrayList<String>()
        // A second bus subscriber records each SongAdapterHandler, to check for one event per text
        // change, sent lower-cased.
        val searches = object {
            @Subscribe fun onSearch(handler: SongAdapterHandler) { queries.add(handler.query) }
        }
        EventBus.getDefault().register(searches)

        search.setText("COLDPLAY")
        assertEquals(listOf("Yellow", "Paradise"), songs(activity))
        search.setText("xyz") // no match: the search box stays
        assertEquals(emptyList<String>(), songs(activity))
        // Getting the same EditText instance back shows the header row was kept after an empty
        // result rather than replaced.
        assertSame(search, activity.requireViewById<EditText>(R.id.search_singer_edit_text))
        search.setText("roa")
        assertEquals(listOf("Roar"), songs(activity))
        EventBus.getDefault().unregister(searches)
        assertEquals(listOf("coldplay", "xyz", "roa"), queries) // one search a change
        // Back from the song list returns to the category detail it was opened from.
        tap(activity.requireViewById<View>(R.id.back_button_show_toolbar))
        assertEquals(R.id.categoryDetailFragment, destination(activity))
    }

    @Test
    fun categoryAdaptersHandTapsToTheirListener() {
        val activity = launch()
        val picked = ArrayList<String>()
        val listener = object : CategoryListener {
            override fun onCategory(category: Category) { picked.add(category.id!!) }
            override fun onAction() { picked.add("action") }
        }
        // The categories are given straight to each adapter with no database; their ids decide
        // what each tap records.
        val categories = listOf(Category(0, "rock", "rock_art", "Rock"), Category(0, "random", "dice", "Random"))
        val regular = RecyclerView(activity).apply { adapter = RegularCategoryAdapter(activity, categories).also { it.setListener(listener) } }
        val vertical = RecyclerView(activity).apply { adapter = VerticalCategoryAdapter(activity, categories).also { it.setListener(listener) } }

        assertEquals("Random", regular.getChildAt(1).requireViewById<TextView>(R.id.playlist_text_view).text.toString())
        // Expected trace: the regular adapter's row 1 reports category random, the vertical
        // adapter's row 1 reports onAction, and its row 0 reports rock.
        regular.getChildAt(1).performClick()
        vertical.getChildAt(1).performClick()
        vertical.getChildAt(0).performClick()
        assertEquals(listOf("random", "action", "rock"), picked)
    }
}
