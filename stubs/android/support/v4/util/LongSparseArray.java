// Stand-in for the Android support library's LongSparseArray (not served here), called by the served lottie aar: the framework's LongSparseArray.
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
    public LongSparseArray() { super(); }
    public LongSparseArray(int initialCapacity) { super(initialCapacity); }
}
