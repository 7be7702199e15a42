/*
 * Sets up telephony for a screen and turns dial codes into callable URIs. initPhone fetches the
 * TelephonyManager; only when the SIM reports ready does it check the CALL_PHONE permission and
 * register one call-state listener, and otherwise it shows a snackbar. isTelephonyEnabled and
 * stopListening depend on initPhone having run first, because mTelephonyManager is null until
 * then. ussdToCallableUri is independent of that state and turns a code into a tel: URI that the
 * dialer accepts.
 */
package com.ralvevio.checker.ideabalancecheckerapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneHelper {

    private Activity activity;
    private Context context;
    private TelephonyManager mTelephonyManager;
    private PhoneCallListener mListener;

    public PhoneHelper(Activity activity,Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void  initPhone(){
        mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if(isTelephonyEnabled()){
            checkForPhonePermission();
            // One listener per helper, so that stopListening removes it however often this runs.
            if(mListener==null)
                mListener = new PhoneCallListener();
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);

        }else{
            Snackbar snackbar = Snackbar
                    .make(activity.findViewById(android.R.id.content), "SIM not ready!", Snackbar.LENGTH_LONG);

            snackbar.show();
        }
    }

    public boolean isTelephonyEnabled(){
        // This is false before initPhone has run, because the manager is still null then.
        return mTelephonyManager!=null && mTelephonyManager.getSimState()== TelephonyManager.SIM_STATE_READY;
    }

    /**
     * It only asks when the permission is not yet granted. The request goes through the activity,
     * so the answer comes back there under Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE.
     */
    public void checkForPhonePermission(){
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            Snackbar snackbar = Snackbar
                    .make(activity.findViewById(android.R.id.content), "Permission not yet granted!", Snackbar.LENGTH_LONG);
            snackbar.show();
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    /**
     * Example: "*125#" becomes "tel:*125%23". Input that already starts with "tel:" gets no second
     * prefix. A null argument throws at startsWith.
     */
    public Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        // '#' must be encoded or the dialer cuts the code off
        for(char c : ussd.toCharArray()) {

            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    /**
     * Removes the listener that initPhone registered; there is none if the SIM was not ready then.
     */
    public void stopListening(){
        // mTelephonyManager is always set when mListener is set, because the listener is only
        // created inside initPhone after the manager is fetched.
        if(mListener!=null)
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
    }
}
