/*
 * Wraps the app's Firebase work in one lazily created shared object: Remote Config defaults and
 * fetch, a server-time check that tracks the current week and month, leaderboard and profile
 * writes, image upload, song requests, likes and push-token sync. Data flows out from default
 * SharedPreferences and QuizConfig into Realtime Database paths, and the nested listener classes
 * carry results back into SharedPreferences, QuizConfig or the EventBus. updateLeaderboard keys
 * its boards by QuizConfig.week and QuizConfig.month, which only WeekListener sets, so checkWeek
 * should have completed first. Database writes here are issued without completion listeners.
 */
package com.calvinex.musicquiz.model.quiz2

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.preference.PreferenceManager
import android.text.TextUtils
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.calvinex.musicquiz.model.User
import com.calvinex.musicquiz.model.quiz2.QuizConfig.Companion as QuizConfig
import com.calvinex.musicquiz.ui.helper.getCacheExpiration
import com.calvinex.musicquiz.ui.helper.showErrorFlashbar
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import java.io.ByteArrayOutputStream

/**
 * The private constructor means the only FirebaseTask is the one Holder creates, reached through
 * instance.
 */
class FirebaseTask private constructor() {
        companion object {

            /**
             * Kotlin's lazy is synchronized by default, so concurrent first reads still get the
             * same object.
             */
            val instance : FirebaseTask by lazy { Holder.obj }
        }

    // Holds the single instance, created lazily on first access
    private object Holder { val obj = FirebaseTask() }

    /**
     * Defaults are given as strings because RemoteConfigFetchListener reads every key with
     * getString; a key the server lacks yields, for example, "4000" for low_score_threshold, and
     * remote_url yields an empty string.
     */
    fun setRemoteDefaults() {
        val instance = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        instance.setConfigSettings(settings)
        val defaults = mapOf(
                "remote_url" to "",
                "medium_score_threshold" to "11000",
                "low_score_threshold" to "4000")
        instance.setDefaults(defaults)
    }

    /**
     * On success the fetched values are activated and copied into QuizConfig; on failure an error
     * bar is shown only when an activity was passed.
     */
    fun fetchRemoteConfig(context: Activity?) {
        val instance = FirebaseRemoteConfig.getInstance()
        val cacheExpiration = instance.getCacheExpiration()
        instance.fetch(cacheExpiration).addOnSuccessListener(
                RemoteConfigFetchListener(instance)
        ).addOnFailureListener(FetchFailureListener(context))
    }

    /**
     * keepSynced keeps the time node cached locally, and the single-value read on time/id is
     * answered by WeekListener.
     */
    fun checkWeek(context: Context) {
        val remoteTime = FirebaseDatabase.getInstance().getReference("time")
        remoteTime.keepSynced(true)
        remoteTime.child("id").addListenerForSingleValueEvent(WeekListener(context))
    }

    // Reads the server time, resets the weekly bonus when the week changed and stores the current week and month
    protected class WeekListener(private val context: Context) : ValueEventListener {

        override fun onDataChange(snapshot: DataSnapshot) {
            // The cast requires time/id to exist as a string; a missing node gives null, and the
            // cast throws instead of producing a week.
            val value = snapshot.getValue<String>(String::class.java) as String
            val serverTime = DateTime.parse(value)
            // weekOfWeekyear is the ISO week number (1 to 53) and monthOfYear runs 1 to 12; both
            // become strings such as "10" and "3" for use as path keys.
            val week = "${serverTime.weekOfWeekyear().get()}"
            val month = "${serverTime.monthOfYear().get()}"
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val weekFromShared = sharedPreferences.getString("week", "")

            // Example: stored "9" and server "10" differ, so bonus_points_collected is reset to 0;
            // on first run the stored value is "", which also differs.
            if (weekFromShared != week){
                val edit = sharedPreferences.edit()
                edit.putInt("bonus_points_collected",0)
                edit.apply()
            }

            QuizConfig.week = week
            QuizConfig.month = month

            val editor = sharedPreferences.edit()
            editor.putString("week", week)
            editor.apply()
        }

        /**
         * On cancellation QuizConfig keeps whatever week and month it already held.
         */
        override fun onCancelled(err: DatabaseError) {}
    }

