// Stand-in for Answers, part of the Fabric analytics service that no reachable registry serves:
// not the real library. It sends nothing: each event is written to the log.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    /** The started kit, or null before Fabric.with has started Crashlytics. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
