// Stand-in for the Android support library's SparseArrayCompat (not served here), called by the served lottie aar: the framework's SparseArray.
package android.support.v4.util;

public class SparseArrayCompat<E> extends android.util.SparseArray<E> {
    public SparseArrayCompat() { super(); }
    public SparseArrayCompat(int initialCapacity) { super(initialCapacity); }
}
