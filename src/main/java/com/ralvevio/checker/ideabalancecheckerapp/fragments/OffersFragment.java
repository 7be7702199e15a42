/*
 * Shows a tappable list of six USSD codes with a banner ad underneath. onCreate builds the
 * PhoneHelper. onCreateView then fills mDataModel, starts the helper, binds the list to an adapter
 * over that same list, and loads the ad, in that order. Tapping a row dials its code through an
 * ACTION_CALL intent when CALL_PHONE is held, and otherwise asks for that permission. The view
 * teardown destroys the banner, and the fragment teardown stops the helper's listening when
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

public class OffersFragment extends Fragment {
    View view;
    PhoneHelper phoneHelper;
    /**
     * Backing list shared by the adapter and the click handler, so a tapped position indexes the
     * same entry that is displayed.
     */
    List<DataModel> mDataModel;
    RecyclerView ussdList;
    LinearLayoutManager mLayoutManager;
    DetailListAdapter mAdapter;
    /**
     * Created by initAd on each onCreateView and destroyed in onDestroyView, so it lives only as
     * long as the current view.
     */
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onCreate runs once per instance, before any view exists, and
        // onDestroy relies on this helper too.
        phoneHelper = new PhoneHelper(getActivity(), getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // initData has to run before initList, since the adapter is built over mDataModel.
        // initList and initAd both look up children of the view inflated just above.
        initData();
        phoneHelper.initPhone();
        initList();
        initAd();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listening is stopped only when the helper reports telephony as enabled; otherwise
        // nothing is released here.
        if (phoneHelper.isTelephonyEnabled()) {
            phoneHelper.stopListening();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner sits inside this view's container, so it is destroyed along with the view;
        // the next onCreateView builds a fresh one.
        mAdView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // This request code matches the one passed to requestPermissions in the click handler.
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // The Snackbar shows when any of three checks fails: the results are empty (an
                // interrupted request), the first permission is not CALL_PHONE, or it was denied.
                // The length test comes first, so index 0 is read only when it exists.
                if (!(grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE) && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Snackbar snackbar =
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    "Permission Denied! you wont be able to use this app",
                                    Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // Leaves the method whether or not the Snackbar showed; any other request code
                // skips the switch and does nothing.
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
                    // position is the tapped row's adapter position and is used directly as an
                    // index into mDataModel.
                    @Override public void onItemClick(View view, int position) {
                        if(mDataModel.get(position) != null){
                            // Only rows typed CALL are dialled. Every row added in initData is
                            // CALL, so a row of any other type would do nothing on tap.
                            if(mDataModel.get(position).getType().equals("CALL")){
                                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    Answers.getInstance().logCustom(new CustomEvent("calls")
                                            .putCustomAttribute("Type", "List")
                                            .putCustomAttribute("call code", mDataModel.get(position).getCode()));
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(phoneHelper.ussdToCallableUri(mDataModel.get(position).getCode()));
                                    // For the row at position 0, the code "*121#" is turned into a
                                    // URI by the helper and set above. ACTION_CALL dials
                                    // immediately, which is why the permission is checked before
                                    // getting here.
                                    startActivity(intent);
                                } else {
                                    // The tap is not replayed after a grant; the user must tap the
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
        // The app id is passed here, the banner's unit id to setAdUnitId below.
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));
        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.adMobView);
        mAdView = new AdView(getContext());
        // SMART_BANNER sizes the ad to the screen width. Both the size and the unit id are set
        // before loadAd, as the ads library requires.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.banneroffers_ad_unit_id));
        adContainer.addView(mAdView);
        // Requests coming from the listed test devices are served test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("AF746B8900AE16D03218D587AB59249A")
                .build();

        mAdView.loadAd(adRequest);
    }

    void initData() {
        // The list is kept across view recreations: it is created once, then cleared before
        // refilling, so a second onCreateView still yields six rows rather than twelve.
        if (mDataModel == null)
            mDataModel = new ArrayList<>();
        if (!mDataModel.isEmpty())
            mDataModel.clear();

        // Each entry holds the shown label, the code to dial, and the type that the click handler
        // checks.
        mDataModel.add(new DataModel("Best Offer check", "*121#", "CALL"));
        mDataModel.add(new DataModel("Idea Hero Best Offers", "*121*4*4#", "CALL"));
        mDataModel.add(new DataModel("Idea STV, Minute and\n Roaming offer check", "*121*4*6#", "CALL"));
        mDataModel.add(new DataModel("Rate Cutter Offer", "*121*4*6*1#", "CALL"));
        mDataModel.add(new DataModel("Roaming Pack Offer", "*121*4*6*3#", "CALL"));
        mDataModel.add(new DataModel("SMS Pack Offer", "*121*4*6*4#", "CALL"));
    }
}
