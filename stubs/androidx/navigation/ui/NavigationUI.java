// Stand-in for androidx navigation-ui's NavigationUI (not served here): a BottomNavigationView
// whose item ids are destination ids. Tapping an item pops back to the start destination and goes
// to the item's destination; the checked item follows every navigation.
package androidx.navigation.ui;

import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

public final class NavigationUI {
    private NavigationUI() {
    }

    public static boolean onNavDestinationSelected(MenuItem item, NavController navController) {
        navController.popBackStack(navController.getGraph().getStartDestination(), false);
        NavDestination current = navController.getCurrentDestination();
        if (current == null || current.getId() != item.getItemId()) {
            // navigate gets no NavOptions here, so there are no enter or exit animations, unlike
            // the library's default ones.
            navController.navigate(item.getItemId(), null);
        }
        return navController.getCurrentDestination().getId() == item.getItemId();
    }

    public static void setupWithNavController(final BottomNavigationView bottomNavigationView,
            final NavController navController) {
        bottomNavigationView.setOnNavigationItemSelectedListener(
                item -> onNavDestinationSelected(item, navController));
        navController.addOnNavigatedListener((controller, destination) -> {
            Menu menu = bottomNavigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == destination.getId()) {
                    item.setChecked(true);
                }
            }
        });
    }
}
