// Stand-in for the Android support library's PathInterpolatorCompat (not served here), called by the served lottie aar: the framework's PathInterpolator.
package android.support.v4.view.animation;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class PathInterpolatorCompat {
    private PathInterpolatorCompat() {}
    public static Interpolator create(Path path) { return new PathInterpolator(path); }
    public static Interpolator create(float controlX, float controlY) { return new PathInterpolator(controlX, controlY); }
    public static Interpolator create(float x1, float y1, float x2, float y2) { return new PathInterpolator(x1, y1, x2, y2); }
}
