/*
 * RecyclerView adapter that renders a list of categories as cards with artwork and a title, and
 * forwards a tap to a CategoryListener through onCategory. setListener must be called before the
 * first tap, because the static getListener throws while the listener is still unset. Creation and
 * binding go through typed helpers: createCategoryViewHolder inflates the card layout, and
 * bindCategoryViewHolder passes categories.get(position) to the holder's bind.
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
 * Shows categories as regular cards.
 */
public final class RegularCategoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Kept by reference with no setter, so this adapter's rows change only if the caller mutates
     * the list and notifies the adapter.
     */
    private final List<Category> categories;
    /**
     * Null until setListener is called. It is read only when a card is tapped, so it may be set
     * after the adapter is attached.
     */
    private CategoryListener listener;

    public RegularCategoryAdapter(Context context, List<Category> songList) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(songList, "songList");

        this.context = context;
        this.categories = songList;
    }

    // Throws when no listener has been set yet.
    public static final CategoryListener getListener(RegularCategoryAdapter adapter) {
        // Holders call this static form with the enclosing adapter, so the field is read at the
        // moment of the tap.
        CategoryListener listener = adapter.listener;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
        }
        return listener;
    }


    /**
     * Non-static, so its click listener can reach the enclosing adapter's listener.
     */
    public final class RegularCategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundView;
        private TextView titleView;

        public RegularCategoryViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");

            backgroundView = itemView.findViewById(R.id.play_list_image_view);
            titleView = itemView.findViewById(R.id.playlist_text_view);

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
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Tapping before setListener throws here. The captured category is the one
                    // from the most recent bind, so a recycled card reports what it currently
                    // shows.
                    RegularCategoryAdapter.getListener(RegularCategoryAdapter.this).onCategory(category);
                }
            });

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

    public RegularCategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // attachToRoot is false because RecyclerView attaches the card itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.regular_card_layout, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(rootView, "rootView");
        RegularCategoryViewHolder regularCategoryViewHolder = new RegularCategoryViewHolder(rootView);
        return regularCategoryViewHolder;
    }

    public void bindCategoryViewHolder(RegularCategoryViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        Category category = categories.get(position);
        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder returns only RegularCategoryViewHolder
        // instances.
        bindCategoryViewHolder((RegularCategoryAdapter.RegularCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

}
