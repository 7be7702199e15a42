// Stand-in for the Fabric SDK, an analytics service that no reachable registry serves: not the real
// library. Starts the kits it is given, once each kind, and the kits they bring.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static final Map<Class<?>, Kit> started = new HashMap<>();

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (started.putIfAbsent(kit.getClass(), kit) == null) {
                with(context, kit.getKits().toArray(new Kit[0]));
            }
        }
    }

    /** The started kit of this kind, or null before Fabric.with has started one. */
    public static synchronized <T extends Kit> T getKit(Class<T> kind) {
        return kind.cast(started.get(kind));
    }
}
