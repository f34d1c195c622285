/*
 * Shows a profile as a RecyclerView list: position 0 is a header with the user's picture, like
 * count, game and point totals and a like button, and each later position is one record from the
 * dictionary's "recordsMap". The header and every row read from the one dictionary given to the
 * constructor. For each row, the records map is sorted by Long value, highest first, and each row
 * then looks up its image name and display name in the default SharedPreferences using keys built
 * from the record key. Header taps post ProfileAdapterHandler events through EventBus, and a like
 * is sent through FirebaseTask.
 */
package com.calvinex.musicquiz.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.hanks.htextview.scale.ScaleTextView
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.ProfileAdapterHandler
import com.calvinex.musicquiz.model.quiz2.FirebaseTask
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.ui.helper.CircleTransformation
import com.calvinex.musicquiz.ui.helper.formatNumber
import com.calvinex.musicquiz.ui.helper.isUrl
import com.calvinex.musicquiz.ui.helper.playAnswerSound
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus

/**
 * The dictionary must hold "recordsMap" as a HashMap with Long values, and non-null
 * "previouslyLiked", "userId" and "editingEnabled"; otherwise the casts in binding throw.
 */
class ProfileDetailAdapter(private val dictionary: HashMap<String, Any?>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private val VIEW_TYPE_HEADER = 0
        private val VIEW_TYPE_ITEM = 1
    }

    override fun getItemCount(): Int {
        // The extra item is the header, so an empty records map still gives a count of 1 and shows
        // only the header.
        return (dictionary["recordsMap"] as HashMap<*, *>).size + 1
    }

    /**
     * Only the first position is the header; all others are list rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is ListViewHolder -> {
                val records = dictionary["recordsMap"] as HashMap<*, *>
                // sortedWith orders by value from low to high, and reversed flips that to high to
                // low; scores 10, 30, 20 become 30, 20, 10. The sort is rerun for every row that
                // gets bound.
                val sortedMap = records.entries.sortedWith(EntryValueComparator()).reversed()
                // Subtracting one skips the header, so position 1 shows the highest score.
                holder.bind(sortedMap[position - 1])
            }
            holder is HeaderViewHolder -> holder.bind()
            else -> throw IllegalArgumentException("A view type can only be either Header or List")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                ListViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_list_item, parent, false))
            }
            VIEW_TYPE_HEADER -> {
                HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_detail_header, parent, false))
            }
            else -> throw IllegalArgumentException("A view type can only be either Header or List")
        }
    }

    inner class ListViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertions throw if the holder is built with a null view;
         * onCreateViewHolder always passes an inflated layout.
         */
        private var imageView: ImageView = itemView!!.findViewById(R.id.singer_list_image_view)
        private var singerNameTextView: TextView = itemView!!.findViewById(R.id.singer_list_text_view)
        private var scoreTextView: TextView = itemView!!.findViewById(R.id.score_text_view)

        fun bind(model: Map.Entry<*, *>) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val singerName = model.key.toString()
            val singerScore = model.value
            // The image path joins the last quiz code, "/Art/", the image name stored under the
            // record key plus "_img", and ".png"; a missing preference falls back to the given
            // default.
            val singerImagePath = QuizConfig.getLastCode().toString() + "/Art/" + preferences.getString(singerName + "_img", "") + ".png"

            val singerDisplayName = preferences.getString(singerName + "_name", "")

            Picasso.get().load(singerImagePath).into(imageView)
            singerNameTextView.text = singerDisplayName
            // The cast requires a Long score; any other number type throws ClassCastException.
            scoreTextView.text = formatNumber(singerScore as Long)
        }
    }

    inner class HeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        private var profileImageView: ImageView = itemView!!.findViewById(R.id.profile_detail_image_view)
        private var likeCountTextView: TextView = itemView!!.findViewById(R.id.like_count_text_view)
        private var likeButton: ScaleTextView = itemView!!.findViewById(R.id.likeButton)
        private var gamePlayedTextView: TextView = itemView!!.findViewById(R.id.game_played_text_view)
        private var totalPointsTextView: TextView = itemView!!.findViewById(R.id.total_points_text_view)
        private var bonusPointsTextView: TextView = itemView!!.findViewById(R.id.bonus_points_text_view)
        private var toolbarTitle: TextView = itemView!!.findViewById(R.id.toolbar_title)
        private var backButton: ImageView = itemView!!.findViewById(R.id.back_button)

        @SuppressLint("SetTextI18n")
        fun bind() {
            // Counts are read as nullable Int, so a missing key gives null, while a value stored
            // as another number type makes the cast throw.
            val profileImageUrl: String? = dictionary["userImage"] as String?
            val userName: String? = dictionary["userName"] as String?
            val likeCount = dictionary["likeCount"] as Int?
            val bonusPoint = dictionary["bonusPoint"] as Int?
            val completedQuizzes = dictionary["completedGames"] as Int?
            val totalPoints = dictionary["totalPoints"] as Int?
            val previouslyLiked = dictionary["previouslyLiked"] as Boolean
            val userId = dictionary["userId"] as String
            val lowImageUrl = dictionary["low_quality_image"] as String?

            backButton.setOnClickListener(BackClickListener())
            toolbarTitle.text = userName

            // Fall back to the low quality image when no full image is set
            val imageUrl = if (!TextUtils.isEmpty(profileImageUrl)) profileImageUrl else if (!TextUtils.isEmpty(lowImageUrl)) lowImageUrl else null
            val editingEnabled = dictionary["editingEnabled"] as Boolean
            // Any exception in this block is swallowed, including a failed cast of "imageUri", and
            // the image view keeps whatever it showed before.
            try {
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Strings that pass isUrl get a placeholder while loading; any other string is
                    // parsed as a Uri and loaded without a placeholder.
                    val requestCreator = if (imageUrl!!.isUrl()) {
                        Picasso.get().load(imageUrl).transform(CircleTransformation()).placeholder(R.drawable.white_radius)
                    } else {
                        Picasso.get().load(Uri.parse(imageUrl)).transform(CircleTransformation())
                    }

                    requestCreator.into(profileImageView)
                } else {
                    profileImageView.setImageResource(R.drawable.ic_person_36dp)
                }

                // In editing mode a non-empty "imageUri" starts a second load into the same view,
                // and because Picasso cancels the earlier request on that view, the editing image
                // wins.
                if (editingEnabled) {
                    val uri = dictionary["imageUri"] as String
                    if (!TextUtils.isEmpty(uri)) {
                        Picasso.get().load(Uri.parse(uri)).transform(CircleTransformation()).into(profileImageView)
                    }
                }
            } catch (ignored: Exception) {
            }
            // A null like count hides the text instead of showing a number.
            if (likeCount != null)
                likeCountTextView.text = context.getString(R.string.likes, likeCount.toString())
            else
                likeCountTextView.visibility = View.GONE

            // Only in editing mode does tapping the like count open the users who liked the profile.
            if (editingEnabled) {
                // The blue colour sets the like count apart as a tappable link only while editing
                // is enabled.
                likeCountTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                likeCountTextView.setOnClickListener(LikedUsersClickListener())
            }

            gamePlayedTextView.text = "$completedQuizzes"
            totalPointsTextView.text = "$totalPoints"

            // Each statistic shows "-" when its value is null; otherwise it shows the formatted
            // number.
            bonusPointsTextView.text = if (bonusPoint != null) formatNumber(bonusPoint).toString() else "-"
            totalPointsTextView.text = if (totalPoints != null) formatNumber(totalPoints).toString() else "-"
            gamePlayedTextView.text = if (completedQuizzes != null) formatNumber(completedQuizzes).toString() else "-"

            // Once the profile has already been liked, the button is hidden, but its click
            // listener is still set below.
            if (previouslyLiked) {
                likeButton.visibility = View.GONE
            }
            // One tap logs an analytics event, animates the button text to the liked string, plays
            // the answer sound, sends the like for userId, and then disables the button so that
            // further taps on this view send nothing.
            likeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Answers.getInstance().logCustom(CustomEvent("Like Event"))
                    likeButton.animateText(context.getString(R.string.liked))
                    playAnswerSound(context, true)
                    FirebaseTask.instance.likeProfile(userId, context)
                    likeButton.isEnabled = false
                    likeButton.isClickable = false
                }
            })
        }

        private inner class BackClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                // The back button posts true and the like count posts false, so subscribers can
                // tell the two header actions apart.
                EventBus.getDefault().post(ProfileAdapterHandler(true))
            }
        }

        private inner class LikedUsersClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                // Set only when editing is enabled, so this event is only posted in editing mode.
                EventBus.getDefault().post(ProfileAdapterHandler(false))
            }
        }
    }

    /**
     * Although generic, it casts both arguments to Map.Entry with a Long value, so any other
     * argument type throws ClassCastException.
     */
    internal class EntryValueComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            val firstValue = (first as Map.Entry<*, *>).value as Long
            val secondValue = (second as Map.Entry<*, *>).value as Long
            // Ascending order: comparing 5 with 9 gives a negative result, and equal scores give
            // zero.
            return compareValues(firstValue,secondValue)

        }
    }


}
