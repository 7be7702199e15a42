/*
 * Lists ten USSD service codes that dial on tap, with a banner ad below them. onCreate creates the
 * PhoneHelper. onCreateView fills mDataModel, initialises the helper, binds the RecyclerView and
 * its tap listener to that same list, and requests an ad. With CALL_PHONE granted, a tap logs an
 * analytics event and starts an ACTION_CALL for the row's code; without it, the tap only requests
 * the permission, whose outcome onRequestPermissionsResult reports by showing a Snackbar on
 * denial. Teardown destroys the banner with the view and stops the helper's listening with the
 * fragment.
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

public class ServicesFragment extends Fragment {

    View view;
    PhoneHelper phoneHelper;
    /**
     * Shared by the adapter and the tap handler, so a row position maps to the same DataModel in
     * both.
     */
    List<DataModel> mDataModel;
    RecyclerView ussdList;
    LinearLayoutManager mLayoutManager;
    DetailListAdapter mAdapter;
    /**
     * Made by initAd and freed in onDestroyView, once per view lifecycle.
     */
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per instance, ahead of onCreateView, because both initPhone there and the
        // check in onDestroy need it.
        phoneHelper = new PhoneHelper(getActivity(), getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // initData precedes initList because the adapter wraps mDataModel. initList and initAd
        // both use the freshly inflated view to find their containers.
        initData();
        phoneHelper.initPhone();
        initList();
        initAd();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If telephony is reported as disabled, stopListening is not called.
        if (phoneHelper.isTelephonyEnabled()) {
            phoneHelper.stopListening();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner belongs to the view's ad container, so it goes with the view; the next
        // onCreateView builds a new one.
        mAdView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // This is the request code passed to requestPermissions in the click handler.
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // The Snackbar appears unless the results are non-empty, the first permission is
                // CALL_PHONE, and it was granted. Because the length is tested first, an empty,
                // interrupted result shows the message without reading index 0.
                if (!(grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE) && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Snackbar snackbar =
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    "Permission Denied! you wont be able to use this app",
                                    Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // Returns after this case regardless of the outcome; other request codes do
                // nothing.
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
                    // position comes from the RecyclerView and indexes mDataModel directly,
                    // relying on the adapter showing this same list in order.
                    @Override public void onItemClick(View view, int position) {
                        if(mDataModel.get(position) != null){
                            // Rows of a type other than CALL are skipped silently, but initData
                            // adds only CALL rows.
                            if(mDataModel.get(position).getType().equals("CALL")){
                                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    // The event is logged only when the call is actually about to
                                    // be placed, never when the permission is missing.
                                    Answers.getInstance().logCustom(new CustomEvent("calls")
                                            .putCustomAttribute("Type", "List")
                                            .putCustomAttribute("call code", mDataModel.get(position).getCode()));
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    // For position 8, "*43#" is converted to a callable URI by the
                                    // helper. ACTION_CALL places it at once, which is why the
                                    // permission check guards this branch.
                                    intent.setData(phoneHelper.ussdToCallableUri(mDataModel.get(position).getCode()));
                                    startActivity(intent);
                                } else {
                                    // After a grant the tap is not retried, so the user taps the
                                    // row again to dial.
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                }
                            }
                        }
                    }
                })
        );
    }

    void initAd() {
        // initialize takes the app id, the banner takes its own unit id.
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));
        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.adMobView);
        mAdView = new AdView(getContext());
        // SMART_BANNER adapts to the screen width. Size and unit id are set before loadAd, which
        // the ads library requires.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.bannerservices_ad_unit_id));
        adContainer.addView(mAdView);
        // The listed test devices receive test ads for this request instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("AF746B8900AE16D03218D587AB59249A")
                .build();

        mAdView.loadAd(adRequest);
    }

    void initData() {
        // Lazily creates the list, then empties it on later runs, so each onCreateView leaves
        // exactly ten rows instead of accumulating twenty, thirty and so on.
        if (mDataModel == null)
            mDataModel = new ArrayList<>();
        if (!mDataModel.isEmpty())
            mDataModel.clear();

        // Each entry is a label, the code dialled on tap, and the type the tap handler checks.
        mDataModel.add(new DataModel("VAS Services List", "*123#", "CALL"));
        mDataModel.add(new DataModel("Miss Call Alert Service", "*777*1#", "CALL"));
        mDataModel.add(new DataModel("Start Data Notification\nService", "*121*4*3*1#", "CALL"));
        mDataModel.add(new DataModel("Stop Data Notification\nService", "*121*4*3*2#", "CALL"));
        mDataModel.add(new DataModel("Start Idea DND Service", "*121*4*15*1*2*1#", "CALL"));
        mDataModel.add(new DataModel("Stop Idea DND Service", "*121*4*15*1*2*2#", "CALL"));
        mDataModel.add(new DataModel("Other VAS Services", "*121*4*2*4#", "CALL"));
        mDataModel.add(new DataModel("Idea Activated \nVAS Services", "*121*4*15*1*3#", "CALL"));
        mDataModel.add(new DataModel("Activate\nCall waiting Service", "*43#", "CALL"));
        mDataModel.add(new DataModel("Deactivate\nCall waiting Service", "*44#", "CALL"));
    }
}
