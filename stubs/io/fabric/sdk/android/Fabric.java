// Stand-in for Fabric (io.fabric.sdk.android), which starts the crash reporting kits: it starts none.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** Takes the kits to start, and starts none. */
    public static void with(Context context, Object... kits) {
    }
}
