// Stand-in for the Android support library's ArraySet (not served here), called by the served lottie aar.
package android.support.v4.util;

/** android.util.ArraySet is final, so this extends java.util.LinkedHashSet instead. */
public class ArraySet<E> extends java.util.LinkedHashSet<E> {
    /**
     * Iterates in insertion order, unlike the support ArraySet, which iterates in hash-code order.
     */
    public ArraySet() { super(); }
    public ArraySet(int capacity) { super(Math.max(capacity, 1)); }
}
