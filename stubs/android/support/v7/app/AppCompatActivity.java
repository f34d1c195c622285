// Stand-in for the Android support library's AppCompatActivity (not served here): the code's
// activities need only its FragmentActivity side (support fragments and their manager).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike the library, this does no Theme.AppCompat check.
 */
public class AppCompatActivity extends FragmentActivity {
}
