/*
 * Runs a four-page onboarding pager that collects the player's name and an optional profile photo,
 * then registers the player and opens HomeActivity. The selected page decides which input fields
 * and buttons are visible. The next button advances pages until the last one, where it checks the
 * name, writes registration data to the default SharedPreferences and starts anonymous Firebase
 * sign-in. A photo goes through a storage permission check, the gallery picker, Picasso loading
 * into a circular portrait, and two uploads through FirebaseTask. onCreate must run first, because
 * it fills mFragments and mSharedPreferences, which the callbacks read.
 */
package com.calvinex.musicquiz.ui.showcase

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.view.ViewPager.OnPageChangeListener
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.quiz2.FirebaseTask
import com.calvinex.musicquiz.ui.activity.HomeActivity
import com.calvinex.musicquiz.ui.helper.CircleTransformation
import com.calvinex.musicquiz.ui.helper.hideKeyboardForView
import com.calvinex.musicquiz.ui.helper.resolveMediaUri
import com.calvinex.musicquiz.ui.helper.setScrollSpeed
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import me.relex.circleindicator.CircleIndicator
import java.util.UUID

/**
 * The activity is its own page-change and click listener, so both the skip and next buttons go
 * through onClick.
 */
class ShowcaseActivity : AppCompatActivity(), OnPageChangeListener, View.OnClickListener {
    companion object

