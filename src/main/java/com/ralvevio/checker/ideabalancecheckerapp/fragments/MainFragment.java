/*
 * Shows seven account enquiry shortcuts, such as the main balance, data balance and own number,
 * and dials the code of the tapped row. onCreate builds the PhoneHelper. onCreateView fills
 * mDataModel, starts the helper, binds the list to a DetailListAdapter and loads a banner ad, in
 * that order, because the adapter needs the filled list and both later steps need the inflated
 * view. The click handler never reads the entry type, so every non-null row is dialed once
 * CALL_PHONE is held.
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

public class MainFragment extends Fragment {

    View view;
    RecyclerView ussdList;
    List<DataModel> mDataModel;
    DetailListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    AdView mAdView;

    /**
     * Built once per fragment in onCreate, while initPhone runs again on each view creation.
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
        // The listener is stopped only if the helper reports that telephony is enabled.
        if (phoneHelper.isTelephonyEnabled()) {
            phoneHelper.stopListening();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initAd creates a new AdView for each view, so each one is destroyed here along with the
        // view that holds it.
        mAdView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // This is the request code that initList uses. Only CALL_PHONE is requested, so
                // only the first result is checked.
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


    void initAd(){
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.adMobView);
        mAdView = new AdView(getContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // This banner uses the frnt_banner ad unit id; the size and unit id are set before loadAd.
        mAdView.setAdUnitId(getString(R.string.frnt_banner_ad_unit_id));
        adContainer.addView(mAdView);

        // The listed test device ids get test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("AF746B8900AE16D03218D587AB59249A")
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    void initList() {
        ussdList = (RecyclerView) view.findViewById(R.id.ussd_list);
        // The size of the list view does not change with its contents, which lets RecyclerView
        // skip re-measuring when items change.
        ussdList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        ussdList.setLayoutManager(mLayoutManager);
        mAdapter = new DetailListAdapter(mDataModel);
        ussdList.setAdapter(mAdapter);
        ussdList.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes directly into mDataModel; no type check follows, so
                        // each non-null row goes on to the permission check.
                        if (mDataModel.get(position) != null) {


                            // ACTION_CALL needs CALL_PHONE at run time. Otherwise the permission
                            // is requested and this tap dials nothing, so the user must tap again
                            // after granting it.
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                            {
                                // Logs a "calls" event with the dial code before the call starts.
                                Answers.getInstance().logCustom(new CustomEvent("calls")
                                        .putCustomAttribute("Type", "List")
                                        .putCustomAttribute("call code", mDataModel.get(position).getCode()));
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                // A code such as "*125#" is turned by ussdToCallableUri into the
                                // call URI.
                                intent.setData(phoneHelper.ussdToCallableUri(mDataModel.get(position).getCode()));
                                startActivity(intent);

                            } else
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);


                        }
                    }
                })
        );
    }

    void initData() {
        // The list is created once and cleared before refilling, so a recreated view holds 7
        // entries instead of 14.
        if (mDataModel == null)
            mDataModel = new ArrayList<>();

        if (!mDataModel.isEmpty())
            mDataModel.clear();

        mDataModel.add(new DataModel("Main Menu", "*121*4#", "CALL"));
        mDataModel.add(new DataModel("Main Balance", "*131*3#", "CALL"));
        mDataModel.add(new DataModel("My Number", "*131*1#", "CALL"));
        mDataModel.add(new DataModel("Data Balance", "*125#", "CALL"));
        mDataModel.add(new DataModel("SMS Balance", "*131*4#", "CALL"));
        mDataModel.add(new DataModel("My Plan Information", "*121*4*1*6#", "CALL"));
        // This label spans three lines through embedded newlines, and its code is dialed like
        // every other row.
        mDataModel.add(new DataModel("Idea to Idea\nBalance Transfer \n- Enter 2 and proceed", "*191#", "CALL"));
    }



}
