/*
 * Shows a leaderboard in a RecyclerView, with a header row at position 0 that features the first
 * user and ordinary rows for the others. getItemViewType picks the header layout only for position
 * 0, and onCreateViewHolder inflates the matching holder. onBindViewHolder binds users.first() to
 * the header and users[position] to every other row, so the first user appears only in the header.
 * Tapping any row posts a UserAdapterHandler carrying that user on the default EventBus, and its
 * subscribers decide what happens next.
 */
package com.calvinex.musicquiz.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.TopUser
import com.calvinex.musicquiz.model.UserAdapterHandler
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.ui.helper.CircleTransformation
import com.calvinex.musicquiz.ui.helper.formatNumber
import com.calvinex.musicquiz.ui.helper.showDefaultAvatar
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus

class LeaderboardAdapter(private val context: Context, private val users: ArrayList<TopUser>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any view type other than the two constants throws; getItemViewType produces only those.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        val viewHolder = when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_records, parent, false)
                HeaderViewHolder(view)
            }
            TYPE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.top_users_layout, parent, false)
                ItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("A ViewHolder must be instance of either HeaderViewHolder or ViewHolder")
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(users[position])
            }
            is HeaderViewHolder -> if (users.isNotEmpty()) {
                val topUser = users.first()
                holder.bind(topUser)
            }
            else -> throw IllegalArgumentException("The view type must be either ViewHolder or HeaderViewHolder")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // One user gives only the header row; with three users, positions 1 and 2 show users[1]
        // and users[2].
        return if (position == 0) TYPE_HEADER else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        // The header takes the slot of users[0] instead of an extra row, so the count equals the
        // list size.
        return users.size
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val profileImageView = itemView.findViewById<ImageView>(R.id.mProfileImageView)
        private val indexTextView = itemView.findViewById<TextView>(R.id.mIndexTextView)
        private val profileNameTextView = itemView.findViewById<TextView>(R.id.mProfileNameTextView)
        private val scoreTextView = itemView.findViewById<TextView>(R.id.mScoreTextView)
        private val categoryTextView = itemView.findViewById<TextView>(R.id.mCategoryTextView)

        fun bind(user: TopUser) {
            // A picture made only of whitespace counts as missing and shows the default avatar.
            if (user.picture != null && !TextUtils.isEmpty(user.picture?.trim())) {
                Picasso.get().load(user.picture).placeholder(R.drawable.user_placeholder).transform(CircleTransformation()).into(profileImageView)
            } else {
                profileImageView.showDefaultAvatar()
            }
            // A new listener on each bind keeps a recycled holder from reporting the user it
            // showed before.
            itemView.setOnClickListener(ItemClickListener(user))
            // Ranks are one-based from the adapter position: the row at position 1, users[1],
            // reads 2, after the header's first user.
            indexTextView.text = "${adapterPosition + 1}"
            profileNameTextView.text = user.userName
            categoryTextView.text = user.category
            // A null point leaves the score text null.
            scoreTextView.text = user.point?.let { formatNumber(it) }
        }

        inner class ItemClickListener(val topUser: TopUser) : View.OnClickListener {
            override fun onClick(view: View?) {
                EventBus.getDefault().post(UserAdapterHandler(topUser))
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val leaderBoardWeekTextView = itemView.findViewById<TextView>(R.id.leader_board_week_text_view)
        private val leaderImageView = itemView.findViewById<ImageView>(R.id.image_view_leader)
        private val leaderTextView = itemView.findViewById<TextView>(R.id.text_view_leader_name)
        private val leaderPointTextView = itemView.findViewById<TextView>(R.id.text_view_point_leader_board)
        private val categoryTextView = itemView.findViewById<TextView>(R.id.leader_board_category_text_view)

        fun bind(user: TopUser) {
            // findViewById returns null when the inflated layout has no such view, and the picture
            // is then skipped.
            leaderImageView?.let {
                // TextUtils.isEmpty treats a null picture as empty, so null and blank both give
                // the fallback icon.
                if (!TextUtils.isEmpty(user.picture?.trim())) {
                    Picasso.get().load(user.picture).transform(CircleTransformation()).placeholder(R.drawable.user_placeholder).into(leaderImageView)
                } else {
                    leaderImageView.setImageResource(R.drawable.ic_person_black_64dp)
                }
            }
            itemView.setOnClickListener(HeaderClickListener(user))
            // The week number comes from QuizConfig's companion and is formatted into the
            // current_week string.
            leaderBoardWeekTextView.text = context.getString(R.string.current_week,QuizConfig.week)
            leaderTextView.text = user.userName
            // Unlike the item rows, a null point throws here.
            leaderPointTextView.text = formatNumber(user.point!!).toString()
            categoryTextView.text = user.category
        }

        inner class HeaderClickListener(val topUser: TopUser) : View.OnClickListener {
            override fun onClick(view: View?) {
                EventBus.getDefault().post(UserAdapterHandler(topUser))
            }

        }
    }


}
