package com.ralvevio.checker.ideabalancecheckerapp;

import android.telephony.PhoneStateListener;
import android.util.Log;

/**
 * Registered by PhoneHelper for LISTEN_CALL_STATE; writes each call-state change to the log.
 */
public class PhoneCallListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.i("PhoneCallListener", "call state " + state);
    }
}
