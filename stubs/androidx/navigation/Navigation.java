// Stand-in for androidx navigation's Navigation (not served here): finds the NavController that a
// NavHostFragment set on its view, from that view or any view inside it.
package androidx.navigation;

import android.app.Activity;
import android.view.View;

public final class Navigation {
    private Navigation() {
    }

    public static NavController findNavController(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Activity");
        }
        return findNavController(view);
    }

    public static NavController findNavController(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getTag() instanceof NavController) {
                return (NavController) v.getTag();
            }
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }

    /** The host's own view carries its controller as its tag. */
    public static void setViewNavController(View view, NavController controller) {
        // The controller goes in the view's plain tag here; the library stores it under its own
        // tag key.
        view.setTag(controller);
    }
}