    /**
     * Requires a signed-in user, since the !! throws otherwise. Each setValue replaces the node,
     * so the weekly and monthly boards hold this game's points rather than a best or a sum; with
     * week "10" and category "3" the first write goes to LeaderBoard/WeeklyBoard/10/3/<uid>.
     */
    fun updateLeaderboard(context: Context, point: Int, categoryId: String, categoryName: String) {
        val user: FirebaseUser = FirebaseAuth.getInstance().currentUser!!
        val  userId: String = user.uid

        val week ="${QuizConfig.week}"
        val month = "${QuizConfig.month}"
        val database: DatabaseReference?
        var referenceMonthly: DatabaseReference? = null
        var referenceWeekly: DatabaseReference? = null
        var weeklyGlobalReference: DatabaseReference? = null
        var totalCategoryReference: DatabaseReference? = null
        var userProfileReference: DatabaseReference? = null

        database = FirebaseDatabase.getInstance().getReference("LeaderBoard")
        referenceWeekly = database.child("WeeklyBoard")
        referenceMonthly = database.child("MonthlyBoard")
        weeklyGlobalReference = database.child("WeeklyAllGlobal")
        totalCategoryReference = database.child("TotalCategoryPoint")
        userProfileReference = FirebaseDatabase.getInstance().getReference("userProfile")

        val defPref = PreferenceManager.getDefaultSharedPreferences(context)

        // Missing preferences default to empty strings, which are then written to the server as
        // they are.
        val userName = defPref.getString("user_name","")
        val userPictureUrl = defPref.getString("user_image_url","")
        val userPictureHQUrl = defPref.getString("user_hq_image","")
        // The category total is the stored per-category value, which already holds this game's
        // points (the summary saves them first); it is sent to the server as it stands.
        var currentPointFromCat = defPref.getInt("category_id_$categoryId", 0)

        referenceWeekly.child(week).child(categoryId).child(userId).setValue(User(userPictureUrl,point.toLong(),userName))
        referenceMonthly.child(month).child(categoryId).child(userId).setValue(User(userPictureUrl,point.toLong(),userName))
        // A map is used rather than User so the category name can be included; with one entry per
        // user per week, the last game in any category replaces it.
        val container = hashMapOf(
                "category" to categoryName,
                "picture" to userPictureUrl,
                "point" to point,
                "userName" to userName)
        val weeklyGlobalRef = weeklyGlobalReference.child(week).child(userId)
        weeklyGlobalRef.keepSynced(true)
        weeklyGlobalRef.setValue(container)
        val categoryTotalRef = totalCategoryReference.child(categoryId).child(userId)
        categoryTotalRef.keepSynced(true)
        categoryTotalRef.setValue(User(userPictureUrl,currentPointFromCat.toLong(),userName))

        val profileRef = userProfileReference.child(userId)
        profileRef.keepSynced(true)
        // Records/<categoryId> is overwritten with this game's points, not the category total.
        profileRef.child("Records").child(categoryId).setValue(point)
        profileRef.child("name").setValue(userName)
        // Stored in Unix seconds.
        profileRef.child("lastUpdate").setValue(System.currentTimeMillis() / 1000)

        // These counters are kept in preferences outside this method and are copied to the server
        // unchanged.
        val bonusPoints:  Int = defPref.getInt("bonus_points_collected", 0)
        val gameCount : Int = defPref.getInt("games_played", 0)
        val totalPoint: Int = defPref.getInt("total_point", 0)

        // Child keys b, c and p receive the bonus points, game count and total points; Pic holds
        // the high-quality picture URL that UserProfileListener reads back.
        val userRef = profileRef.child("User")
        userRef.child("b").setValue(bonusPoints)
        userRef.child("c").setValue(gameCount)
        userRef.child("p").setValue(totalPoint)
        userRef.child("Pic").setValue(userPictureHQUrl)
    }

    /**
     * compress is the JPEG quality (0 to 100) passed to Bitmap.compress, and the whole encoded
     * image is held in memory before upload. Control then runs from putBytes through
     * DownloadUrlContinuation to SaveUrlListener, which stores the final URL under preferenceKey.
     */
    fun uploadBitmap(context: Context, reference: StorageReference, bitmap: Bitmap, compress: Int, preferenceKey: String) {

        val baos = ByteArrayOutputStream()
        bitmap.compress (Bitmap.CompressFormat.JPEG,compress, baos)

        val data = baos.toByteArray()
        val uploadTask = reference.putBytes(data)

        uploadTask
                .continueWithTask(DownloadUrlContinuation(reference))
                .addOnCompleteListener(SaveUrlListener(context, preferenceKey))
    }

    protected class DownloadUrlContinuation(private val reference: StorageReference) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {

