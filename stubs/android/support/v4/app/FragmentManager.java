// Stand-in for the Android support library's FragmentManager (not served here): holds the fragments
// of a FragmentActivity (or of a parent fragment, as its child manager) and moves each through its
// lifecycle in order, following the state of the activity or parent. Transactions run on the next
// main-looper turn, at a state change or on executePendingTransactions(); the back stack is undone
// in reverse, and the back key pops the primary navigation fragment's child back stack first.
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    final FragmentActivity mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mActive = new ArrayList<>();
    final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    Fragment mPrimaryNav;
    private int mState = Fragment.INITIALIZING;
    private final ArrayList<Runnable> mPendingActions = new ArrayList<>();
    private final ArrayList<OnBackStackChangedListener> mBackStackListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExecuting;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        return execPendingActions();
    }

    public void popBackStack() {
        enqueue(this::popBackStackState);
    }

    public boolean popBackStackImmediate() {
        execPendingActions();
        if (mPrimaryNav != null && mPrimaryNav.mChildFragmentManager != null
                && mPrimaryNav.mChildFragmentManager.popBackStackImmediate()) {
            return true;
        }
        if (!popBackStackState()) {
            return false;
        }
        moveToState();
        return true;
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mBackStackListeners.add(listener);
    }

    void enqueue(Runnable action) {
        mPendingActions.add(action);
        if (mPendingActions.size() == 1) {
            mHandler.post(this::execPendingActions);
        }
    }

    /**
     * Runs the pending transactions and pops as one batch, and only then moves the fragments, so
     * that a fragment both shown and hidden again within the batch (a pop, then a replace) is
     * never started in between.
     */
    boolean execPendingActions() {
        if (mExecuting || mPendingActions.isEmpty()) {
            return false;
        }
        mExecuting = true;
        try {
            while (!mPendingActions.isEmpty()) {
                mPendingActions.remove(0).run();
            }
        } finally {
            mExecuting = false;
        }
        moveToState();
        return true;
    }

    private boolean popBackStackState() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        mBackStack.remove(mBackStack.size() - 1).undo();
        reportBackStackChanged();
        return true;
    }

    void reportBackStackChanged() {
        for (OnBackStackChangedListener listener : new ArrayList<>(mBackStackListeners)) {
            listener.onBackStackChanged();
        }
    }

    void addFragment(Fragment fragment) {
        if (!mActive.contains(fragment)) {
            mActive.add(fragment);
        }
        fragment.mAdded = true;
        fragment.mFragmentManager = this;
        fragment.mParentFragment = mParent;
    }

    void removeFragment(Fragment fragment) {
        fragment.mAdded = false;
    }

    /** Moves every fragment here to where it belongs now: added ones to this manager's state. */
    void moveToState(int newState) {
        execPendingActions();
        mState = newState;
        for (Fragment fragment : new ArrayList<>(mActive)) {
            int target = fragment.mAdded ? mState
                    : fragment.mBackStackNesting > 0 ? Math.min(mState, Fragment.CREATED)
                    : Fragment.INITIALIZING;
            moveFragmentToState(fragment, target);
            if (fragment.mState == Fragment.INITIALIZING && !fragment.mAdded && fragment.mBackStackNesting == 0) {
                mActive.remove(fragment);
            }
        }
    }

    void moveToState() {
        moveToState(mState);
    }

    private void moveFragmentToState(Fragment fragment, int target) {
        while (fragment.mState < target) {
            switch (fragment.mState) {
                case Fragment.INITIALIZING:
                    fragment.mHost = mHost;
                    fragment.onAttach(mHost);
                    // The support library hands a fragment recreated from saved state its Bundle
                    // in onCreate, onCreateView and onActivityCreated; this stub always passes
                    // null, so nothing is ever restored.
                    fragment.onCreate(null);
                    if (fragment.mFromLayout) {
                        fragment.performCreateView(null);
                    }
                    break;
                case Fragment.CREATED:
                    if (fragment.mView == null) {
                        fragment.performCreateView(findContainer(fragment.mContainerId));
                    }
                    fragment.onActivityCreated(null);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    fragment.onStart();
                    break;
                default:
                    fragment.onResume();
                    break;
            }
            fragment.mState++;
            if (fragment.mChildFragmentManager != null) {
                fragment.mChildFragmentManager.moveToState(fragment.mState);
            }
        }
        while (fragment.mState > target) {
            if (fragment.mChildFragmentManager != null) {
                fragment.mChildFragmentManager.moveToState(fragment.mState - 1);
            }
            switch (fragment.mState) {
                case Fragment.RESUMED:
                    fragment.onPause();
                    break;
                case Fragment.STARTED:
                    fragment.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    fragment.performDestroyView();
                    break;
                default:
                    fragment.onDestroy();
                    fragment.onDetach();
                    fragment.mHost = null;
                    fragment.mChildFragmentManager = null;
                    break;
            }
            fragment.mState--;
        }
    }

    private ViewGroup findContainer(int containerId) {
        if (containerId == 0) {
            return null;
        }
        View found = mParent != null ? (mParent.mView != null ? mParent.mView.findViewById(containerId) : null)
                : mHost.findViewById(containerId);
        if (!(found instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId)
                    + " for fragment manager " + this);
        }
        return (ViewGroup) found;
    }

    /** A {@code <fragment>} tag of a layout: the fragment is made, hosted here, and its view returned. */
    View onCreateView(View parent, Context context, AttributeSet attrs) {
        String fname = null;
        int id = View.NO_ID;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("name") || name.equals("class")) {
                fname = attrs.getAttributeValue(i);
            } else if (name.equals("id")) {
                id = attrs.getAttributeResourceValue(i, View.NO_ID);
            }
        }
        Fragment fragment = Fragment.instantiate(context, fname, null);
        fragment.mFromLayout = true;
        // The support library throws IllegalArgumentException when a fragment tag has no
        // android:id, no android:tag and no parent with an id. This stub ignores android:tag and
        // in that case simply takes id 0.
        fragment.mFragmentId = id != View.NO_ID ? id : parent != null ? parent.getId() : 0;
        fragment.mContainerId = parent != null ? parent.getId() : 0;
        fragment.onInflate(context, attrs, null);
        addFragment(fragment);
        moveToState();
        if (fragment.mView == null) {
            throw new IllegalStateException("Fragment " + fname + " did not create a view.");
        }
        if (id != View.NO_ID) {
            fragment.mView.setId(id);
        }
        return fragment.mView;
    }
}
