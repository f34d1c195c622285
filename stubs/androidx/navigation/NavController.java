// Stand-in for androidx navigation's NavController (not served here), for fragment destinations
// only: it reads a graph from a res/xml navigation file (<navigation app:startDestination> with
// <fragment android:id android:name> destinations and their <action android:id app:destination>;
// attributes matched by local name), shows the start destination, and on navigate replaces the
// fragment in its host's container and pushes the back stack, which popBackStack/navigateUp and the
// back key (through the host's child FragmentManager) pop. Listeners hear every navigation.
package androidx.navigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class NavController {
    public interface OnNavigatedListener {
        void onNavigated(NavController controller, NavDestination destination);
    }

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final ArrayList<NavDestination> mBackStack = new ArrayList<>();
    private final ArrayList<OnNavigatedListener> mListeners = new ArrayList<>();
    private NavGraph mGraph;
    // back stack changes that this controller asked the FragmentManager for and that are still due
    private int mPendingBackStackChanges;

    /** Shows destinations' fragments in the container with this id, through fragmentManager. */
    public NavController(Context context, FragmentManager fragmentManager, int containerId) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (mPendingBackStackChanges > 0) {
                mPendingBackStackChanges--;
                return;
            }
            // popped from outside, by the back key: follow the fragments
            int expectedSize = fragmentManager.getBackStackEntryCount() + 1;
            if (expectedSize < mBackStack.size()) {
                while (mBackStack.size() > expectedSize) {
                    mBackStack.remove(mBackStack.size() - 1);
                }
                dispatchOnNavigated();
            }
        });
    }

    public void setGraph(int graphResId) {
        XmlResourceParser parser = mContext.getResources().getXml(graphResId);
        try {
            NavDestination current = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.END_TAG && parser.getName().equals("fragment")) {
                    current = null;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "navigation":
                        mGraph = new NavGraph(reference(parser, "id"));
                        mGraph.mStartDestination = reference(parser, "startDestination");
                        break;
                    case "fragment":
                        String name = attribute(parser, "name");
                        current = new NavDestination(reference(parser, "id"),
                                name.startsWith(".") ? mContext.getPackageName() + name : name);
                        mGraph.addDestination(current);
                        break;
                    case "action":
                        (current != null ? current : mGraph).mActions.put(reference(parser, "id"),
                                reference(parser, "destination"));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to read navigation graph " + graphResId, e);
        } finally {
            parser.close();
        }
        if (mBackStack.isEmpty()) {
            navigate(mGraph.getStartDestination(), null, null);
        }
    }

    private static String attribute(XmlResourceParser parser, String localName) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(localName)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static int reference(XmlResourceParser parser, String localName) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(localName)) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    public NavGraph getGraph() {
        return mGraph;
    }

    public NavDestination getCurrentDestination() {
        return mBackStack.isEmpty() ? null : mBackStack.get(mBackStack.size() - 1);
    }

    public void navigate(int resId, Bundle args) {
        navigate(resId, args, null);
    }

    /** resId is an action of the current destination (or of the graph) or a destination id. */
    public void navigate(int resId, Bundle args, NavOptions navOptions) {
        // navOptions is ignored here, so there is no popUpTo, single top or animation, all of
        // which the library applies.
        NavDestination current = getCurrentDestination();
        int destId = current != null && current.mActions.indexOfKey(resId) >= 0 ? current.mActions.get(resId)
                : mGraph.mActions.get(resId, resId);
        NavDestination node = mGraph.findNode(destId);
        if (node == null) {
            throw new IllegalArgumentException("navigation destination 0x" + Integer.toHexString(resId)
                    + " is unknown to this NavController");
        }
        Fragment fragment = Fragment.instantiate(mContext, node.mClassName, args);
        FragmentTransaction transaction = mFragmentManager.beginTransaction().replace(mContainerId, fragment);
        if (!mBackStack.isEmpty()) {
            transaction.addToBackStack(Integer.toString(destId));
            mPendingBackStackChanges++;
        }
        transaction.commit();
        mBackStack.add(node);
        dispatchOnNavigated();
    }

    /** Returns false on the start destination, which is not popped. */
    public boolean navigateUp() {
        return popBackStack();
    }

    public boolean popBackStack() {
        return !mBackStack.isEmpty() && popBackStack(getCurrentDestination().getId(), true);
    }

    /** Pops down to the last destinationId on the stack (and it too if inclusive), keeping the start. */
    public boolean popBackStack(int destinationId, boolean inclusive) {
        int index = mBackStack.size() - 1;
        while (index >= 0 && mBackStack.get(index).getId() != destinationId) {
            index--;
        }
        // The start destination always stays, where the library can pop it too.
        int keep = Math.max(1, inclusive ? index : index + 1);
        if (index < 0 || keep >= mBackStack.size()) {
            return false;
        }
        while (mBackStack.size() > keep) {
            mBackStack.remove(mBackStack.size() - 1);
            mPendingBackStackChanges++;
            mFragmentManager.popBackStack();
        }
        dispatchOnNavigated();
        return true;
    }

    /** The listener hears the current destination at once, then every navigation. */
    public void addOnNavigatedListener(OnNavigatedListener listener) {
        mListeners.add(listener);
        if (!mBackStack.isEmpty()) {
            listener.onNavigated(this, getCurrentDestination());
        }
    }

    private void dispatchOnNavigated() {
        for (OnNavigatedListener listener : new ArrayList<>(mListeners)) {
            listener.onNavigated(this, getCurrentDestination());
        }
    }
}
