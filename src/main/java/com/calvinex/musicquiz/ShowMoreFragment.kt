/*
 * Shows a searchable list of categories in one language, read once from "_Prod/CategoryDetails".
 * The language is the "default_locale" preference or, if that is not set, the device language,
 * upper-cased as the child key. Every returned category has its name and image cached in
 * preferences, but only type-0 categories fill the shared categories list. A text watcher filters
 * that full list on each keystroke and pushes the matches to the adapter, and picking a category
 * navigates to its detail screen.
 */
package com.calvinex.musicquiz

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.calvinex.musicquiz.model.Category
import com.calvinex.musicquiz.ui.adapter.VerticalCategoryAdapter
import com.calvinex.musicquiz.ui.callback.CategoryListener
import com.calvinex.musicquiz.ui.helper.hideKeyboard
import java.util.Locale

class ShowMoreFragment : Fragment(), CategoryListener {

    /**
     * Assigned only when the read returns children; the text watcher checks isInitialized before
     * using it.
     */
    private lateinit var adapter: VerticalCategoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_show_more, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.show_more_recycler_view)
            .layoutManager = LinearLayoutManager(context!!)
        requireView().findViewById<RecyclerView>(R.id.show_more_recycler_view).setHasFixedSize(true)
        view.findViewById<ImageView>(R.id.back_button_show_toolbar)
            .setOnClickListener {
                findNavController().navigateUp()
            }

        // Filled once by the read callback and never changed afterwards; the search always filters
        // this full list, so deleting text brings back every entry.
        val categories: MutableList<Category> = ArrayList()

        val pref = PreferenceManager.getDefaultSharedPreferences(context!!)
        // Example: with no saved preference and device language "de", the read goes to the child
        // "DE".
        var lang = pref.getString("default_locale", Locale.getDefault().language)

        FirebaseDatabase.getInstance().getReference("_Prod").child("CategoryDetails")
            .child(lang.toUpperCase())
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(err: DatabaseError) {

                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Only the true branch acts: with no children nothing is cached and no adapter
                    // is set, so the list stays empty.
                    when (snapshot.hasChildren()) {
                        true -> {

                            // The profile's record rows read each category's name and art under these keys.
                            val names = pref.edit()
                            // only categories of type 0 are listed here
                            snapshot.children.forEach { category ->
                                val cat = category.getValue(Category::class.java)!!
                                // Example: a category with id "42" is cached under "42_name" and
                                // "42_img".
                                names.putString("${cat.id}_name", cat.name).putString("${cat.id}_img", cat.img)
                                if (cat.categoryType == 0) {
                                    categories.add(cat)
                                }
                            }
                            // The cache is written before the view check, so it is saved even when
                            // the screen has already been left.
                            names.apply()
                            // The screen may have been left before the read returned.
                            if (this@ShowMoreFragment.view == null) return

                            adapter = VerticalCategoryAdapter(
                                context!!,
                                categories
                            )
                            // Routes row taps to onCategory below.
                            adapter.setListener(this@ShowMoreFragment)
                            requireView().findViewById<RecyclerView>(R.id.show_more_recycler_view).adapter =
                                adapter
                        }
                    }
                }
            })

        requireView().findViewById<RecyclerView>(R.id.show_more_recycler_view)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // The keyboard is hidden only when a drag starts, not on every scroll step.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        activity!!.hideKeyboard()
                    }
                }

            })

        requireView().findViewById<EditText>(R.id.search_singer_edit_text)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Query and names are both lower-cased, so matching ignores case: "ab" matches
                    // "ABBA".
                    val lowerCase = text.toString().toLowerCase()
                    val filtered = categories.filter {
                        // A null name counts as empty, so such a category matches only an empty
                        // query.
                        val categoryName = it.name?.toLowerCase()
                        (categoryName ?: "").contains(lowerCase)
                    }

                    // Before the category read has finished there is no list to filter yet.
                    if (::adapter.isInitialized) adapter.setCategories(filtered)
                }
            })
    }

    override fun onCategory(category: Category) {
        // All values go as strings, e.g. categoryType 0 becomes "0".
        val bundle = Bundle().apply {
            putString("category_name", category.name)
            putString("category_id", category.id)
            putString("category_image_path", category.img)
            putString("category_type", category.categoryType.toString())
        }

        findNavController().navigate(
            R.id.action_showMoreFragment_to_categoryDetailFragment,
            bundle
        )

        // Clearing the text runs onTextChanged with an empty query, which resets the adapter to
        // the full list.
        requireView().findViewById<EditText>(R.id.search_singer_edit_text).setText("")
    }

    override fun onAction() {

    }
}
