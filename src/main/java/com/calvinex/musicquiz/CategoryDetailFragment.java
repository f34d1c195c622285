/*
 * Shows one quiz category's leaderboard and routes the user onward from it. onViewCreated reads
 * the category's name, id, image path and type from the arguments, prepares the list, builds the
 * adapter over the users list and loads the monthly board. Later tab events reload another board
 * through loadBoard, which picks a database path and hands it to loadLeaderboard. loadLeaderboard
 * refills users in place with a leading placeholder row followed by up to 30 entries, best first,
 * and refreshes the adapter. EventBus handlers, live between onStart and onStop, navigate back, to
 * all songs or to a profile, or open the quiz.
 */
package com.calvinex.musicquiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.navigation.fragment.NavHostFragment;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calvinex.musicquiz.model.DetailAdapterHandler;
import com.calvinex.musicquiz.model.TopUser;
import com.calvinex.musicquiz.model.User;
import com.calvinex.musicquiz.model.UserAdapterHandler;
import com.calvinex.musicquiz.model.quiz2.QuizConfig;
import com.calvinex.musicquiz.model.quiz2.SongManager;
import com.calvinex.musicquiz.ui.activity.QuizActivity;
import com.calvinex.musicquiz.ui.adapter.CategoryDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CategoryDetailFragment extends Fragment {
   /**
    * The four category fields are filled once in onViewCreated from the arguments; the static
    * getters below throw if read before then.
    */
   private String categoryName;
   private String categoryId;
   private String categoryImage;
   private String categoryType;
   /**
    * Root LeaderBoard node, set in onViewCreated; loadBoard derives each board's path from it.
    */
   private DatabaseReference leaderBoardReference;
   /**
    * loadLeaderboard restores this single blank User at index 0 on every reload, ahead of the
    * ranked users, so the list is never empty.
    */
   private ArrayList<User> users = CollectionsKt.arrayListOf(new User[]{new User()});
   /**
    * Created in onViewCreated before the first load; getAdapter throws if it is read before that.
    */
   private CategoryDetailAdapter adapter;
   /**
    * Maps view ids to looked-up views for findCachedView; emptied in onDestroyView.
    */
   private HashMap viewCache;

   /**
    * Lets the anonymous listener reach the list; it returns the fragment's own list, so the
    * listener edits the fragment's data directly.
    */
   public static final ArrayList getUsers(CategoryDetailFragment fragment) {
      return fragment.users;
   }

   /**
    * Reads the board once. Ordering by point and keeping the last 30 yields the 30 highest scores,
    * delivered lowest first: for points 10, 40 and 25 the snapshot arrives as 10, 25, 40.
    */
   private final void loadLeaderboard(DatabaseReference ref) {
      ref.orderByChild("point").limitToLast(30).addListenerForSingleValueEvent(new ValueEventListener() {
         @Override
         public void onCancelled(DatabaseError err) {
            // A cancelled read is ignored, so the list and the progress bar keep their current
            // state.
            Intrinsics.checkParameterIsNotNull(err, "err");
         }

         @Override
         public void onDataChange(DataSnapshot snapshot) {
            Intrinsics.checkParameterIsNotNull(snapshot, "snapshot");
            // Reset to just the placeholder before refilling, so a tab switch replaces the rows
            // rather than appending to them.
            CategoryDetailFragment.getUsers(CategoryDetailFragment.this).clear();
            CategoryDetailFragment.getUsers(CategoryDetailFragment.this).add(new User());
            // Passes the category details to the adapter on each load; the image, read from
            // argument category_image_path, is passed on under the key image_path.
            CategoryDetailFragment.getAdapter(CategoryDetailFragment.this).updateDetails(MapsKt.hashMapOf(TuplesKt.to("category_id", CategoryDetailFragment.getCategoryId(CategoryDetailFragment.this)), TuplesKt.to("category_name", CategoryDetailFragment.getCategoryName(CategoryDetailFragment.this)), TuplesKt.to("image_path", CategoryDetailFragment.getCategoryImage(CategoryDetailFragment.this)), TuplesKt.to("category_type", CategoryDetailFragment.getCategoryType(CategoryDetailFragment.this))));
            // Attaching the adapter here means the list shows nothing until the first read
            // answers; once the view is destroyed the lookup returns null and this step is
            // skipped.
            if(CategoryDetailFragment.this.findCachedView(R.id.category_detail_recycler_view) != null) {
               RecyclerView recyclerView = (RecyclerView)CategoryDetailFragment.this.findCachedView(R.id.category_detail_recycler_view);
               Intrinsics.checkExpressionValueIsNotNull(recyclerView, "category_detail_recycler_view");
               recyclerView.setAdapter(CategoryDetailFragment.getAdapter(CategoryDetailFragment.this));
            }

            // Hidden for both empty and filled results; a tab reload never shows it again, since
            // only onViewCreated makes it visible.
            if(CategoryDetailFragment.this.findCachedView(R.id.category_detail_progress) != null) {
               ProgressBar progressBar = (ProgressBar)CategoryDetailFragment.this.findCachedView(R.id.category_detail_progress);
               Intrinsics.checkExpressionValueIsNotNull(progressBar, "category_detail_progress");
               progressBar.setVisibility(View.INVISIBLE);
            }

            // An empty board leaves only the placeholder row.
            if(!snapshot.hasChildren()) {
               return;
            }

            Iterable<DataSnapshot> children = snapshot.getChildren();
            Intrinsics.checkExpressionValueIsNotNull(children, "snapshot.children");
            // A child that does not map to User throws here rather than being skipped. Reversed so
            // that the best comes first, as the adapter ranks from row 1.
            for(DataSnapshot child : CollectionsKt.reversed(CollectionsKt.toList(children))) {
               User data = child.getValue(User.class);
               if(data == null) {
                  Intrinsics.throwNpe();
               }

               Intrinsics.checkExpressionValueIsNotNull(child, "dataSnapshot");
               String key = child.getKey();
               if(key == null) {
                  Intrinsics.throwNpe();
               }

               Intrinsics.checkExpressionValueIsNotNull(key, "dataSnapshot.key!!");
               // Each snapshot's key becomes the user id; with points 10, 25, 40 reversed, the
               // list ends as placeholder, 40, 25, 10.
               data.setUserId(key);
               CategoryDetailFragment.getUsers(CategoryDetailFragment.this).add(data);
            }

            // Reached only when rows were added; an empty result returns before this call.
            CategoryDetailFragment.getAdapter(CategoryDetailFragment.this).notifyDataSetChanged();
         }
      });
   }

   /**
    * Throws UninitializedPropertyAccessException if called before onViewCreated has built the
    * adapter.
    */
   public static final CategoryDetailAdapter getAdapter(CategoryDetailFragment fragment) {
      CategoryDetailAdapter adapter = fragment.adapter;
      if(adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      return adapter;
   }

   /**
    * Chooses the board by tab position: 0 reads LeaderBoard/MonthlyBoard/<month from
    * QuizConfig>/<categoryId>, 1 reads LeaderBoard/TotalCategoryPoint/<categoryId>, and any other
    * value reads the whole LeaderBoard node. The keyed cases need both leaderBoardReference and
    * categoryId, so this must run after onViewCreated has set them.
    */
   private final void loadBoard(int pos) {
      DatabaseReference keyed;
      switch(pos) {
      case 0: {
         DatabaseReference board = this.leaderBoardReference;
         if(board == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leaderBoardReference");
         }

         DatabaseReference root = board.child("MonthlyBoard").child(QuizConfig.Companion.getMonth());
         String id = this.categoryId;
         if(id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("categoryId");
         }

         keyed = root.child(id);
         Intrinsics.checkExpressionValueIsNotNull(keyed, "leaderBoardReference\n   …       .child(categoryId)");
         break;
      }
      case 1: {
         DatabaseReference board = this.leaderBoardReference;
         if(board == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leaderBoardReference");
         }

         DatabaseReference root = board.child("TotalCategoryPoint");
         String id = this.categoryId;
         if(id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("categoryId");
         }

         keyed = root.child(id);
         Intrinsics.checkExpressionValueIsNotNull(keyed, "leaderBoardReference\n   …       .child(categoryId)");
         break;
      }
      default:
         // Any other position, such as 2, falls back to the unkeyed root node.
         keyed = this.leaderBoardReference;
         if(keyed == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leaderBoardReference");
         }
         break;
      }

      // Asks Firebase to keep the chosen path synced locally, then reads it once.
      keyed.keepSynced(true);
      this.loadLeaderboard(keyed);
   }

   /**
    * This getter and the three after it exist for the listener and throw
    * UninitializedPropertyAccessException until onViewCreated stores the matching argument.
    */
   public static final String getCategoryId(CategoryDetailFragment fragment) {
      String value = fragment.categoryId;
      if(value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("categoryId");
      }

      return value;
   }

   public static final String getCategoryName(CategoryDetailFragment fragment) {
      String value = fragment.categoryName;
      if(value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("categoryName");
      }

      return value;
   }

   public static final String getCategoryImage(CategoryDetailFragment fragment) {
      String value = fragment.categoryImage;
      if(value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("categoryImage");
      }

      return value;
   }

   public static final String getCategoryType(CategoryDetailFragment fragment) {
      String value = fragment.categoryType;
      if(value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("categoryType");
      }

      return value;
   }

   // Looks a view up by id once and caches it until the view is destroyed.
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      // A missing entry and a cached null both lead to a fresh findViewById.
      if(view == null) {
         View root = this.getView();
         // Before onCreateView or after the view is destroyed there is no root, so null is
         // returned and nothing is cached.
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
    * Called from onDestroyView so that a recreated view hierarchy never gets views from the old
    * one.
    */
   public void clearViews() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onAdapterEventReceived(DetailAdapterHandler handler) {
      Intrinsics.checkParameterIsNotNull(handler, "handler");
      if(handler.isBackAttempt()) {
         NavHostFragment.findNavController(this).navigateUp();
      } else {
         int pos = handler.getSelectedTabPosition();
         if(pos != -1) {
            this.loadBoard(pos);
         } else {
            Bundle bundle = new Bundle();
            String id = this.categoryId;
            if(id == null) {
               Intrinsics.throwUninitializedPropertyAccessException("categoryId");
            }

            bundle.putString("category_id", id);
            NavHostFragment.findNavController(this).navigate(R.id.action_categoryDetailFragment_to_allSongsFragment, bundle, null);
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      return inflater.inflate(R.layout.fragment_category_detail, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViews();
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onSongManagerReceived(SongManager songManager) {
      Intrinsics.checkParameterIsNotNull(songManager, "songManager");
      Context context = this.getContext();
      if(context == null) {
         Intrinsics.throwNpe();
      }

      Intent intent = new Intent(context, QuizActivity.class);
      String value = this.categoryName;
      if(value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("categoryName");
      }

      intent.putExtra("category_name", value);
      value = this.categoryId;
      if(value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("categoryId");
      }

      intent.putExtra("category_id", value);
      this.startActivity(intent);
   }

   @Override
   public void onStart() {
      super.onStart();
      // Handlers receive events only between onStart and onStop. All three run on the main thread,
      // so they can touch views and navigation.
      EventBus.getDefault().register(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      EventBus.getDefault().unregister(this);
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onUserClickEventReceived(UserAdapterHandler handler) {
      Intrinsics.checkParameterIsNotNull(handler, "handler");
      TopUser data = handler.getSelectedUser();
      Bundle bundle = new Bundle();
      bundle.putString("user_id", data.getUserId());
      bundle.putString("user_name", data.getUserName());
      bundle.putString("user_image", data.getPicture());
      NavHostFragment.findNavController(this).navigate(R.id.action_categoryDetailFragment_to_profileDetailFragment, bundle, null);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Must be set before loadBoard runs at the end of this method.
      DatabaseReference reference = FirebaseDatabase.getInstance().getReference("LeaderBoard");
      Intrinsics.checkExpressionValueIsNotNull(reference, "FirebaseDatabase.getInst…tReference(\"LeaderBoard\")");
      this.leaderBoardReference = reference;
      // All four arguments are required; a missing Bundle or key makes throwNpe raise a
      // KotlinNullPointerException.
      Bundle arguments = this.getArguments();
      String argument;
      if(arguments != null) {
         argument = arguments.getString("category_name");
      } else {
         argument = null;
      }

      if(argument == null) {
         Intrinsics.throwNpe();
      }

      this.categoryName = argument;
      // Cleared because the next lookup has no else branch; without this, a null Bundle would
      // leave the previous name in place as the id.
      argument = null;
      arguments = this.getArguments();
      if(arguments != null) {
         argument = arguments.getString("category_id");
      }

      if(argument == null) {
         Intrinsics.throwNpe();
      }

      this.categoryId = argument;
      arguments = this.getArguments();
      if(arguments != null) {
         argument = arguments.getString("category_image_path");
      } else {
         argument = null;
      }

      if(argument == null) {
         Intrinsics.throwNpe();
      }

      this.categoryImage = argument;
      arguments = this.getArguments();
      if(arguments != null) {
         argument = arguments.getString("category_type");
      } else {
         argument = null;
      }

      if(argument == null) {
         Intrinsics.throwNpe();
      }

      this.categoryType = argument;
      // Sets a fixed size and a vertical linear layout here; the adapter itself is attached only
      // once data arrives.
      if(this.findCachedView(R.id.category_detail_recycler_view) != null) {
         ((RecyclerView)this.findCachedView(R.id.category_detail_recycler_view)).setHasFixedSize(true);
         RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.category_detail_recycler_view);
         Intrinsics.checkExpressionValueIsNotNull(recyclerView, "category_detail_recycler_view");
         Context layoutContext = this.getContext();
         if(layoutContext == null) {
            Intrinsics.throwNpe();
         }

         recyclerView.setLayoutManager(new LinearLayoutManager(layoutContext));
      }

      Context context = this.getContext();
      if(context == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
      // The adapter gets the users list that loadLeaderboard edits, and it must exist before
      // loadBoard because the listener calls getAdapter.
      this.adapter = new CategoryDetailAdapter(context, this.users);
      this.loadBoard(0);
      // Shown after the read is started; the single-value listener answers later and hides it.
      if(this.findCachedView(R.id.category_detail_progress) != null) {
         ProgressBar progressBar = (ProgressBar)this.findCachedView(R.id.category_detail_progress);
         Intrinsics.checkExpressionValueIsNotNull(progressBar, "category_detail_progress");
         progressBar.setVisibility(View.VISIBLE);
      }

   }
}
