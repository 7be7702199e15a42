/*
 * Shows a fixed list of customer-care dial codes with a banner ad, and places a call when a CALL
 * entry is tapped. onCreate builds the PhoneHelper. onCreateView then fills the data, starts
 * call-state listening, wires the list and loads the ad, in that order because initList hands
 * mDataModel to the adapter. onDestroyView destroys the banner and onDestroy removes the listener.
 * A tap dials only when CALL_PHONE is granted; otherwise it asks for the permission, and
 * onRequestPermissionsResult reports a refusal with a snackbar.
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

public class CareFragment extends Fragment {
    RecyclerView ussdList;
    AdView mAdView;
    View view;
    LinearLayoutManager mLayoutManager;
    DetailListAdapter mAdapter;
    List<DataModel> mDataModel;
    PhoneHelper phoneHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after the fragment is attached, so getActivity is available here. The
        // helper keeps that activity for snackbars and system services.
        phoneHelper = new PhoneHelper(getActivity(),getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);

        // The list is rebuilt each time a view is created, so coming back from the back stack does
        // not duplicate entries.
        initData();

        phoneHelper.initPhone();

        initList();

        initAd();


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isTelephonyEnabled stays false until initPhone has fetched the manager, so this guard
        // also holds if no view was ever created.
        if(phoneHelper.isTelephonyEnabled()){
            phoneHelper.stopListening();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initAd always assigns mAdView during onCreateView, so it is set whenever a view was
        // made.
        mAdView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A cancelled request (empty arrays) and a denial both show the snackbar. A grant
            // triggers nothing more, so the user must tap the entry again to dial.
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Snackbar snackbar = Snackbar
                            .make(getActivity().findViewById(android.R.id.content), "Permission Denied! you wont be able to use this app", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;
            }

        }
    }




    /**
     * Relies on view and mDataModel having been set earlier in onCreateView.
     */
    void initList(){
        ussdList = (RecyclerView) view.findViewById(R.id.ussd_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        ussdList.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        ussdList.setLayoutManager(mLayoutManager);

        mAdapter = new DetailListAdapter(mDataModel);
        ussdList.setAdapter(mAdapter);


        ussdList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener(){
            @Override public void onItemClick(View view, int position){
                // Only a CALL entry reacts to a tap. position indexes mDataModel directly because
                // the adapter shows that same list.
                if(mDataModel.get(position)!=null&&mDataModel.get(position).getType().equals("CALL")){
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Answers.getInstance().logCustom(new CustomEvent("calls")
                                .putCustomAttribute("Type", "List")
                                .putCustomAttribute("call code", mDataModel.get(position).getCode()));
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL places the call directly and needs CALL_PHONE, hence the
                        // grant check above. The code goes through ussdToCallableUri so that any
                        // '#' survives.
                        intent.setData(phoneHelper.ussdToCallableUri(mDataModel.get(position).getCode()));
                        startActivity(intent);
                    } else {
                        // The permission is requested through the host activity, which receives
                        // the result under the shared request code. No call is placed on this tap.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }

                }

            }
        }));

    }

    /**
     * Builds the banner in code and adds it to the adMobView container. mAdView must be assigned
     * here because onDestroyView destroys it. The two listed test devices are served test ads
     * rather than live ones.
     */
    void initAd() {
        // Load ads into Banner Ads.
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.adMobView);
        mAdView = new AdView(getContext());


        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.bannercare_ad_unit_id));

        layout.addView(mAdView);

        // Once you have created and configured your Views, you build the AdRequest by calling build() on the AdRequest.Builder class.

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("AF746B8900AE16D03218D587AB59249A").build();

        // Then you load the AdRequest object into the AdView object by calling loadAd().
        mAdView.loadAd(adRequest);
    }


    void  initData(){
        // The same list is reused when the view is recreated and is emptied first, so the two
        // entries are never appended twice.
        if(mDataModel==null){
            mDataModel = new ArrayList<>();
        }
        if(!mDataModel.isEmpty()){
            mDataModel.clear();
        }

        mDataModel.add(new DataModel("Customer Care","12345","CALL"));
        mDataModel.add(new DataModel("Complaint Helpline","198","CALL"));


    }
}
