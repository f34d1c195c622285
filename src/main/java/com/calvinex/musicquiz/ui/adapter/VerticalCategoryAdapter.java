/*
 * RecyclerView adapter that renders categories as vertical cards with artwork and a title. The
 * list can be swapped later with setCategories, which refreshes every row. Taps go to a
 * CategoryListener that must be set with setListener before the first tap: a category whose id
 * equals "random" calls onAction, and any other category calls onCategory with itself.
 * onCreateViewHolder and onBindViewHolder delegate to typed helpers that inflate the card layout
 * and bind categories.get(position).
 */
package com.calvinex.musicquiz.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinex.musicquiz.R;
import com.calvinex.musicquiz.model.Category;
import com.calvinex.musicquiz.ui.helper.AppUtilsKt;
import com.calvinex.musicquiz.ui.callback.CategoryListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows categories as vertical cards; the "random" category triggers a random pick.
 */
public final class VerticalCategoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Unset until setListener is called, and read only when a card is tapped.
     */
    private CategoryListener listener;

    /**
     * Not final because setCategories replaces it; the count and binding always read the current
     * list.
     */
    private List<Category> categories;

    @Override
    public int getItemCount() {
        // Reads whichever list is current, so the count changes as soon as setCategories runs.
        return categories.size();
    }

    public VerticalCategoryAdapter(Context context, List<Category> songList) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(songList, "songList");

        this.context = context;
        this.categories = songList;
    }

    // Throws when no listener has been set yet.
    public static final CategoryListener getListener(VerticalCategoryAdapter adapter) {
        CategoryListener listener = adapter.listener;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
        }
        return listener;
    }


    /**
     * Non-static, so its click listeners can reach the enclosing adapter's listener.
     */
    public final class VerticalCategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundView;
        private TextView titleView;

        public VerticalCategoryViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");

            backgroundView = itemView.findViewById(R.id.singer_list_image_view);
            titleView = itemView.findViewById(R.id.singer_list_text_view);
        }

        public final void bind(final Category category) {
            Intrinsics.checkParameterIsNotNull(category, "category");

            // BACKGROUND IMAGE
            final String img = category.getImg();
            // A null image clears the card, so a recycled card drops the previous category's
            // artwork.
            if (img != null) {
                ImageView backgroundImageView = backgroundView;
                Intrinsics.checkExpressionValueIsNotNull(backgroundImageView, "backgroundImageView");
                // Only non-null image URLs reach loadArtImage.
                AppUtilsKt.loadArtImage(backgroundImageView, img);
            } else {
                // Cancelling any pending load for this view keeps an earlier category's image from
                // arriving later and filling the cleared card.
                Picasso.get().cancelRequest(backgroundView);
                backgroundView.setImageDrawable(null);
            }

            // CLICK LISTENER
            if (Intrinsics.areEqual(category.getId(), "random")) {
                // The id comparison accepts a null id, which takes the onCategory branch. For
                // example, an id of "random" calls onAction(), while an id of "pop" calls
                // onCategory with that category.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The random card passes no category; the listener chooses what to open.
                        VerticalCategoryAdapter.getListener(VerticalCategoryAdapter.this).onAction();
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Captures the bound category, so a recycled card reports the category it
                        // currently shows. Tapping before setListener throws through getListener.
                        VerticalCategoryAdapter.getListener(VerticalCategoryAdapter.this).onCategory(category);
                    }
                });
            }

            // TEXT
            final TextView textView = titleView;
            Intrinsics.checkExpressionValueIsNotNull(textView, "textView");
            // A null name leaves the title empty, because TextView shows null text as "".
            textView.setText(category.getName());
        }
    }

    public final void setListener(CategoryListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    public VerticalCategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // attachToRoot is false because RecyclerView attaches the card itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.vertical_card_layout, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(rootView, "rootView");
        VerticalCategoryViewHolder holder = new VerticalCategoryViewHolder(rootView);
        return holder;
    }

    public void bindCategoryViewHolder(VerticalCategoryViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Category category = categories.get(position);
        holder.bind(category);
    }

    public final void setCategories(List<Category> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        // The list is swapped by reference and every row is rebound. For example, replacing a
        // 5-item list with a 3-item one makes getItemCount return 3, and the extra cards go away.
        this.categories = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder returns only VerticalCategoryViewHolder
        // instances.
        bindCategoryViewHolder((VerticalCategoryAdapter.VerticalCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }
}
