// Stand-in for the Fabric SDK, an analytics service that no reachable registry serves: not the real
// library. A kit that Fabric.with starts; a kit may bring other kits that start with it.
package io.fabric.sdk.android;

import java.util.Collection;
import java.util.Collections;

public abstract class Kit {

    protected Collection<? extends Kit> getKits() {
        return Collections.emptyList();
    }
}
