/*
 * Sets up the tab bar, keeps exactly one list screen in R.id.container and swaps it through
 * showScreen whenever a tab is picked. It starts Fabric so Answers logging works, and it loads one
 * interstitial ad while the activity is being created. The options menu opens the watch-ad dialog,
 * which later calls showInterstital to show that ad. Permission results that reach the activity
 * are passed on to every fragment in its manager.
 */
package com.ralvevio.checker.ideabalancecheckerapp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.CareFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.ConversionFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.DataFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.DataRechargeFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.LoanFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.MainFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.OffersFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.OthersFragment;
import com.ralvevio.checker.ideabalancecheckerapp.fragments.ServicesFragment;

import io.fabric.sdk.android.Fabric;

/**
 * The start: shows one list screen at a time, picked from the tabs, and holds the interstitial ad
 * that ConversionFragment shows.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Built and loaded once in onCreate, so showInterstital can only ever show the ad from that
     * single request.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen logs Answers events, which need Fabric started.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // The load starts here, before any screen exists, so the ad has the whole visit to arrive.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        for (String title : getResources().getStringArray(R.array.tab_titles)) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // The listener is added after the tabs, so it reacts only to later picks, not to the first
        // tab being selected as it is added; showScreen(0) below covers that first screen.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showScreen(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On a recreate the fragment manager restores the current screen itself. Replacing it
        // again here would throw that screen away and start a fresh one.
        if (savedInstanceState == null) {
            showScreen(0);
        }
    }

    /**
     * Replaces the shown screen, so only one of them asks for CALL_PHONE and listens to the call
     * state at a time. The order is the one of tab_titles.
     */
    void showScreen(int position) {
        // position must lie between 0 and 7, or the array index throws. Each call builds new
        // fragments, so a screen opened again starts over.
        Fragment[] screens = {new MainFragment(), new OffersFragment(), new DataFragment(),
                new DataRechargeFragment(), new LoanFragment(), new ServicesFragment(),
                new OthersFragment(), new CareFragment()};
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, screens[position])
                .commit();
    }

    /**
     * The screens ask with ActivityCompat.requestPermissions, whose result comes here; hand it on
     * to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment gets every result, whatever the requestCode, so each one has to pick out
        // its own.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_watch_ad) {
            ConversionFragment dialog = new ConversionFragment();
            dialog.setDialogTitle(getString(R.string.watch_ad_title));
            // The tag "conversion" identifies the dialog in the fragment manager. Returning true
            // tells the menu that the tap was handled.
            dialog.show(getSupportFragmentManager(), "conversion");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInterstital() {
        mInterstitialAd.show();
    }
}
