/*
 * RecyclerView adapter that shows a list of users as rows, each with a round picture and a name.
 * Tapping a row posts a LikedUserAdapterHandler event for that user on the default EventBus.
 * onCreateViewHolder and onBindViewHolder delegate to typed helpers that inflate the cell layout
 * and bind users.get(position). The list is kept by reference, so a caller that changes it has to
 * notify the adapter.
 */
package com.calvinex.musicquiz.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinex.musicquiz.R;
import com.calvinex.musicquiz.model.LikedUserAdapterHandler;
import com.calvinex.musicquiz.model.User;
import com.calvinex.musicquiz.ui.helper.CircleTransformation;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** Lists users with their picture and name. */
public final class LikerAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Both the item count and binding read this list directly; nothing here copies or replaces it.
     */
    private final List<User> users;

    public LikerAdapter(Context context, List<User> users) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(users, "users");

        this.context = context;
        this.users = users;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; taps are reported through the event
     * bus instead.
     */
    public static final class LikerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView pictureView;
        private final TextView nameView;

        public LikerViewHolder(View view) {
            super(view);

            pictureView = view.findViewById(R.id.profile_liker_image_view);
            nameView = view.findViewById(R.id.profile_liker_text_view);
        }

        public final void bind(final User user) {
            Intrinsics.checkParameterIsNotNull(user, "user");

            final String picture = user.getPicture();
            final String userName = user.getUserName();

            // TextUtils.isEmpty treats null and "" alike, so either one shows the placeholder
            // person icon instead of starting a load.
            if (!TextUtils.isEmpty(picture)) {
                Picasso.get().load(picture).transform(new CircleTransformation()).into(pictureView);
            } else {
                pictureView.setImageResource(R.drawable.ic_person_36dp);
            }

            Intrinsics.checkExpressionValueIsNotNull(nameView, "userNameTextView");
            nameView.setText(userName);

            // Set again on every bind, so a recycled row posts the user it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Subscribers receive the tapped user inside the event; nothing comes back to
                    // the adapter.
                    EventBus.getDefault().post(new LikedUserAdapterHandler(user));
                }
            });
        }


    }

    public LikerViewHolder createLikerViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_liker_cell_layout, parent, false);
        return new LikerViewHolder(view);
    }

    public void bindLikerViewHolder(LikerViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder creates only LikerViewHolder instances.
        bindLikerViewHolder((LikerAdapter.LikerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLikerViewHolder(parent, viewType);
    }
}
