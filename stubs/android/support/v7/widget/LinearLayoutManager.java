// Stand-in for the Android support library's LinearLayoutManager (not served here): the vertical
// list layout, which the RecyclerView stand-in itself does.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
