/*
 * Shows a category's detail screen as a list whose first row is a header and whose other rows are
 * users. The header reads the category id, name, image and type from the map set by updateDetails.
 * It keeps the chosen tab in selectedTab so the choice survives rebinding. Its play button stores
 * a per-category tap count, sets quiz labels on the shared song manager and starts loading tracks.
 * Back, all-songs, tab and user-row taps are not handled here: each posts a DetailAdapterHandler
 * or UserAdapterHandler on the default EventBus.
 */
package com.calvinex.musicquiz.ui.adapter

import android.content.Context
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.DetailAdapterHandler
import com.calvinex.musicquiz.model.TopUser
import com.calvinex.musicquiz.model.User
import com.calvinex.musicquiz.model.UserAdapterHandler
import com.calvinex.musicquiz.model.quiz2.SongManager.Companion as SongManager
import com.calvinex.musicquiz.ui.helper.CircleTransformation
import com.calvinex.musicquiz.ui.helper.formatNumber
import com.calvinex.musicquiz.ui.helper.loadArtImage
import com.calvinex.musicquiz.ui.helper.showDefaultAvatar
import com.calvinex.musicquiz.ui.helper.startCountdown
import com.calvinex.musicquiz.ui.callback.CountdownCallback
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus

class CategoryDetailAdapter(private val context: Context, private val users: List<User>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the keys the header reads: category_id, category_name, image_path and category_type.
     * updateDetails replaces the whole map.
     */
    private var details: HashMap<String, String> = hashMapOf()
    private var selectedTab = 0

    /**
     * Swaps the map without notifying the adapter, so the header shows the new values only when it
     * is next bound. Call it before the first bind, since bind needs image_path.
     */
    fun updateDetails(dict: HashMap<String, String>) {
        details = dict
    }

    override fun getItemCount(): Int {
        // The header takes position 0, so users[0] gets no row of its own: with three users, rows
        // 1 and 2 show users[1] and users[2].
        return users.size
    }

    /**
     * Returns one of the two companion values, the only view types onCreateViewHolder accepts.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) HEADER else ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind()
            holder.isRecyclable = false
        } else if (holder is ItemViewHolder) {
            holder.bind(users[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.category_detail_header_layout, parent, false)
                HeaderViewHolder(view)
            }
            ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_layout, parent, false)
                ItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("A ViewHolder must be instance of either HeaderViewHolder or ViewHolder")
        }
    }

    /**
     * View type ids, where HEADER is returned only for position 0.
     */
    companion object {
        const val HEADER = 0
        const val ITEM = 1
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), TabLayout.OnTabSelectedListener {

        private val backButton: ImageView = itemView.findViewById(R.id.back_button)
        private val toolbarTitle: TextView = itemView.findViewById(R.id.toolbar_title)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        private val categoryImageView: ImageView = itemView.findViewById(R.id.category_detail_image_view)
        private val playNowButton: Button = itemView.findViewById(R.id.mPlayNowButton)
        private val allSongsTextView: TextView = itemView.findViewById(R.id.all_songs_text_view)
        private val tabLayout: TabLayout = itemView.findViewById(R.id.mTabLayout)

        fun bind() {
            // Keeps this header out of RecyclerView's recycled pool, so it is not handed to
            // another position.
            isRecyclable = false
            // Restores the tab chosen before a rebind. On the first bind this runs before the
            // listener below is attached, so it posts no event. The layout must have a tab at
            // selectedTab or the !! throws.
            tabLayout.getTabAt(selectedTab)!!.select()

            val id = details["category_id"]
            val name = details["category_name"]
            val image = details["image_path"]
            val type = details["category_type"]

            toolbarTitle.text = name
            tabLayout.addOnTabSelectedListener(this)
            // image_path must be in details by now, or the !! throws.
            categoryImageView.loadArtImage(image!!)

            backButton.setOnClickListener {
                // true with -1 marks a back request. The all-songs text sends false with -1, and
                // tabs send false with their index.
                EventBus.getDefault().post(DetailAdapterHandler(true, -1))
            }
            playNowButton.setOnClickListener {
                //Log event to crashlytics
                Answers.getInstance().logCustom(CustomEvent("Play Button Tapped")
                        .putCustomAttribute("category", name))

                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                // Per-category tap counter in the default shared preferences: for id 7, order_7 at
                // 2 becomes 3. apply writes it in the background.
                val count = prefs.getInt("order_${id}", 0)

                val editor = prefs.edit()
                editor.putInt("order_${id}", count + 1)
                editor.apply()

                // The labels are written to the shared song manager on every tap, before any track
                // loading starts.
                val songManager = SongManager.instance

                //Configure the quiz labels
                val singerLabels = context.resources.getStringArray(R.array.singer_labels).toList()
                val songLabels = context.resources.getStringArray(R.array.song_labels).toList()
                val correctLabels = context.resources.getStringArray(R.array.correct_labels).toList()
                val wrongLabels = context.resources.getStringArray(R.array.wrong_labels).toList()

                songManager.apply {
                    this.singerLabels = singerLabels
                    this.songLabels = songLabels
                    this.correctLabels = correctLabels
                    this.wrongLabels = wrongLabels
                }

                // Tracks are requested only until a load has finished; later taps reuse the loaded
                // ones.
                if (!songManager.isLoaded) {
                    // id and type must be in details whenever tracks are not yet loaded.
                    songManager.loadTracks(id!!, type!!)
                }

                //Disable the play button for 5 seconds
                playNowButton.isEnabled = false
                progressBar.visibility = View.VISIBLE
                // After 5000 ms the callback re-enables the button and hides the bar, so taps
                // within that time do nothing.
                startCountdown(5000, callback = object : CountdownCallback {
                    override fun onFinished() {
                        playNowButton.isEnabled = true
                        progressBar.visibility = View.INVISIBLE
                    }
                })
            }

            allSongsTextView.setOnClickListener {
                EventBus.getDefault().post(DetailAdapterHandler(false, -1))
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            // Posts the same event as a selection but leaves selectedTab as it is.
            val index = tab?.position
            EventBus.getDefault().post(DetailAdapterHandler(false, index!!))
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val index = tab?.position
            // Saved on the adapter so the next bind of this or a new header selects the same tab.
            selectedTab = index!!
            EventBus.getDefault().post(DetailAdapterHandler(false, index))
        }
    }

    /**
     * Binds one user row (avatar, rank, name and score) and posts that user when the row is
     * tapped.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val profileImageView: ImageView = itemView.findViewById(R.id.mProfileImageView)
        private val indexTextView: TextView = itemView.findViewById(R.id.mIndexTextView)
        private val profileNameTextView: TextView = itemView.findViewById(R.id.mProfileNameTextView)
        private val scoreTextView: TextView = itemView.findViewById(R.id.mScoreTextView)

        fun bind(user: User) {
            val profileImage = user.picture

            // Null, empty and whitespace-only picture paths all fall back to the default avatar.
            if (profileImage == null || TextUtils.isEmpty(profileImage.trim())) {
                profileImageView.showDefaultAvatar()
            } else {
                Picasso.get()
                        .load(profileImage)
                        .placeholder(R.drawable.user_placeholder)
                        .transform(CircleTransformation())
                        .into(profileImageView)
            }

            itemView.setOnClickListener {
                val name = user.userName
                val picture = user.picture
                val topUser = TopUser(picture = picture, userName = name)
                // The user must have an id, or the !! throws on tap.
                topUser.setUserId(user.getUserId()!!)

                EventBus.getDefault().post(UserAdapterHandler(topUser))
            }

            // The row's adapter position is shown as the rank, so the first user row reads 1.
            indexTextView.text = adapterPosition.toString()
            profileNameTextView.text = user.userName
            // A null point sets the text to null, which shows as empty.
            scoreTextView.text = user.point?.let { formatNumber(it) }
        }

    }
}
