/*
 * Shows one user's profile, which is read once from the "userProfile" database node and rendered
 * through a ProfileDetailAdapter. onViewCreated takes the user's id, name, image and self flag
 * from the arguments, starts the read, and on its return flattens the user fields, the liker keys
 * and the per-category records into profileData before building the adapter. The same map is
 * changed again in onActivityResult when the edit screen returns a new name and image, and the
 * adapter is then told to redraw. Between onStart and onStop the fragment is registered on the
 * default EventBus and turns ProfileAdapterHandler events into navigation.
 */
package com.calvinex.musicquiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.calvinex.musicquiz.model.ProfileAdapterHandler
import com.calvinex.musicquiz.ui.activity.ProfileActivity
import com.calvinex.musicquiz.ui.adapter.ProfileDetailAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileDetailFragment : Fragment() {
    /**
     * Keys written here are the ones ProfileDetailAdapter reads; the map is filled in onDataChange
     * and partly overwritten in onActivityResult.
     */
    private var profileData = HashMap<String, Any?>()

    /**
     * Stays empty until the read returns, so opening the liked-users screen before then passes an
     * empty list.
     */
    private val likedUsers = arrayListOf<String>()

    /**
     * Kept as a field because onDataChange declares a local userImage from "Pic" that hides it,
     * hence the this@ qualifier when it is stored under "imageUri".
     */
    private var userImage: String? = null

    /**
     * Comes from the "is_self" argument; it decides whether the edit button is shown and is also
     * handed to the adapter.
     */
    private var editingEnabled = false

    private lateinit var mAdapter : ProfileDetailAdapter

    /**
     * MAIN thread mode lets the navigation calls below run on the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackEventReceived(handler: ProfileAdapterHandler) {
        if (handler.isBackEvent()) {
            findNavController().navigateUp()
        } else {
            (profileData["userName"] as? String)?.let {
                Answers.getInstance().logCustom(
                    CustomEvent("Who Liked Me ?")
                        .putCustomAttribute("user_name", it)
                )
            }
            val bundle = Bundle()
            bundle.putStringArrayList("liked_users", likedUsers);
            findNavController().navigate(R.id.action_profileDetailFragment_to_likedUsersFragment,bundle)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Paired with unregister in onStop, so the subscriber is registered once per start;
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userProfileName = arguments?.getString("user_name")
        val userId = arguments?.getString("user_id")
        val imageUrl = arguments?.getString("user_image")
        userImage = imageUrl
        // arguments!! makes the arguments bundle required here; a missing "is_self" counts as
        // false.
        editingEnabled = arguments!!.getBoolean("is_self", false)

        // Only ever made visible; when false the button keeps whatever visibility the layout gives
        // it.
        if (editingEnabled) {
            view.findViewById<TextView>(R.id.edit_button).visibility = View.VISIBLE
        }

        view.findViewById<TextView>(R.id.edit_button)
            .setOnClickListener {
                // Request code 1 is the one onActivityResult checks before applying the edit.
                startActivityForResult(Intent(context!!, ProfileActivity::class.java), 1)
            }

        view.findViewById<RecyclerView>(R.id.profile_detail_recycler_view)
            .layoutManager = LinearLayoutManager(context!!)
        view.findViewById<RecyclerView>(R.id.profile_detail_recycler_view).setHasFixedSize(true)

        // user_id is required; without it userId!! throws before any read starts.
        val userProfileRef =
            FirebaseDatabase.getInstance().getReference("userProfile").child(userId!!)

        userProfileRef
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                }

                override fun onDataChange(data: DataSnapshot) {
                    // The screen may have been left before the read returned; a new view reads
                    // again.
                    if (this@ProfileDetailFragment.view == null) return
                    val userData = data.child("User")
                    val pref = PreferenceManager.getDefaultSharedPreferences(context!!)
                    // Per-user flag, e.g. user id "u7" is looked up under "liked_u7", defaulting
                    // to false.
                    val previouslyLiked = pref.getBoolean("liked_" + userId, false)

                    // getValue returns null for an absent child, and that null is stored in
                    // profileData as is.
                    val bonusPoints = userData.child("b").getValue(Int::class.java)
                    val completedGames = userData.child("c").getValue(Int::class.java)
                    val userTotalScore = userData.child("p").getValue(Int::class.java)
                    val totalLikeCount =
                        userData.child("lc").getValue(Int::class.java)

                    val userImage = userData.child("Pic").getValue(String::class.java)
                    val likes = data.child("likes")

                    // likedUsers lives as long as the fragment, so it is cleared first; otherwise
                    // a recreated view would add the likers again.
                    likedUsers.clear()

                    // Only the child keys are kept as liker ids; the child values are not read.
                    for (like in likes.children) {
                        likedUsers.add("${like.key}")
                    }

                    val categoryRecords = data.child("Records")

                    val recordsMap = HashMap<String, Long>()
                    categoryRecords.children.forEach {
                        val key = it.key!!
                        // Every record value must be a whole number, which the database returns as
                        // Long; any other type fails the cast.
                        val record = it.value as Long
                        recordsMap[key]= record
                    }

                    profileData["likeCount"] = totalLikeCount
                    profileData["bonusPoint"] = bonusPoints
                    profileData["completedGames"] = completedGames
                    profileData["totalPoints"] = userTotalScore
                    profileData["recordsMap"] = recordsMap
                    profileData["userImage"] = userImage
                    // The name comes from the arguments, not from the database read.
                    profileData["userName"] = userProfileName
                    profileData["previouslyLiked"] = previouslyLiked
                    profileData["userId"] = userId
                    // The argument URL is stored twice, here and under "imageUri" below, while
                    // "userImage" holds the "Pic" value from the database.
                    profileData["low_quality_image"] = imageUrl
                    profileData["editingEnabled"] = editingEnabled
                    profileData["imageUri"] = this@ProfileDetailFragment.userImage

                    // mAdapter is first assigned here; an edit saved before then has no adapter to
                    // refresh yet.
                    mAdapter = ProfileDetailAdapter(profileData, context!!)

                    // requireView cannot fail here because of the view check at the top of this
                    // callback.
                    requireView().findViewById<RecyclerView>(R.id.profile_detail_recycler_view)
                        .adapter = mAdapter
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result must carry data, or data!! throws.
                val name = data!!.getStringExtra("user_name")
                val imageUri = data.getStringExtra("user_image_uri")
                // Both image keys get the new URI, so whichever one the adapter reads shows the
                // edited picture.
                profileData["userName"] = name
                profileData["userImage"] = imageUri
                profileData["imageUri"] = imageUri

                if (::mAdapter.isInitialized) mAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object
}
