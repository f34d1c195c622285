// Stand-in for the Android support library's TraceCompat (not served here), called by the served lottie aar: hands on to android.os.Trace.
package android.support.v4.os;

public final class TraceCompat {
    private TraceCompat() {}
    public static void beginSection(String sectionName) { android.os.Trace.beginSection(sectionName); }
    public static void endSection() { android.os.Trace.endSection(); }
}
