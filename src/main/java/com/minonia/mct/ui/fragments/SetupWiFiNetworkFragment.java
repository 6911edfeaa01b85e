package com.minonia.mct.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.util.LogImpl;

/**
 * Handles the Setup Wifi Screen: the user gives (or confirms) the network's name and passphrase,
 * and the device joins it. The arguments may hold the "ssid" and "passphrase" to start from.
 */
public class SetupWiFiNetworkFragment extends Fragment implements View.OnClickListener {

	private EditText ssidView;
	private EditText passphraseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		ssidView = new EditText(getActivity());
		ssidView.setSingleLine();
		passphraseView = new EditText(getActivity());
		passphraseView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Bundle arguments = getArguments();
		if (arguments != null) {
			ssidView.setText(arguments.getString("ssid"));
			passphraseView.setText(arguments.getString("passphrase"));
		}
		Button connect = new Button(getActivity());
		connect.setText(android.R.string.ok);
		connect.setOnClickListener(this);
		layout.addView(ssidView);
		layout.addView(passphraseView);
		layout.addView(connect);
		return layout;
	}

	/**
	 * An empty passphrase joins the network as an open one. On success the previous screen comes
	 * back; on failure a toast names the network and the form stays.
	 */
	@Override
	public void onClick(View v) {
		String passphrase = passphraseView.getText().toString();
		AccessPoint accessPoint = new AccessPoint(getActivity(), new LogImpl(),
				passphrase.length() == 0 ? AccessPoint.SECURITY_OPEN : AccessPoint.SECURITY_WPA);
		accessPoint.setSsid(ssidView.getText().toString().trim());
		accessPoint.setPassphrase(passphrase);
		if (accessPoint.connect()) {
			getFragmentManager().popBackStack();
		} else {
			Toast.makeText(getActivity(), accessPoint.getSsid(), Toast.LENGTH_SHORT).show();
		}
	}
}
