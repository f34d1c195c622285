/*
 * Lets the user edit a display name and pick a profile picture from the device's image store, then
 * returns both to the caller as an activity result. onCreate fills the screen from default shared
 * preferences and seeds absoluteUri with the stored image URI. Picking runs through
 * checkPermissionAndPickImage, the permission callback and onActivityResult, which replaces
 * absoluteUri. saveProfile reads absoluteUri last, so it uploads the picture chosen in this
 * session or, failing that, the one loaded from preferences.
 */
package com.calvinex.musicquiz.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.quiz2.FirebaseTask
import com.calvinex.musicquiz.ui.helper.CircleTransformation
import com.calvinex.musicquiz.ui.helper.resolveMediaUri
import com.squareup.picasso.Picasso
import java.util.UUID

class ProfileActivity : BaseActivity() {
    companion object {
        // Preference and result-extra keys, the same ones the rest of the app reads.
        const val USER_NAME = "user_name"
        const val USER_IMAGE_URL = "user_image_url"
        const val USER_HQ_IMAGE = "user_hq_image"
        const val USER_IMAGE_URI = "user_image_uri"
        // Request codes of the storage permission request and of the image picker.
        const val PERMISSION_READ_EXTERNAL_STORAGE = 2
        const val REQUEST_EXTERNAL_IMAGE_ACCESS = 1
    }

    private val firebaseStorage: FirebaseStorage = FirebaseStorage.getInstance()
    /**
     * Holds the picture to save: set in onCreate from preferences (an empty Uri when none is
     * stored) and replaced by onActivityResult after a pick; saveProfile treats an empty string
     * form as no picture.
     */
    private lateinit var absoluteUri: Uri
    private lateinit var mSharedPreferences: SharedPreferences

    /**
     * Holds the name read from preferences or the one last accepted by saveProfile; onCreate shows
     * it in the edit text.
     */
    private lateinit var userName: String

    private fun checkPermissionAndPickImage() {
        // Below Android M, or with the permission already granted, the picker opens at once;
        // otherwise the answer arrives in onRequestPermissionsResult, which calls this method
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSION_READ_EXTERNAL_STORAGE)
        } else {
            openImagePicker()
        }
    }

    private fun openImagePicker() {
        // The picked image comes back to onActivityResult under REQUEST_EXTERNAL_IMAGE_ACCESS.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, REQUEST_EXTERNAL_IMAGE_ACCESS)
    }


    /**
     * Validates and stores the name, then finishes with a result: CANCELED when there is no
     * picture or it cannot be decoded, OK after starting the uploads. The name goes into
     * preferences and the result intent before any picture check, so it persists even on a
     * CANCELED result.
     */
    private fun saveProfile() {
        val editText = findViewById<EditText>(R.id.profile_edit_text)
        val userName = editText.text.toString()
        // A blank field shows an error dialog and leaves the activity open; nothing is saved.
        if (userName.isNullOrEmpty()) {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.should_not_be_empty))
                    .setTitle(getString(R.string.error))
                    .setNegativeButton(getString(R.string.ok), DismissClickListener)
                    .create().show()
            return
        }
        this.userName = userName
        mSharedPreferences.edit {
            putString(USER_NAME, this@ProfileActivity.userName)
        }

        val intent = Intent().apply {
            putExtra(USER_NAME, this@ProfileActivity.userName)
        }

        // An empty absoluteUri comes from onCreate when no image URI was stored and nothing has
        // been picked since.
        if (TextUtils.isEmpty(absoluteUri.toString())) {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
            return
        }

        Answers.getInstance().logCustom(CustomEvent("Profile Picture Changed"))

        val imageView = ImageView(this)
        imageView.setImageURI(absoluteUri)
        // The bitmap is read from a throwaway ImageView that decodes the URI. A file that is gone
        // or unreadable gives no drawable: the picture is then left as it was.
        val bitmap = (imageView.drawable as? BitmapDrawable)?.bitmap
        if (bitmap == null) {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
            return
        }
        val firebaseTask = FirebaseTask.instance
        // Requires a signed-in user: a null uid throws here, after the name was already stored
        // locally.
        val currentUserUID = FirebaseAuth.getInstance().uid!!

        //Update user_name of user
        firebaseTask.updateUserName(this.userName, currentUserUID)

        val storageReference = firebaseStorage.reference
        // Random names give every save new objects under both paths; earlier uploads are not
        // reused.
        val userImageRef = storageReference.child("images/users/${UUID.randomUUID()}")
        val highQualityRef = storageReference.child("high_quality_images/users/${UUID.randomUUID()}")
        // Both uploads send the same bitmap and differ only in target path, the number passed (50
        // or 100) and the key.
        firebaseTask.uploadBitmap(this, userImageRef, bitmap, 50, USER_IMAGE_URL)
        firebaseTask.uploadBitmap(this, highQualityRef, bitmap, 100, USER_HQ_IMAGE)

        // The local URI is stored only after the uploads have been started, so the next onCreate
        // shows this picture.
        mSharedPreferences.edit {
            putString(USER_IMAGE_URI, absoluteUri.toString())
        }

        intent.putExtra(USER_IMAGE_URI, absoluteUri.toString())
        setResult(RESULT_OK, intent)
        finish()
    }


    /**
     * Has no state, so one shared instance serves every dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EXTERNAL_IMAGE_ACCESS && resultCode == RESULT_OK) {
            // A successful pick that carries no data URI throws here.
            val uri = data?.data!!
            absoluteUri = resolveMediaUri(uri)
            val imageView = findViewById<ImageView>(R.id.profile_image_view)
            // The preview loads the URI as the picker returned it, while absoluteUri keeps the
            // resolved form for saving.
            Picasso.get().load(uri).transform(CircleTransformation()).into(imageView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // The empty default keeps the !! from failing on a first run; Uri.parse of it gives the
        // empty Uri that saveProfile checks for.
        val imageUri = mSharedPreferences.getString(USER_IMAGE_URI, "")!!
        userName = mSharedPreferences.getString(USER_NAME, "")!!

        absoluteUri = Uri.parse(imageUri)
        if (!TextUtils.isEmpty(imageUri)) {
            Picasso.get().load(absoluteUri).transform(CircleTransformation()).into(findViewById<ImageView>(R.id.profile_image_view))
        } else {
            findViewById<ImageView>(R.id.profile_image_view).setImageResource(R.drawable.ic_person_add_black_24dp)
        }

        findViewById<ImageView>(R.id.close_profile_image_view).setOnClickListener {
            // Closing returns CANCELED with no extras and saves nothing.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<EditText>(R.id.profile_edit_text).apply {
            setText(userName)
        }

        findViewById<TextView>(R.id.change_text_view).setOnClickListener { checkPermissionAndPickImage() }
        findViewById<ImageView>(R.id.profile_image_view).setOnClickListener { checkPermissionAndPickImage() }
        findViewById<Button>(R.id.profile_save_button).setOnClickListener { saveProfile() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_READ_EXTERNAL_STORAGE -> {
                // A denial, or an empty result from a cancelled request, leaves the picker closed
                // until the user taps again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionAndPickImage()
                }
            }

        }
    }
}
