/*
 * Shows one category's songs in a RecyclerView built in code, fills it once from the database node
 * _Prod/Tracks/<category_id>, and narrows the list as search events arrive over EventBus. The full
 * list stays in songs, and each search filters it afresh and hands the adapter a new list. Taps
 * come back through onSong, which replaces the single MediaPlayer. onStop unregisters from the bus
 * and releases that player, so the bus subscription and playback only run between onStart and
 * onStop.
 */
package com.calvinex.musicquiz

import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.calvinex.musicquiz.model.SongAdapterHandler
import com.calvinex.musicquiz.model.SongInfo
import com.calvinex.musicquiz.ui.adapter.SearchAdapter
import com.calvinex.musicquiz.ui.callback.SongSelectListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lists the songs of a category under a search header, filters them by song or singer name as the
 * user types, and plays a song's preview when it is tapped.
 */
class AllSongsFragment : Fragment(), SongSelectListener {

    private lateinit var adapter: SearchAdapter

    // Holds every song of the category; each search filters from it.
    private val songs: MutableList<SongInfo> = ArrayList()

    /**
     * The preview that is playing or preparing; null before the first tap and after onStop.
     */
    private var player: MediaPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The context!! here and the arguments!! below throw if the fragment is detached or was
        // opened without a category_id argument.
        adapter = SearchAdapter(context!!, ArrayList())
        adapter.setSongSelectListener(this)
        (view as RecyclerView).adapter = adapter

        // Reads the category's tracks once, with no live updates after that; onCancelled does
        // nothing, so the list then stays empty.
        FirebaseDatabase.getInstance().getReference("_Prod").child("Tracks")
            .child(arguments!!.getString("category_id")!!)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(err: DatabaseError) {
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Every child must map to a SongInfo; a null value makes !! throw.
                    snapshot.children.forEach { songs.add(it.getValue(SongInfo::class.java)!!) }
                    // updateSongs adds the header's entry to the list it is given, so it gets a copy.
                    adapter.updateSongs(ArrayList(songs))
                }
            })
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Release frees the player; setting it to null keeps onSong from releasing a player a
        // second time.
        player?.release()
        player = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdapterEventReceived(handler: SongAdapterHandler) {
        // Any event that is not a search attempt navigates up instead of filtering.
        if (!handler.isSearchAttempt) {
            findNavController().navigateUp()
            return
        }
        // The header sends the query lower-cased.
        val filtered = songs.filter {
            // A null name or artist just fails its half of the match. For example, the query
            // "coldplay" keeps Yellow and Paradise through their artist.
            it.songName?.toLowerCase()?.contains(handler.query) == true ||
                it.artistName?.toLowerCase()?.contains(handler.query) == true
        }
        adapter.updateSongs(ArrayList(filtered))
    }

    override fun onSong(song: SongInfo) {
        // Releasing the old player first keeps only one alive, so a new tap stops the previous
        // preview.
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(song.prevUrl)
            // prepareAsync returns at once, and playback only starts when the prepared callback
            // fires.
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }
}