        @Throws(Exception::class)
        override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
            // A failed upload ends the chain with its exception, so no download URL is requested
            // and SaveUrlListener keeps the preference as it was.
            if (!task.isSuccessful) {
                throw task.exception!!
            }
            // The download URL request is a second task whose result becomes the result of the
            // whole chain.
            return reference.downloadUrl
        }
    }

    protected class SaveUrlListener(private val context: Context, private val preferenceKey: String) : OnCompleteListener<Uri> {

        override fun onComplete(task: Task<Uri>) {
            // A failed download-URL request also lands here unsuccessful, leaving the stored value
            // unchanged.
            if (task.isSuccessful) {
                val downloadUrl = task.result.toString()
                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                val edit = defaultSharedPreferences.edit()
                edit.putString(preferenceKey, downloadUrl)
                edit.apply()
            }
        }
    }

    /**
     * push generates a unique child key for each call, so requests never overwrite one another;
     * time is in Unix seconds.
     */
    fun requestSong(content: String) {
        val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        // userId is null when no user is signed in, and the request is still written.
        val  userId: String? = user?.uid

        val time = System.currentTimeMillis() / 1000

        var ref : DatabaseReference? = FirebaseDatabase.getInstance().getReference("istekSarkilar")

        val container = hashMapOf(
                "istek" to content,
                "time" to time,
                "user" to userId)

        ref?.push()?.setValue(container)
    }

    /**
     * Nothing happens without a signed-in user. The like is stored under likes/<likerUid>, so
     * repeated likes by the same user set the same node.
     */
    fun likeProfile(id: String, context: Context) {

        var user: FirebaseUser? = FirebaseAuth.getInstance().currentUser

        user?.uid?.let {
            var ref : DatabaseReference? = FirebaseDatabase.getInstance().getReference("userProfile")
            val profile = ref?.child(id)
            profile?.child("likes")?.child(it)?.setValue(true)

            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val edit = defaultSharedPreferences.edit()
            // Marks the profile as liked locally so the state is known without reading the server.
            edit.putBoolean("liked_$id", true)
            edit.apply()
        }
    }

    /**
     * Only the name child is replaced; the profile's User node and records are left as they are.
     */
    fun updateUserName(name: String, uid: String) {
        var ref : DatabaseReference? = FirebaseDatabase.getInstance().getReference("userProfile")
        val profile = ref?.child(uid)
        profile?.child("name")?.setValue(name)
    }


    /**
     * The result is not returned but posted on the EventBus by UserProfileListener.
     */
    fun loadUserProfile(uid: String) {
        val ref = FirebaseDatabase.getInstance().getReference("userProfile")

        ref.child(uid).addListenerForSingleValueEvent(UserProfileListener(uid))
    }

    /**
     * Skipped entirely when no uid is stored. An empty storedToken triggers an asynchronous
     * FirebaseInstanceId lookup; otherwise the given token is used. Either path writes it to
     * userProfile/<uid>/token and to the token preference.
     */
    fun refreshToken(storedToken: String?, context: Context) {

        val defaultSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val userId = defaultSharedPreferences.getString("uid", "")
        if (TextUtils.isEmpty(userId)) return

        if (TextUtils.isEmpty(storedToken)) {
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {

                override fun onComplete(task: Task<InstanceIdResult>) {
                    // A failed lookup saves nothing, so the next call with an empty token requests
                    // it again.
                    if (task.isSuccessful) {

                        val newToken = task.result!!.token
                        saveToken(newToken, userId)
                        val edit = defaultSharedPreferences.edit()
                        edit.putString("token", newToken)
                        edit.apply()
                    }
                }
            })
        } else {

            saveToken(storedToken, userId)

            val editor: SharedPreferences.Editor = defaultSharedPreferences.edit()
            editor.putString("token", storedToken)
            editor.apply()
        }
    }

    /**
     * Replaces any previous token at userProfile/<userId>/token.
     */
    private fun saveToken(token: String?, userId: String) {
        var reference = FirebaseDatabase.getInstance().getReference("userProfile")

        val ref = reference.child(userId).child("token")
        ref.setValue(token)
    }

    /**
     * Builds a User from the profile's name and User/Pic, using null for absent fields, and tags
     * it with the requested uid so subscribers can match it to their request. A cancelled read
     * posts nothing.
     */
    class UserProfileListener(private val uid: String): ValueEventListener {
        override fun onCancelled(error: DatabaseError) {

        }

        override fun onDataChange(snapshot: DataSnapshot) {

            val userNode = snapshot.child("User")
            val name = snapshot.child("name").getValue<String>(String::class.java)
            val pic = userNode.child("Pic").getValue(String::class.java)
            val addedUser = User(pic, userName = name)
            addedUser.setUserId(uid)
            EventBus.getDefault().post(addedUser)
        }

    }

    /**
     * activateFetched must run before the reads, otherwise getString returns the previously active
     * values or defaults. The thresholds stay strings; medium_score_threshold is stored in
     * highScoreLimit and remote_url in lastCode.
     */
    protected class RemoteConfigFetchListener(
            private val config: FirebaseRemoteConfig): OnSuccessListener<Void?> {
        override fun onSuccess(t: Void?) {
            config.activateFetched()
            val remoteUrl = config.getString("remote_url")
            QuizConfig.lastCode = remoteUrl
            val remoteLowScore = config.getString("low_score_threshold")
            QuizConfig.lowScoreLimit = remoteLowScore
            val remoteMedScore = config.getString("medium_score_threshold")
            QuizConfig.highScoreLimit = remoteMedScore
        }
    }

    /**
     * Passing a null activity makes fetch failures silent.
     */
    protected class FetchFailureListener(private val context: Activity?): OnFailureListener {


        override fun onFailure(exception: java.lang.Exception) {
            if (context != null) {
                context.showErrorFlashbar()
            }
        }
    }
}