    /**
     * Slides are kept in page order. The adapter and onPageSelected both index into this list, so
     * a list position equals a pager position.
     */
    private lateinit var mFragments: ArrayList<Fragment>
    /**
     * Holds the positions whose intro animation has already played, so revisiting a page does not
     * replay it.
     */
    private lateinit var mVisitedPages: ArrayList<Int>
    private lateinit var mSharedPreferences: SharedPreferences
    /**
     * Set when the last page is selected and never cleared. After that, next always acts as the
     * finish action, even if the user pages back.
     */
    private var lastPageReached = false
    private val context: Context = this
    /**
     * True until the first zero-offset scroll callback, which selects page 0 by hand exactly once.
     */
    private var initialScroll = true
    private var firebaseStorage = FirebaseStorage.getInstance()

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {

        // Request code 2 pairs with requestStoragePermission. On a grant, calling it again finds
        // the permission held and opens the picker. A denial, or an empty result from a cancelled
        // dialog, does nothing.
        when (requestCode) {
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission()
            }
        }
    }

    /**
     * The runtime check applies only from API 23 (M). On older versions the permission is granted
     * at install, so the picker opens directly.
     */
    private fun requestStoragePermission() {
        if (SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                            this, READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                        this, arrayOf(READ_EXTERNAL_STORAGE), 2
                )
            } else {
                pickImage()
            }
        } else {
            pickImage()
        }
    }

    private fun pickImage() {
        val i = Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // Request code 1 is the one onActivityResult matches.
        startActivityForResult(i, 1)
    }

    private fun isNameEntered(): Boolean {
        val nameEditText = findViewById<EditText>(R.id.mNameEditText)
        // Only an empty string is rejected, so a name made of spaces counts as entered.
        return !TextUtils.isEmpty(nameEditText.text.toString())
    }

    override fun onActivityResult(
            requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns a non-OK result, which leaves the portrait and the stored URI
        // unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val pickedUri = data?.data
            Picasso.get()
                    .load(data?.data)
                    .transform(CircleTransformation())
                    .fit()
                    .centerCrop()
                    .into(
                            findViewById<ImageView>(R.id.mPortraitImageView),
                            object : Callback {
                                override fun onSuccess() {
                                    val imageView =
                                        findViewById<ImageView>(R.id.mPortraitImageView)
                                    // This runs after Picasso has drawn the cropped, circular
                                    // image, so the bitmap uploaded is that transformed version,
                                    // not the picked file.
                                    val bitmap = (imageView.drawable as BitmapDrawable).bitmap
                                    val storageReference = firebaseStorage.reference
                                    // Each upload path gets its own random UUID. The two copies
                                    // therefore have different names, and a repeated pick writes
                                    // new objects instead of replacing the old ones.
                                    val userImageRef = storageReference.child(
                                            "images/users/${UUID.randomUUID()}"
                                    )

                                    val highQualityRef = storageReference.child(
                                            "high_quality_images/users/${UUID.randomUUID()}"
                                    )
                                    // The same bitmap goes to both paths. The two calls differ
                                    // only in the reference, the number 50 or 100, and the key
                                    // string.
                                    FirebaseTask.instance.uploadBitmap(
                                            context,
                                            userImageRef,
                                            bitmap,
                                            50,
                                            "user_image_url"
                                    )
                                    FirebaseTask.instance.uploadBitmap(
                                            context,
                                            highQualityRef,
                                            bitmap,
                                            100,
                                            "user_hq_image"
                                    )
                                    // The picked content URI is resolved and its string is stored
                                    // under user_image_uri. The finish step checks this key to
                                    // grant the photo bonus.
                                    val localUri = context.resolveMediaUri(
                                            pickedUri!!
                                    )
                                    val spe = mSharedPreferences.edit()
                                    spe.putString(
                                            "user_image_uri",
                                            localUri.toString()
                                    )
                                    spe.apply()
                                }

                                // If loading fails, nothing is uploaded or stored, so the photo
                                // bonus is not granted later.
                                override fun onError(e: Exception) {}
                            })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The skip button moves one page back, not forward. It is hidden on the first and last
            // pages.
            R.id.skipButton -> findViewById<ViewPager>(R.id.viewPager).apply {
                setCurrentItem(
                        this.currentItem - 1, true
                )
            }
            R.id.nextButton -> {
                // Before the last page, next only advances one page. On the last page, a name is
                // required before finishing.
                if (lastPageReached) {
                    if (isNameEntered()) {
                        startActivity(Intent(context, HomeActivity::class.java))
                        // The empty default means no photo was stored. For example, after a
                        // successful pick the URI string is non-empty, so 50 bonus points are
                        // written; otherwise that key is left untouched.
                        val localUri = mSharedPreferences.getString("user_image_uri", "")
                        val sp: SharedPreferences.Editor =
                            mSharedPreferences.edit()
                        sp.putBoolean("user_registered", true)
                        sp.putString(
                                "user_name",
                                findViewById<EditText>(R.id.mNameEditText).text.toString()
                        )
                        if (!TextUtils.isEmpty(localUri)) {
                            sp.putInt("bonus_points_collected", 50)
                        }
                        sp.apply()
                        // This read comes right after apply(), which updates the in-memory
                        // preferences at once, so it returns the name just typed.
                        val name = mSharedPreferences.getString("user_name", "")
                        // Sign-in runs asynchronously and finish() below does not wait for it. The
                        // listener still uses this activity as its context when it completes.
                        FirebaseAuth.getInstance().signInAnonymously()
                                .addOnCompleteListener(
                                        object : OnCompleteListener<AuthResult> {
                                            override fun onComplete(task: Task<AuthResult>) {
                                                if (task.isSuccessful) {
                                                    // On success, the anonymous user's uid is sent with
                                                    // the name to FirebaseTask. The uid is also saved
                                                    // under uid in the same default preferences file
                                                    // that mSharedPreferences points to.
                                                    val user = task.result!!.user
                                                    val uid = user.uid
                                                    FirebaseTask.instance
                                                            .updateUserName(
                                                                    name, uid
                                                            )
                                                    val sharedPreferences =
                                                        PreferenceManager.getDefaultSharedPreferences(
                                                                this@ShowcaseActivity
                                                        )
                                                    val spe = sharedPreferences.edit()
                                                    spe.putString("uid", uid)
                                                    spe.apply()
                                                    // This passes null as the token, unlike the
                                                    // messaging service's onNewToken, which passes the
                                                    // token it received.
                                                    FirebaseTask.instance.refreshToken(
                                                            null,
                                                            this@ShowcaseActivity
                                                    )
                                                }
                                            }
                                        })
                        finish()
                    } else {
                        // With no name entered, the pager jumps back to position 1, the page where
                        // onPageSelected shows the name field.
                        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(
                                1, true
                        )
                        Toast.makeText(
                                this, getString(R.string.type_your_name), Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    findViewById<ViewPager>(R.id.viewPager).apply {
                        setCurrentItem(
                                this.currentItem + 1, true
                        )
                    }
                }

            }
        }
    }

    /**
     * Builds the four slides, wires up the pager, indicator, listeners and window flags, and loads
     * preferences. The final newInstance argument is true only for the first slide.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_showcase)

        val slide1 = ShowcaseSlides.Companion.newInstance(
                ContextCompat.getColor(context, android.R.color.holo_orange_light),
                "Hoşgeldin",
                "Harika müzikler eşliğinde arkadaşlarınla yarış! En iyinin sen olduğunu kanıtla",
                R.raw.funky_chicken,
                true
        )
        val slide2 = ShowcaseSlides.Companion.newInstance(
                ContextCompat.getColor(context, android.R.color.holo_blue_bright),
                "İsmin nedir ?",
                "Seni tanımak istiyoruz. Efsaneler isimleriyle yaşar",
                R.raw.emoji_wink, false
        )
        val slide3 = ShowcaseSlides.Companion.newInstance(
                ContextCompat.getColor(context, android.R.color.holo_purple),
                "Fotoğraf seç",
                "En güzel fotoğrafını seç.\n" + "(+50 Bonus Puan)",
                R.raw.foto_icon_, false
        )
        val slide4 = ShowcaseSlides.Companion.newInstance(
                ContextCompat.getColor(context, android.R.color.holo_green_light),
                "Bitti",
                "İşte bu kadar basit. İyi eğlenceler.",
                R.raw.check, false
        )

        // The gallery button and the portrait image both start the same permission-then-pick flow.
        findViewById<Button>(R.id.mPickFromGalleryButton).setOnClickListener(
                { requestStoragePermission() })

        mFragments = arrayListOf(slide1, slide2, slide3, slide4)
        mVisitedPages = ArrayList()

        val adapter = ShowcasePagerAdapter()
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<CircleIndicator>(R.id.indicator).setViewPager(
                findViewById(R.id.viewPager)
        )
        findViewById<ImageView>(R.id.skipButton).setOnClickListener(this)
        findViewById<ImageView>(R.id.nextButton).setOnClickListener(this)
        findViewById<ImageView>(R.id.mPortraitImageView).setOnClickListener({
            requestStoragePermission()
        })
        findViewById<ViewPager>(R.id.viewPager).setPageTransformer(
                true,
                SlidePageTransformer()
        )
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)

        // FLAG_LAYOUT_IN_SCREEN lets the window lay out over the whole screen, including the
        // status bar area. It is applied only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    )
        }

        findViewById<ViewPager>(R.id.viewPager).setScrollSpeed(
                context, 1000
        )

        // This is assigned after the listeners are attached, but no click or result callback can
        // arrive before onCreate returns, so they always see it set.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                context
        )
        findViewById<FrameLayout>(R.id.fragment_container)
                .setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        // Any touch on the container hides the soft keyboard. Returning false
                        // leaves the event unconsumed, so the view's normal touch handling still
                        // runs.
                        hideKeyboardForView(
                                this@ShowcaseActivity,
                                findViewById<FrameLayout>(R.id.fragment_container)
                        )
                        return false
                    }
                })
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
            position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {
        // ViewPager does not call onPageSelected for the page shown at start. The first settled
        // scroll callback at offset 0 therefore triggers it by hand, once.
        if (initialScroll && positionOffset == 0f && positionOffsetPixels == 0) {
            onPageSelected(0)
            initialScroll = false
        }
    }

    override fun onPageSelected(position: Int) {
        val fragment = mFragments[position]
        // Each slide's arguments must contain color, and the root background takes that slide's
        // color.
        val color = fragment.arguments!!.getInt("color")
        findViewById<RelativeLayout>(R.id.rootView).setBackgroundColor(color)
        findViewById<ImageView>(R.id.skipButton).visibility = View.VISIBLE
        // The animation plays only on the first visit to a page. For example, moving through pages
        // 0, 1, 0 plays page 0's animation once.
        if (!mVisitedPages.contains(position)) {
            mVisitedPages.add(position)
            fragment.view.findViewById<LottieAnimationView>(R.id.animationView)
                .playAnimation()
        }
        // Visibility by page: 0 hides skip, name and gallery; 1 shows the name field; 2 shows the
        // gallery button; 3 hides all three. Skip is made visible above, so it stays visible on
        // pages 1 and 2.
        when (position) {
            0 -> {
                findViewById<ImageView>(R.id.skipButton).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.mNameEditText).visibility = View.INVISIBLE
                findViewById<Button>(R.id.mPickFromGalleryButton).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<Button>(R.id.mPickFromGalleryButton).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.mNameEditText).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<Button>(R.id.mPickFromGalleryButton).visibility = View.VISIBLE
                findViewById<EditText>(R.id.mNameEditText).visibility = View.INVISIBLE
            }
            else -> {
                findViewById<ImageView>(R.id.skipButton).visibility = View.INVISIBLE
                findViewById<Button>(R.id.mPickFromGalleryButton).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.mNameEditText).visibility = View.INVISIBLE
            }
        }
        // With four slides, lastIndex is 3. Selecting page 3 arms the finish action and swaps the
        // next icon for the done icon, which is not swapped back on earlier pages.
        if (position == mFragments.lastIndex) {
            lastPageReached = true
            findViewById<ImageView>(R.id.nextButton).setImageDrawable(
                    ContextCompat.getDrawable(
                            context, R.drawable.ic_done_white_24dp
                    )
            )
            findViewById<ImageView>(R.id.skipButton).visibility = View.INVISIBLE
        }
    }

    /**
     * The adapter hands out the same fragment instances held in mFragments, so onPageSelected
     * works with the views of those exact objects.
     */
    private inner class ShowcasePagerAdapter :
            FragmentStatePagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int = mFragments.size
    }
}
