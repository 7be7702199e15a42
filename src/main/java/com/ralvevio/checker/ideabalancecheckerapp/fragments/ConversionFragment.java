/*
 * A dialog that offers to watch an ad. Its title comes from a static field that setDialogTitle
 * must set before the dialog is shown. Tapping the watch-video button logs an event, asks the
 * hosting MainActivity to show an interstitial, and then dismisses the dialog.
 */
package com.ralvevio.checker.ideabalancecheckerapp.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvevio.checker.ideabalancecheckerapp.MainActivity;
import com.ralvevio.checker.ideabalancecheckerapp.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class ConversionFragment extends DialogFragment {
    Button mWatchVideo;
    /**
     * Because the field is static, the title is shared by every instance and survives recreation
     * of the dialog within the same process.
     */
    static String DialogBoxTitle;

    public ConversionFragment(){

    }

    public void setDialogTitle(String DialogTitle){
        DialogBoxTitle = DialogTitle;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversion, container);

        // set the title of the Dialog window
        getDialog().setTitle(DialogBoxTitle);

        mWatchVideo = (Button) view.findViewById(R.id.btn_watch_video);
        mWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the click once the fragment is detached. The cast below requires
                // the host to be MainActivity, or it throws ClassCastException.
                if (getActivity() != null) {
                    Answers.getInstance().logCustom(new CustomEvent("clicked")
                            .putCustomAttribute("item", "view_ad"));
                    ((MainActivity)getActivity()).showInterstital();
                    ConversionFragment.this.dismiss();


                }
            }
        });
        return view;
    }
}
