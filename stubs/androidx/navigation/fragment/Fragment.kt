// Stand-in for androidx navigation-fragment-ktx's Fragment.findNavController() (not served here).
package androidx.navigation.fragment

import android.support.v4.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
