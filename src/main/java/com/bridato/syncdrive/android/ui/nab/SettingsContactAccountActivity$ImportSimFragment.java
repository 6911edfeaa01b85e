/*
 * Fragment that the activity places in its container to offer a SIM contact import. onAttach keeps
 * the host activity, and onCreateView makes the message view start the import only when the SIM
 * reports it is ready.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


public class SettingsContactAccountActivity$ImportSimFragment extends Fragment  {

    SettingsContactAccountActivity mActivity;

    public SettingsContactAccountActivity$ImportSimFragment() {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast assumes the host is always SettingsContactAccountActivity.
        // ImportSimStartClickListener later reaches the activity through this field, so it must be
        // set before any click.
        mActivity=(SettingsContactAccountActivity)activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dp,container,false);
        View message = root.findViewById(R.id.bM);
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // For any SIM state other than ready, such as absent, locked or unknown, the message is
        // disabled and gets no listener, so no import can start from this fragment.
        if (TelephonyManager.SIM_STATE_READY == simState) {
            message.setOnClickListener(new SettingsContactAccountActivity.ImportSimStartClickListener(this));
        } else {
            message.setEnabled(false);
        }

        return root;
    }
}
