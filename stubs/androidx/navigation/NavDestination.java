// Stand-in for androidx navigation's NavDestination (not served here): one node of a navigation
// graph, with its id, the fragment class that shows it and its actions (action id to destination id).
package androidx.navigation;

import android.util.SparseIntArray;

public class NavDestination {
    private final int mId;
    final String mClassName;
    final SparseIntArray mActions = new SparseIntArray();

    NavDestination(int id, String className) {
        mId = id;
        mClassName = className;
    }

    public final int getId() {
        return mId;
    }
}
