// Stand-in for androidx core-ktx's ViewGroup.children (not served here): the direct child views.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }
