// Stand-in for Fabric (io.fabric.sdk.android), which starts the crash reporting kits: it starts none.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** Fabric.with(context, kits...) under its proguard name. */
    public static void a(Context context, Object... kits) {
    }
}
