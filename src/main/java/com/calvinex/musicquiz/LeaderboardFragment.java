/*
 * Shows the global weekly leaderboard and opens a profile when a row is clicked. onViewCreated
 * prepares the list and reads the top 70 entries of the current week once. The listener fills a
 * local list, reverses it so the highest score comes first and attaches a new adapter. The click
 * handler is registered on EventBus only between onStart and onStop.
 */
package com.calvinex.musicquiz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.calvinex.musicquiz.model.TopUser;
import com.calvinex.musicquiz.model.UserAdapterHandler;
import com.calvinex.musicquiz.model.quiz2.QuizConfig;
import com.calvinex.musicquiz.ui.adapter.LeaderboardAdapter;
import com.calvinex.musicquiz.ui.helper.FixedLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class LeaderboardFragment extends Fragment {
   /**
    * Maps view ids to looked-up views; emptied in onDestroyView.
    */
   private HashMap viewCache;

   // Looks a view up by id once and caches it until the view is destroyed.
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      // A missing entry and a cached null both lead to a fresh findViewById.
      if(view == null) {
         View root = this.getView();
         // With no view root, before onCreateView or after the view is destroyed, null is returned
         // and nothing is cached.
         if(root == null) {
            return null;
         }

         View findViewById = root.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), findViewById);
         view = findViewById;
      }

      return view;
   }

   /**
    * Run from onDestroyView so a recreated view never receives views from the old hierarchy.
    */
   public void clearViews() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onClickEventReceived(UserAdapterHandler adapterHandler) {
      Intrinsics.checkParameterIsNotNull(adapterHandler, "adapterHandler");
      TopUser user = adapterHandler.getSelectedUser();
      Bundle bundle = new Bundle();
      bundle.putString("user_id", user.getUserId());
      bundle.putString("user_name", user.getUserName());
      bundle.putString("user_image", user.getPicture());
      NavHostFragment.findNavController(this).navigate(R.id.action_action_leaderboards_to_profileDetailFragment, bundle, null);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      return inflater.inflate(R.layout.fragment_leaderboard, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViews();
   }

   @Override
   public void onStop() {
      super.onStop();
      EventBus.getDefault().unregister(this);
   }

   @Override
   public void onStart() {
      super.onStart();
      EventBus.getDefault().register(this);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Local to this call and filled only by the listener below, so each new view starts from an
      // empty list.
      ArrayList<TopUser> users = new ArrayList<>();
      ((RecyclerView)this.findCachedView(R.id.leader_board_recycler_view)).setHasFixedSize(true);
      RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.leader_board_recycler_view);
      Intrinsics.checkExpressionValueIsNotNull(recyclerView, "leader_board_recycler_view");
      Context context = this.getContext();
      if(context == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
      recyclerView.setLayoutManager(new FixedLayoutManager(context));
      // Path LeaderBoard/WeeklyAllGlobal/<current week from QuizConfig>, ordered by point.
      Query query = FirebaseDatabase.getInstance().getReference("LeaderBoard").child("WeeklyAllGlobal").child(QuizConfig.Companion.getWeek()).orderByChild("point");
      Intrinsics.checkExpressionValueIsNotNull(query, "FirebaseDatabase.getInst…   .orderByChild(\"point\")");
      // keepSynced applies to the ordered query; the limit is added only for the single read
      // below.
      query.keepSynced(true);
      // limitToLast(70) yields the 70 highest scores, delivered in ascending order.
      query.limitToLast(70).addListenerForSingleValueEvent(new ValueEventListener() {
         @Override
         public void onCancelled(DatabaseError err) {
            Intrinsics.checkParameterIsNotNull(err, "err");
         }

         @Override
         public void onDataChange(DataSnapshot snapshot) {
            Intrinsics.checkParameterIsNotNull(snapshot, "snapshot");
            // An empty week returns early, so no adapter is attached and the list stays blank.
            if(!snapshot.hasChildren()) {
               return;
            }

            Iterable<DataSnapshot> children = snapshot.getChildren();
            Intrinsics.checkExpressionValueIsNotNull(children, "snapshot.children");
            // A child that cannot be mapped to TopUser throws rather than being skipped; each
            // child's key becomes the user id.
            for(DataSnapshot it : CollectionsKt.toList(children)) {
               TopUser user = it.getValue(TopUser.class);
               Intrinsics.checkExpressionValueIsNotNull(it, "it");
               String uid = it.getKey();
               if(user == null) {
                  Intrinsics.throwNpe();
               }

               if(uid == null) {
                  Intrinsics.throwNpe();
               }

               Intrinsics.checkExpressionValueIsNotNull(uid, "uid!!");
               user.setUserId(uid);
               users.add(user);
            }
            // Firebase answers lowest first; the adapter shows the best first.
            Collections.reverse(users);

            // The read can finish after the fragment has left its host; with no context, nothing
            // is shown.
            if(!(LeaderboardFragment.this.getContext() == null)) {
               Context adapterContext = LeaderboardFragment.this.getContext();
               if(adapterContext == null) {
                  Intrinsics.throwNpe();
               }

               Intrinsics.checkExpressionValueIsNotNull(adapterContext, "context!!");
               // A fresh adapter over the reversed list: points that arrive as 5, 20, 60 are shown
               // as 60, 20, 5.
               LeaderboardAdapter adapter = new LeaderboardAdapter(adapterContext, users);
               // findCachedView returns null once the view is destroyed, which skips attaching the
               // adapter.
               if(LeaderboardFragment.this.findCachedView(R.id.leader_board_recycler_view) != null) {
                  RecyclerView boardView = (RecyclerView)LeaderboardFragment.this.findCachedView(R.id.leader_board_recycler_view);
                  Intrinsics.checkExpressionValueIsNotNull(boardView, "leader_board_recycler_view");
                  boardView.setAdapter(adapter);
               }

            }
         }
      });
   }
}
