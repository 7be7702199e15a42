/*
 * Lists three talktime loan dial codes and one data-loan SMS keyword. A tap either dials the code
 * or opens a messaging app with the keyword filled in. onCreate builds the PhoneHelper and starts
 * Fabric with Crashlytics; onCreateView then fills mDataModel, starts the helper, binds the list
 * and loads a banner ad, so the adapter receives the filled list. The type string of each row
 * picks the action: "CALL" needs CALL_PHONE, and anything else goes to SMS. The ad is destroyed
 * with the view, and the helper stops listening on destroy.
 */
package com.ralvevio.checker.ideabalancecheckerapp.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class LoanFragment extends Fragment {

    View view;
    RecyclerView ussdList;
    List<DataModel> mDataModel;
    DetailListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    AdView mAdView;

    PhoneHelper phoneHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneHelper = new PhoneHelper(getActivity(), getContext());
        // Fabric is started with the Crashlytics kit here in onCreate, before any view exists or
        // any row can be tapped, and so before the Answers logging in the click handler.
        Fabric.with(getContext(), new Crashlytics());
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
        // Telephony teardown happens only when the helper reports that it is enabled.
        if (phoneHelper.isTelephonyEnabled()) {
            phoneHelper.stopListening();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView makes a fresh AdView through initAd, so the banner is destroyed
        // together with its view.
        mAdView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // This code matches the request made in initList. Only CALL_PHONE is asked for, so
                // only index 0 is checked.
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


    void initAd() {
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.adMobView);
        mAdView = new AdView(getContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // The banner in this fragment uses the bannerbill ad unit id, set together with the size
        // before loadAd.
        mAdView.setAdUnitId(getString(R.string.bannerbill_ad_unit_id));
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("AF746B8900AE16D03218D587AB59249A")
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    void initList() {
        ussdList = (RecyclerView) view.findViewById(R.id.ussd_list);
        ussdList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        ussdList.setLayoutManager(mLayoutManager);
        mAdapter = new DetailListAdapter(mDataModel);
        ussdList.setAdapter(mAdapter);
        ussdList.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes directly into mDataModel, which the adapter also shows;
                        // the null check runs before the type of the entry is read.
                        if (mDataModel.get(position) != null ) {

                            // Only the exact string "CALL" dials; the three talktime entries take
                            // this path, while "SMS" and any other type fall through to the else
                            // branch.
                            if (mDataModel.get(position).getType().equals("CALL")) {


                                // Without CALL_PHONE the permission is requested and nothing is
                                // dialed on this tap; the user has to tap again after granting it.
                                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    Answers.getInstance().logCustom(new CustomEvent("calls")
                                            .putCustomAttribute("Type", "List")
                                            .putCustomAttribute("call code", mDataModel.get(position).getCode()));
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    // A code such as "*150*05#" is converted by ussdToCallableUri
                                    // into the call URI.
                                    intent.setData(phoneHelper.ussdToCallableUri(mDataModel.get(position).getCode()));
                                    startActivity(intent);

                                } else
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);


                            }else {
                                // The SMS path asks for no runtime permission. It logs an "sms"
                                // event with the keyword and hands the message to a messaging app
                                // rather than sending it.
                                Answers.getInstance().logCustom(new CustomEvent("sms")
                                        .putCustomAttribute("Type", "List")
                                        .putCustomAttribute("sms code", mDataModel.get(position).getCode()));
                                //sms
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:144"));
                                // sms_body fills in the message text with the code of the entry,
                                // so the "ICREDIT" row opens a draft to 144 that the user still
                                // has to send.
                                sendIntent.putExtra("sms_body", mDataModel.get(position).getCode());
                                startActivity(sendIntent);

                            }

                        }
                    }
                })
        );
    }

    void initData() {
        // The list is reused and cleared before refilling, so a recreated view shows 4 entries,
        // not 8.
        if (mDataModel == null)
            mDataModel = new ArrayList<>();

        if (!mDataModel.isEmpty())
            mDataModel.clear();

        mDataModel.add(new DataModel("Rs. 5 (Talktime Credit)", "*150*05#", "CALL"));
        mDataModel.add(new DataModel("Rs. 10 (Talktime Credit)", "*150*10#", "CALL"));
        mDataModel.add(new DataModel("Rs. 20 (Talktime Credit)", "*150*20#", "CALL"));
        // The only SMS entry: its code is message text, not a dial code.
        mDataModel.add(new DataModel("Internet Data Loan", "ICREDIT", "SMS"));
    }
}
