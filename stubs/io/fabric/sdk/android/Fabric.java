// Stand-in for Fabric (io.fabric.sdk.android, not served here): with() logs the kits it is given
// and keeps nothing else; no crash or event report leaves the machine.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "with " + kit.getClass().getSimpleName());
        return INSTANCE;
    }
}
