// Stand-in for androidx navigation's NavHostFragment (not served here): a fragment whose own view
// (a FrameLayout with the fragment's id) shows the destinations of its NavController through its
// child FragmentManager. Inflated from a layout, it reads app:navGraph (a res/xml graph) and
// app:defaultNavHost (then the back key pops its back stack) by local name.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

public class NavHostFragment extends Fragment {
    private NavController mNavController;
    private int mGraphId;
    private boolean mDefaultNavHost;

    /** The controller of the nearest NavHostFragment among fragment and its parents. */
    public static NavController findNavController(Fragment fragment) {
        // Only the parent fragments are searched here. The library also checks each fragment
        // manager's primary navigation fragment, and last the fragment's view.
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (f instanceof NavHostFragment) {
                return ((NavHostFragment) f).getNavController();
            }
        }
        throw new IllegalStateException("Fragment " + fragment + " does not have a NavController set");
    }

    public final NavController getNavController() {
        return mNavController;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("navGraph")) {
                mGraphId = attrs.getAttributeResourceValue(i, 0);
            } else if (attrs.getAttributeName(i).equals("defaultNavHost")) {
                mDefaultNavHost = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mDefaultNavHost) {
            requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is ignored, so a recreated host starts over from the graph's start;
        // the library restores its back stack.
        mNavController = new NavController(requireContext(), getChildFragmentManager(), getId());
        if (mGraphId != 0) {
            mNavController.setGraph(mGraphId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(getId());
        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Navigation.setViewNavController(view, mNavController);
    }
}
