/*
 * Lists the users whose ids arrive in the liked_users argument and opens a profile when one is
 * tapped. onViewCreated clears the list, wires the back button and RecyclerView, then asks
 * FirebaseTask to load each id. onUserReceived appends each User posted on EventBus and refreshes
 * the adapter. Event handlers are registered only between onResume and onPause.
 */
package com.calvinex.musicquiz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

import com.calvinex.musicquiz.model.LikedUserAdapterHandler;
import com.calvinex.musicquiz.model.User;
import com.calvinex.musicquiz.model.quiz2.FirebaseTask;
import com.calvinex.musicquiz.ui.adapter.LikerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class LikedUsersFragment extends Fragment {
   /**
    * Lives as long as the fragment, across view recreation; the adapter is built over this same
    * list.
    */
   private final ArrayList<User> users = new ArrayList<>();
   /**
    * Set in onViewCreated; onUserReceived throws if a User event arrives before that.
    */
   private LikerAdapter adapter;
   private HashMap viewCache;

   // Looks a view up by id once and caches it until the view is destroyed.
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      // A missing entry and a cached null both lead to a fresh findViewById; with no view root,
      // null is returned uncached.
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         View findViewById = root.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), findViewById);
         view = findViewById;
      }

      return view;
   }

   public void clearViews() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onAdapterEventReceived(LikedUserAdapterHandler handler) {
      Intrinsics.checkParameterIsNotNull(handler, "handler");
      User user = handler.getUser();
      Bundle bundle = new Bundle();
      bundle.putString("user_name", user.getUserName());
      bundle.putString("user_id", user.getUserId());
      bundle.putString("user_image", user.getPicture());
      bundle.putBoolean("is_self", false);
      NavHostFragment.findNavController(this).navigate(R.id.action_likedUsersFragment_to_profileDetailFragment, bundle, null);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      return inflater.inflate(R.layout.fragment_liked_users, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViews();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Paired with onResume, so User and tap events are received only while the fragment is
      // resumed.
      EventBus.getDefault().unregister(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      EventBus.getDefault().register(this);
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onUserReceived(User user) {
      Intrinsics.checkParameterIsNotNull(user, "user");
      this.users.add(user);
      LikerAdapter likerAdapter = this.adapter;
      if(likerAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      likerAdapter.notifyDataSetChanged();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      TextView toolbarTitle = (TextView)this.findCachedView(R.id.toolbar_title);
      Intrinsics.checkExpressionValueIsNotNull(toolbarTitle, "toolbar_title");
      toolbarTitle.setText(this.getString(R.string.liked_users));
      // Needed because the list outlives the view; without it, returning to this screen would
      // repeat the previous rows.
      this.users.clear();
      ((ImageView)this.findCachedView(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            NavHostFragment.findNavController(LikedUsersFragment.this).navigateUp();
         }
      });
      Context context = this.getContext();
      if(context == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
      this.adapter = new LikerAdapter(context, this.users);
      RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.liked_users_recycler_view);
      Context layoutContext = recyclerView.getContext();
      if(layoutContext == null) {
         Intrinsics.throwNpe();
      }

      recyclerView.setLayoutManager(new LinearLayoutManager(layoutContext));
      recyclerView.setHasFixedSize(true);
      recyclerView = (RecyclerView)this.findCachedView(R.id.liked_users_recycler_view);
      Intrinsics.checkExpressionValueIsNotNull(recyclerView, "liked_users_recycler_view");
      LikerAdapter likerAdapter = this.adapter;
      if(likerAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      recyclerView.setAdapter(likerAdapter);
      Bundle arguments = this.getArguments();
      // The liked_users argument is required; without it, throwNpe raises a
      // KotlinNullPointerException.
      ArrayList<String> likedUsers = arguments != null?arguments.getStringArrayList("liked_users"):null;
      if(likedUsers == null) {
         Intrinsics.throwNpe();
      }

      // Issues one profile request per id; an empty list issues none and leaves the screen empty.
      for(String uid : likedUsers) {
         FirebaseTask task = FirebaseTask.Companion.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(uid, "uid");
         task.loadUserProfile(uid);
      }

   }
}
