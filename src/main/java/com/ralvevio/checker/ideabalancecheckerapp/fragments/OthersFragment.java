/*
 * Presents ten tappable USSD and short-number entries above a banner ad. The PhoneHelper is made
 * in onCreate; each onCreateView refills mDataModel, starts the helper, wires a RecyclerView
 * adapter and click listener to that list, then loads the ad. A tap places the entry's code as a
 * call through ACTION_CALL if CALL_PHONE is granted, and otherwise requests the permission without
 * dialling. onDestroyView frees the banner, and onDestroy stops the helper's listening when
 * telephony is enabled.
 */
package com.ralvevio.checker.ideabalancecheckerapp.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

public class OthersFragment extends Fragment {
    View view;
    PhoneHelper phoneHelper;
    /**
     * One list feeds both the adapter and the tap handler, which keeps a tapped position pointing
     * at the entry shown in that row.
     */
    List<DataModel> mDataModel;
    RecyclerView ussdList;
    LinearLayoutManager mLayoutManager;
    DetailListAdapter mAdapter;
    /**
     * Replaced on every onCreateView by initAd and destroyed in onDestroyView.
     */
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onCreateView calls initPhone and before onDestroy checks
        // it; onCreate guarantees both because it runs first and only once per instance.
        phoneHelper = new PhoneHelper(getActivity(), getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // Order matters: the data must be filled before initList builds the adapter over it, and
        // view must be assigned before initList and initAd search it for child views.
        initData();
        phoneHelper.initPhone();
        initList();
        initAd();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopListening is skipped entirely when the helper reports telephony disabled.
        if (phoneHelper.isTelephonyEnabled()) {
            phoneHelper.stopListening();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tied to the view, not the fragment, because the banner was placed inside this view's ad
        // container.
        mAdView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // This must match the request code used in the click handler below.
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // Negated check: the Snackbar appears if no results came back, if the first entry
                // is not CALL_PHONE, or if it was not granted. Testing the length first keeps
                // index 0 from being read on an empty array.
                if (!(grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE) && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Snackbar snackbar =
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    "Permission Denied! you wont be able to use this app",
                                    Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // Ends handling of this code; unmatched request codes fall through the switch with
                // no effect.
                return;
            }
        }
    }

    void initList() {
        ussdList = (RecyclerView) view.findViewById(R.id.ussd_list);
        ussdList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        ussdList.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new DetailListAdapter(mDataModel);
        ussdList.setAdapter(mAdapter);
        ussdList.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    // The click parameter view shadows the fragment's view field here; only
                    // position is used, as an index into mDataModel.
                    @Override public void onItemClick(View view, int position) {
                        if(mDataModel.get(position) != null){
                            // A row whose type is not CALL is ignored; all ten rows built in
                            // initData use CALL.
                            if(mDataModel.get(position).getType().equals("CALL")){
                                // ACTION_CALL dials without user confirmation, so it may only be
                                // sent once CALL_PHONE is held.
                                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    Answers.getInstance().logCustom(new CustomEvent("calls")
                                            .putCustomAttribute("Type", "List")
                                            .putCustomAttribute("call code", mDataModel.get(position).getCode()));
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    // Every code goes through the helper's conversion, both the
                                    // star codes and the plain number at position 5 ("56789").
                                    intent.setData(phoneHelper.ussdToCallableUri(mDataModel.get(position).getCode()));
                                    startActivity(intent);
                                } else {
                                    // Only the permission is requested here; nothing dials
                                    // afterwards until the row is tapped again.
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                }
                            }
                        }
                    }
                })
        );
    }

    void initAd() {
        // The app-level id is passed to initialize, while the banner below gets its own unit id.
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));
        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.adMobView);
        mAdView = new AdView(getContext());
        // A smart banner matches the screen width. The size and unit id must both be set before
        // loadAd is called.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.bannerothers_ad_unit_id));
        adContainer.addView(mAdView);
        // The two registered test devices get test ads for this request instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("AF746B8900AE16D03218D587AB59249A")
                .build();

        mAdView.loadAd(adRequest);
    }

    void initData() {
        // Creates the list once and then clears it on later calls, so recreating the view rebuilds
        // exactly ten rows rather than appending another ten.
        if (mDataModel == null)
            mDataModel = new ArrayList<>();
        if (!mDataModel.isEmpty())
            mDataModel.clear();

        // Each entry is a label, the code to dial, and the type checked on tap; labels may contain
        // an embedded line break.
        mDataModel.add(new DataModel("Last 5 Calls Details", "*121*4*1*1#", "CALL"));
        mDataModel.add(new DataModel("Last Recharge Details", "*121*4*1*8#", "CALL"));
        mDataModel.add(new DataModel("Last 5 SMS Details", "*121*4*1*2#", "CALL"));
        mDataModel.add(new DataModel("Last 5 Data Sessions\nDetails", "*121*4*1*3#", "CALL"));
        mDataModel.add(new DataModel("Last 3 Recharge Details", "*121*4*1*5#", "CALL"));
        mDataModel.add(new DataModel("Activate Caller Tune", "56789", "CALL"));
        mDataModel.add(new DataModel("Idea Store Location Check", "*121*4*10#", "CALL"));
        mDataModel.add(new DataModel("Idea Features", "*121*4*11#", "CALL"));
        mDataModel.add(new DataModel("Idea Recharge\nDenominations", "*121*4*12#", "CALL"));
        mDataModel.add(new DataModel("Activate Caller Tune", "56789", "CALL"));
    }
}
