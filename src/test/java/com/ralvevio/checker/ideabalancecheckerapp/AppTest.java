/*
 * Robolectric tests that start MainActivity through its launcher intent, pick tabs, tap rows with
 * made-up touch events and answer permission dialogs. Each test then checks the intents that were
 * started, the text shown, the log lines written and the ad units set. The helpers build on one
 * another: pickTab selects a tab and idles, tapRow works out a row's centre for tapAt, and
 * assertDials and assertTexts chain grant, launch, pick and tap before reading the next started
 * activity. Log checks depend on ShadowLog, which the tests clear first.
 */
package com.ralvevio.checker.ideabalancecheckerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Each job of the app, run from MainActivity as a user runs it, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * These indices must follow the order of tab_titles and of the screens array in showScreen;
     * CARE, for example, is the eighth and last tab.
     */
    static final int MAIN = 0, OFFERS = 1, DATA = 2, RECHARGE = 3, LOAN = 4, SERVICES = 5, OTHERS = 6, CARE = 7;

    static void grantCallPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    static void idle() {
        // Runs queued main-thread work, such as fragment transactions and dialog showing, so the
        // asserts that follow see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView pickTab(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        // After the replace only one screen is in the container, so this finds the list of the tab
        // just picked.
        return (RecyclerView) activity.findViewById(R.id.ussd_list);
    }

    /** A single tap in the middle of the row at this position. */
    static void tapRow(RecyclerView list, int position) {
        // The child index is used as the row position. The two match when the first laid-out child
        // is row 0, as on a freshly opened screen.
        View row = list.getChildAt(position);
        // For a row at left 0, width 480, top 100 and height 80, the tap lands at (240, 140).
        tapAt(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    static void tapAt(RecyclerView list, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart and well short of the long-press timeout, so
        // the detector reports them as a single tap up.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Answers the permission dialog that the app opened, as the user would. */
    static void answerPermission(Activity activity, int result) {
        // The permission request shows up as a started activity; reading it here also takes it off
        // the queue, so a later getNextStartedActivity sees only what comes after.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is given before the result is delivered, so a permission check made while
            // the result is handled already sees CALL_PHONE granted.
            grantCallPhone();
        }
        // The result travels back through MainActivity.onRequestPermissionsResult to the screen
        // fragments.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    /**
     * A depth-first search for a TextView whose text equals the given text exactly; for example,
     * shows(row, "*121*4#") matches the code label of the first main row.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The match must be exact, so callers build the whole line, such as "call state 1".
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The expected URI has '#' encoded as %23, the way ussdToCallableUri builds it, while the
     * Answers line keeps the raw '#'.
     */
    static void assertDials(int tab, int row, String uri) {
        grantCallPhone();
        MainActivity activity = Launch.launch();
        tapRow(pickTab(activity, tab), row);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getDataString());
    }

    static void assertTexts(int tab, int row, String number, String body) {
        grantCallPhone(); // else each screen's start asks for it, and that dialog would stand open
        MainActivity activity = Launch.launch();
        tapRow(pickTab(activity, tab), row);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(number, sms.getDataString());
        // The message text travels in the "sms_body" extra, and the number is in the sms: data
        // URI.
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    @Test
    public void startOpensMainListWithTabsAndBanner() {
        MainActivity activity = Launch.launch();
        // Eight tabs, and seven rows on the main screen; rowsDoNotDoubleWhenViewIsMadeAgain relies
        // on the same count.
        assertEquals(8, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ussd_list);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(shows(list.getChildAt(0), "Main Menu"));
        assertTrue(shows(list.getChildAt(0), "*121*4#"));
        assertTrue(((ViewGroup) activity.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void mainRowDialsAndLogsCall() {
        ShadowLog.clear();
        assertDials(MAIN, 1, "tel:*131*3%23");
        // The attributes print in the order they were put, because the event keeps them in a
        // LinkedHashMap.
        assertTrue(logged("Answers", "calls {Type=List, call code=*131*3#}"));
    }

    @Test
    public void careRowDials() {
        assertDials(CARE, 0, "tel:12345");
    }

    @Test
    public void dataSmsRowOpensMessaging() {
        assertTexts(DATA, 2, "sms:12345", "ACT3G");
    }

    @Test
    public void rechargeRowDials() {
        assertDials(RECHARGE, 0, "tel:*150*7%23");
    }

    @Test
    public void loanSmsRowOpensMessaging() {
        assertTexts(LOAN, 3, "sms:144", "ICREDIT");
    }

    @Test
    public void offersRowDials() {
        assertDials(OFFERS, 0, "tel:*121%23");
    }

    @Test
    public void othersRowDials() {
        assertDials(OTHERS, 0, "tel:*121*4*1*1%23");
    }

    @Test
    public void servicesRowDials() {
        assertDials(SERVICES, 0, "tel:*123%23");
    }

    @Test
    public void withoutCallPhoneTapAsksThenDenialShowsSnackbarAndGrantDials() {
        MainActivity activity = Launch.launch();
        // Without a grant the screen asks as soon as it starts; denying that request must put the
        // snackbar text on screen.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(shows(activity.findViewById(android.R.id.content), "Permission Denied! you wont be able to use this app"));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ussd_list);
        tapRow(list, 1);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // Tapping without the permission asks again instead of dialing, and granting it does not
        // replay the tap, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapRow(list, 1);
        // With the permission granted, the same row now dials.
        assertEquals("tel:*131*3%23", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void simReadyAsksForCallPhoneAndListensUntilDestroyed() {
        ShadowLog.clear();
        // Built directly rather than through Launch, so the controller stays at hand for recreate
        // and destroy.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        assertTrue(shows(activity.findViewById(android.R.id.content), "Permission not yet granted!"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The phone turns while that dialog stands open: the new screen's ask comes back cancelled.
        controller.recreate();
        activity = controller.get();
        idle();
        // The screen's view is made again, which runs initPhone once more.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        activity.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing line in the log proves that a listener was registered after the view was made
        // again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(logged("PhoneCallListener", "call state " + TelephonyManager.CALL_STATE_RINGING));

        controller.destroy();
        ShadowLog.clear();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // After destroy, no further call state may reach the listener.
        assertTrue(ShadowLog.getLogsForTag("PhoneCallListener").isEmpty());
    }

    @Test
    public void simNotReadyShowsMessageAndRegistersNoListener() {
        TelephonyManager telephony = (TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is set absent before launch, so the screen sees it as soon as it starts.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        MainActivity activity = Launch.launch();
        idle();
        assertTrue(shows(activity.findViewById(android.R.id.content), "SIM not ready!"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // With no SIM ready, the screen neither asks for CALL_PHONE nor registers a call-state
        // listener.
        assertNull(shadowOf(telephony).getListener());
    }

    @Test
    public void watchAdDialogLogsClickShowsInterstitialAndCloses() {
        ShadowLog.clear();
        MainActivity activity = Launch.launch();
        // This goes through onOptionsItemSelected, which shows the ConversionFragment dialog.
        shadowOf(activity).clickMenuItem(R.id.action_watch_ad);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.watch_ad_title), shadowOf(dialog).getTitle());

        dialog.findViewById(R.id.btn_watch_video).performClick();
        idle();
        assertTrue(logged("Answers", "clicked {item=view_ad}"));
        // The not-loaded line under the Ads tag shows that the button reached the interstitial's
        // show path; the dialog must then be closed.
        assertTrue(logged("Ads", "The interstitial has not loaded."));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everyListScreenShowsItsBanner() {
        grantCallPhone();
        // One ad unit per tab, in tab order, so units[tab] is the unit the banner of that tab must
        // carry.
        int[] units = {R.string.frnt_banner_ad_unit_id, R.string.banneroffers_ad_unit_id,
                R.string.bannerdata_ad_unit_id, R.string.bannerrecharge_ad_unit_id,
                R.string.bannerbill_ad_unit_id, R.string.bannerservices_ad_unit_id,
                R.string.bannerothers_ad_unit_id, R.string.bannercare_ad_unit_id};
        MainActivity activity = Launch.launch();
        for (int tab = 0; tab < units.length; tab++) {
            pickTab(activity, tab);
            RelativeLayout adMobView = (RelativeLayout) activity.findViewById(R.id.adMobView);
            // Exactly one child: a second banner would appear if a screen added its AdView twice.
            assertEquals(1, adMobView.getChildCount());
            assertEquals(activity.getString(units[tab]), ((AdView) adMobView.getChildAt(0)).getAdUnitId());
        }
    }

    @Test
    public void ussdToCallableUriEncodesHashAndKeepsTelPrefix() {
        // Built with nulls: the test depends on ussdToCallableUri not using either of them. A '#'
        // becomes %23, and a code already starting with tel: keeps that prefix.
        PhoneHelper helper = new PhoneHelper(null, null);
        assertEquals("tel:*121*4*1*6%23", helper.ussdToCallableUri("*121*4*1*6#").toString());
        assertEquals("tel:198", helper.ussdToCallableUri("tel:198").toString());
    }

    @Test
    public void tapOffTheRowsDoesNothing() {
        grantCallPhone();
        MainActivity activity = Launch.launch();
        RecyclerView list = pickTab(activity, CARE);
        View last = list.getChildAt(1);
        // Child 1 is taken as the last Care row. A point 50 px below its bottom has no row under
        // it, so no tap is reported.
        tapAt(list, last.getLeft() + 10, last.getBottom() + 50);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rowsDoNotDoubleWhenViewIsMadeAgain() {
        grantCallPhone();
        MainActivity activity = Launch.launch();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        activity.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        // Detaching and attaching rebuilds the screen's view; the list must still hold seven rows,
        // not fourteen.
        activity.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ussd_list);
        assertEquals(7, list.getAdapter().getItemCount());
    }
}
