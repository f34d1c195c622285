/*
 * Lists songs under a search header: position 0 is the header with a back button and a search
 * field, and every later position shows one song. Typing in the field posts the lowercased text on
 * the default EventBus, and the back button posts an empty SongAdapterHandler. Tapping a song
 * calls the SongSelectListener. updateSongs pads the list so the songs start at position 1, which
 * the view-type split relies on.
 */
package com.calvinex.musicquiz.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.SongAdapterHandler
import com.calvinex.musicquiz.model.SongInfo
import com.calvinex.musicquiz.ui.helper.loadArtImage
import com.calvinex.musicquiz.ui.callback.SongSelectListener
import org.greenrobot.eventbus.EventBus

class SearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private val context: Context
    /**
     * Element 0 sits under the header. The constructor list is kept as is, so its first entry has
     * no row until updateSongs pads a new list.
     */
    private var songs: List<SongInfo>
    /**
     * Must be set through setSongSelectListener before any song row is tapped, or reading it
     * throws.
     */
    private lateinit var listener: SongSelectListener

    constructor(context: Context, songList: List<SongInfo>) {
        this.context = context
        this.songs = songList
    }

    fun setSongSelectListener(listener: SongSelectListener) {
        this.listener = listener
    }

    fun updateSongs(list: ArrayList<SongInfo>) {
        // The first song is duplicated so index 0 can be taken by the header and the real songs
        // keep positions 1..n. For example, [a, b] becomes [a, a, b]: header, a, b. An empty list
        // gets a blank entry, so the header row stays.
        list.add(0, if (list.isNotEmpty()) list[0] else SongInfo())
        // The list passed in is changed in place and kept, not copied.
        this.songs = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Counts the padded entry too, so n songs give n + 1 rows.
        return this.songs.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) HEADER else ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchHeaderViewHolder) {
            holder.bind()
        } else if (holder is SongViewHolder) {
            // position indexes the padded list directly, so row 1 shows songs[1], the first real
            // song.
            holder.bind(songs[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.search_with_back, parent, false)
                SearchHeaderViewHolder(view)
            }
            ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.songs_list_item, parent, false)
                SongViewHolder(view)
            }
            else -> throw IllegalArgumentException("A ViewHolder must be instance of either HeaderViewHolder or ViewHolder")
        }
    }

    companion object {
        const val HEADER = 0
        const val ITEM = 1
    }

    /**
     * Its back listener is set again on each bind, while the text watcher lives as long as the
     * holder.
     */
    inner class SearchHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val backButton: ImageView = itemView.findViewById(R.id.back_button_show_toolbar)
        private val searchEditText: EditText = itemView.findViewById(R.id.search_singer_edit_text)

        fun bind() {
            backButton.setOnClickListener {
                EventBus.getDefault().post(SongAdapterHandler())
            }
        }

        // Added once: the header is bound again on every updateSongs.
        init {
            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Posts on every text change, with true and the text lowercased in the default
                    // locale.
                    EventBus.getDefault().post(SongAdapterHandler(true, text.toString().toLowerCase()))
                }
            })
        }

    }

    inner class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val backgroundImageView: ImageView = itemView.findViewById(R.id.singer_list_image_view)
        private val singerTextView: TextView = itemView.findViewById(R.id.singer_text_view)
        private val songTextView: TextView = itemView.findViewById(R.id.song_text_view)

        fun bind(song: SongInfo) {
            // Art is loaded only when artworkUrl is set; otherwise the image view is left
            // untouched.
            song.artworkUrl?.let { backgroundImageView.loadArtImage(it) }
            itemView.setOnClickListener {
                // The click captures this bind's song, so a reused row reports the song it shows
                // now.
                listener.onSong(song)
            }

            singerTextView.text = song.artistName
            songTextView.text = song.songName
        }
    }
}
