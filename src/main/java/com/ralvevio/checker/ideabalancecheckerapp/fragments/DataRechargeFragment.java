/*
 * Shows a fixed list of thirteen data recharge offers, each paired with a dial code, and dials the
 * code of the tapped row as a phone call. onCreate builds the PhoneHelper. onCreateView then fills
 * mDataModel, starts the helper, binds the list and attaches a banner ad, in that order: the
 * adapter needs the filled list, and both the list and the ad need the inflated view. The ad is
 * destroyed along with the view, and the helper stops listening when the fragment is destroyed.
 */
package com.ralvevio.checker.ideabalancecheckerapp.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvevio.checker.ideabalancecheckerapp.Constants;
import com.ralvevio.checker.ideabalancecheckerapp.PhoneHelper;
import com.ralvevio.checker.ideabalancecheckerapp.R;
import com.ralvevio.checker.ideabalancecheckerapp.RecyclerItemClickListener;
import com.ralvevio.checker.ideabalancecheckerapp.adapter.DetailListAdapter;
import com.ralvevio.checker.ideabalancecheckerapp.model.DataModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class DataRechargeFragment extends Fragment {

    /**
     * Root of the inflated layout; initList and initAd look up the list and the ad container
     * inside it, so it must be assigned before either runs.
     */
    View view;
    RecyclerView ussdList;
    List<DataModel> mDataModel;
    DetailListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    AdView mAdView;

    /**
     * Created once in onCreate, so it outlives each view; initPhone runs on every view creation,
     * but stopListening runs only in onDestroy.
     */
    PhoneHelper phoneHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneHelper = new PhoneHelper(getActivity(), getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        initData();
        phoneHelper.initPhone();
        initList();
        initAd();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopListening is called only when the helper reports that telephony is enabled;
        // otherwise nothing is undone here.
        if (phoneHelper.isTelephonyEnabled()) {
            phoneHelper.stopListening();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initAd builds a new AdView on each onCreateView, so destroying it here pairs each banner
        // with the view that holds it.
        mAdView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // initList passes this request code to requestPermissions. Only CALL_PHONE
                // is requested, so only the first entry is checked.
                if (grantResults.length == 0
                        || !permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar snackbar = Snackbar
                            .make(getActivity().findViewById(android.R.id.content),
                                    "Permission Denied! you wont be able to use this app", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;
        }
    }

    void initList() {
        ussdList = (RecyclerView) view.findViewById(R.id.ussd_list);
        // The RecyclerView's own size does not depend on the adapter contents, so it can skip
        // re-measuring itself when those contents change.
        ussdList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        ussdList.setLayoutManager(mLayoutManager);
        mAdapter = new DetailListAdapter(mDataModel);
        ussdList.setAdapter(mAdapter);
        ussdList.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // position indexes straight into mDataModel, the same list handed to the
                        // adapter; every entry initData builds has type CALL, so every non-null
                        // row takes the dialing path.
                        if (mDataModel.get(position) != null && mDataModel.get(position).getType().equals("CALL")) {


                            // ACTION_CALL needs CALL_PHONE at run time. Without it, the permission
                            // is requested and this tap dials nothing, so the user must tap again
                            // after granting it.
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                // Logs a "calls" event that carries the dial code before the call
                                // is started.
                                Answers.getInstance().logCustom(new CustomEvent("calls")
                                        .putCustomAttribute("Type", "List")
                                        .putCustomAttribute("call code", mDataModel.get(position).getCode()));

                                Intent intent = new Intent(Intent.ACTION_CALL);
                                // The raw code, for example "*150*7#", is turned by
                                // ussdToCallableUri into the data URI of the call.
                                intent.setData(phoneHelper.ussdToCallableUri(mDataModel.get(position).getCode()));
                                startActivity(intent);

                            } else
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);


                        }
                    }
                })
        );
    }

    void initAd() {
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.adMobView);
        mAdView = new AdView(getContext());
        // The size and the ad unit id are both set before loadAd runs, since the request is made
        // against them.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.bannerrecharge_ad_unit_id));
        adContainer.addView(mAdView);

        // The two test device ids make those devices receive test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("AF746B8900AE16D03218D587AB59249A")
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    void initData() {
        // The list is created once and then reused, and it is cleared if it already has entries. A
        // second onCreateView on the same fragment therefore refills 13 entries instead of growing
        // the list to 26.
        if (mDataModel == null)
            mDataModel = new ArrayList<>();

        if (!mDataModel.isEmpty())
            mDataModel.clear();


        // Each entry holds the row label, the dial code, and the type string that the click
        // handler compares with "CALL".
        mDataModel.add(new DataModel("RC7 = 25MB 3G Internet @Rs7 For 1 Days after 25 MB Browsing Charge 4p/10kb ", "*150*7#", "CALL"));
        mDataModel.add(new DataModel("RC11 = 45MB 3G Internet @Rs11 For 1 Days after 45 MB Browsing Charge 4p/10kb ", "*150*11#", "CALL"));
        mDataModel.add(new DataModel("RC16 = Unlimited 3G Internet @Rs16 For 1 Hour after 1 Hour Browsing Charge 4p/10kb", "*150*16#", "CALL"));
        mDataModel.add(new DataModel("RC26 = 100MB 3G Internet @Rs26 For 3 Days after 100 MB Browsing Charge 4p/10kb", "*150*26#", "CALL"));
        mDataModel.add(new DataModel("RC32 = 80MB 3G internet @Rs32 For 28 Days  after 80MB browsing Charge 4p/10kb", "*150*32#", "CALL"));
        mDataModel.add(new DataModel("RC41 = 100MB 3G Internet @Rs41 For 28 Days after 100MB Browsing Charge 4p/10kb", "*150*41#", "CALL"));
        mDataModel.add(new DataModel("RC44 = 175MB 3G Internet @Rs44 for 28 days  after 175MB Browsing Charge 4p/10kb ", "*150*44#", "CALL"));
        mDataModel.add(new DataModel("RC54 = 1GB 3G Internet @Rs54 for 1 day  after 1GB Browsing Charge 4p/10kb ", "*150*54#", "CALL"));
        mDataModel.add(new DataModel("RC66 = 250MB upto 1GB 3G Internet @Rs66 for 15 days  after 250 to 1GB GB Browsing Charge 4p/10kb", "*150*66#", "CALL"));
        mDataModel.add(new DataModel("RC148= 575MB 3G Internet @Rs148 for 15 days  after 575MB Browsing Charge 4p/10kb", "*150*148#", "CALL"));
        mDataModel.add(new DataModel("RC156 = 625MB 3G Internet @Rs156 for 15 days  after 625MB Browsing Charge 4p/10kb", "*150*156#", "CALL"));
        mDataModel.add(new DataModel("RC249 = 1.5GB 3G Internet @Rs249 for 28 days  after 1.5GB Browsing Charge 4p/10kb", "*150*249#", "CALL"));
        mDataModel.add(new DataModel("RC295 = 1.75GB 3G Internet @Rs295 for 28 days  after 1.75GB Browsing Charge 4p/10kb ", "*150*295#", "CALL"));
    }

}
