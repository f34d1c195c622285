// Stand-in for the Android support library's FragmentTransaction (not served here): a list of
// operations on a FragmentManager's fragments, run together on commit and, when added to the back
// stack, undone together when the back stack pops.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3, OP_PRIMARY_NAV = 4;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final ArrayList<Fragment> removed = new ArrayList<>();
        Fragment previousPrimary;

        Op(int cmd, Fragment fragment, int containerId) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mAddToBackStack;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mOps.add(new Op(OP_ADD, fragment, containerViewId));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(new Op(OP_REPLACE, fragment, containerViewId));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment, 0));
        return this;
    }

    public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
        mOps.add(new Op(OP_PRIMARY_NAV, fragment, 0));
        return this;
    }

    /**
     * The name is ignored in this stub, unlike the library's FragmentTransaction, which keeps it
     * for popping the back stack by name and for the back stack entry's name.
     */
    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    /** Runs on the manager's next main-looper turn (or sooner, at its next state change or pop). */
    public int commit() {
        mManager.enqueue(this::run);
        return mAddToBackStack ? mManager.mBackStack.size() : -1;
    }

    /**
     * Unlike the library, which throws IllegalStateException when commitNow follows addToBackStack
     * or when a transaction is committed a second time, this stub runs the operations anyway, so a
     * repeated commit or commitNow runs them again.
     */
    public void commitNow() {
        mManager.execPendingActions();
        run();
        mManager.moveToState();
    }

    private void run() {
        for (Op op : mOps) {
            Fragment fragment = op.fragment;
            switch (op.cmd) {
                case OP_REPLACE:
                    for (Fragment old : new ArrayList<>(mManager.mActive)) {
                        if (old.mAdded && old != fragment && old.mContainerId == op.containerId) {
                            op.removed.add(old);
                            mManager.removeFragment(old);
                        }
                    }
                    // fall through: the new fragment is added
                case OP_ADD:
                    fragment.mContainerId = op.containerId;
                    fragment.mFragmentId = op.containerId;
                    mManager.addFragment(fragment);
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(fragment);
                    break;
                default:
                    op.previousPrimary = mManager.mPrimaryNav;
                    mManager.mPrimaryNav = fragment;
                    break;
            }
        }
        if (mAddToBackStack) {
            bumpBackStackNesting(1);
            mManager.mBackStack.add(this);
            mManager.reportBackStackChanged();
        }
    }

    /** Reverses the operations, as the back stack pops this transaction (the manager then moves the fragments). */
    void undo() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            switch (op.cmd) {
                case OP_ADD:
                case OP_REPLACE:
                    mManager.removeFragment(op.fragment);
                    for (Fragment old : op.removed) {
                        mManager.addFragment(old);
                    }
                    break;
                case OP_REMOVE:
                    mManager.addFragment(op.fragment);
                    break;
                default:
                    mManager.mPrimaryNav = op.previousPrimary;
                    break;
            }
        }
        bumpBackStackNesting(-1);
    }

    private void bumpBackStackNesting(int amount) {
        for (Op op : mOps) {
            op.fragment.mBackStackNesting += amount;
            for (Fragment old : op.removed) {
                old.mBackStackNesting += amount;
            }
        }
    }
}
