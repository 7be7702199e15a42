// Stand-in for Crashlytics, part of the Fabric analytics service that no reachable registry
// serves: not the real library. Started by Fabric.with, it brings Answers.
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;

import java.util.Collection;
import java.util.Collections;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected Collection<? extends Kit> getKits() {
        return Collections.singletonList(new Answers());
    }
}
