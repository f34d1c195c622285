// Stand-in for androidx navigation's NavGraph (not served here): the destinations of a navigation
// graph by id, its start destination and its own (global) actions.
package androidx.navigation;

import android.util.SparseArray;

public class NavGraph extends NavDestination {
    private final SparseArray<NavDestination> mNodes = new SparseArray<>();
    int mStartDestination;

    NavGraph(int id) {
        super(id, null);
    }

    void addDestination(NavDestination node) {
        mNodes.put(node.getId(), node);
    }

    public final NavDestination findNode(int resId) {
        return mNodes.get(resId);
    }

    public final int getStartDestination() {
        return mStartDestination;
    }
}
