// Stand-in for the Android support library's AppCompatImageView (not served here), called by the served lottie aar: a plain ImageView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the support-library class (not on Maven Central). */
public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) { super(context); }
    /**
     * app:srcCompat is ignored here, unlike the library.
     */
    public AppCompatImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
