// Stand-in for Crashlytics (not served here): a Fabric kit that only shows up in Fabric's log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
