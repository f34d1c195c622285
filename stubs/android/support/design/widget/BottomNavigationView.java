// Stand-in for the Android support library's BottomNavigationView (not served here): a row of
// tappable items, one per item of its app:menu resource (title and icon), each view carrying its
// item's id. A tap, or setSelectedItemId, hands the item to the listener and checks it when the
// listener answers true; the first item starts checked, and the views show which item is checked.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomNavigationView extends LinearLayout {
    private final Menu mMenu;
    private OnNavigationItemSelectedListener mListener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // PopupMenu is only the framework's way to get a plain Menu; it is never shown.
        mMenu = new PopupMenu(context, this).getMenu();
        int menuRes = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, mMenu);
        }
        // There is no cap on items here; the support library's BottomNavigationView throws for
        // more than five.
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            // Checking an item unchecks the others of its group.
            mMenu.setGroupCheckable(item.getGroupId(), true, true);
            TextView view = new TextView(context);
            view.setId(item.getItemId());
            view.setText(item.getTitle());
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            view.setOnClickListener(v -> selectItem(item));
            addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (mMenu.size() > 0) {
            mMenu.getItem(0).setChecked(true);
        }
        showChecked();
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = mMenu.findItem(itemId);
        if (item != null) {
            selectItem(item);
        }
    }

    public int getSelectedItemId() {
        for (int i = 0; i < mMenu.size(); i++) {
            if (mMenu.getItem(i).isChecked()) {
                return mMenu.getItem(i).getItemId();
            }
        }
        return 0;
    }

    private void selectItem(MenuItem item) {
        if (mListener == null || mListener.onNavigationItemSelected(item)) {
            item.setChecked(true);
        }
        showChecked();
    }

    /** Items may also be checked through getMenu(), so the views catch up before each draw. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        showChecked();
        super.dispatchDraw(canvas);
    }

    private void showChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mMenu.getItem(i).isChecked());
        }
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
