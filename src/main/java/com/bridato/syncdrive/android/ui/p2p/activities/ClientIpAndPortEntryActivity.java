/*
 * Collects a server IPv4 address and port typed by hand, and asks the transfer service to connect
 * to them. Text watchers and focus listeners on both fields feed validateFields. That method
 * enables the connect button only when both values parse, and shows inline errors once a field
 * counts as edited and is unfocused. A click hands the address and port to transferService and
 * waits for a broadcast, which is registered in onResume and unregistered in onPause. A true
 * result opens PIN entry; a false result or a remote failure opens a warning screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class ClientIpAndPortEntryActivity extends ContentTransferBaseActivity implements View.OnClickListener
{

    EditText ipAddressField;

    EditText portField;

    /**
     * These flags start false and are set once a field first holds non-empty text or loses focus.
     * They keep errors hidden on fields the user has not touched, and nothing here resets them.
     */
    boolean ipEdited = false;
    boolean portEdited = false;

    /**
     * Built lazily on the first onResume and reused, then registered in each onResume and
     * unregistered in each onPause.
     */
    private BroadcastReceiver resultReceiver;
    private Button connectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.cW);

        setContentView(R.layout.ay);

        connectButton = (Button) findViewById(R.id.iZ);
        // Disabled at start; only validateFields turns it on, and only after both values pass.
        connectButton.setEnabled(false);
        connectButton.setOnClickListener(this);

        ipAddressField = ((EditText) findViewById(R.id.hi));
        ipAddressField.setFocusableInTouchMode(true);
        // Each change clears the field's error, marks the field edited on its first non-empty
        // text, and revalidates both fields together.
        ipAddressField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { /* Not used */
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { /* Not used */
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The error is cleared first, so a stale message does not linger while typing;
                // validateFields sets it again only when the field is unfocused.
                ipAddressField.setError(null);
                String ip = ipAddressField.getText().toString().trim();
                String port = portField.getText().toString().trim();
                if (!ipEdited)
                {
                    // if the field has changed it is considered edited
                    if (!TextUtils.isEmpty(ip))
                    {
                        ipEdited = true;
                    }
                }
                validateFields(ip, port);
            }
        });
        // Losing focus marks the field edited even when it is empty, so leaving a blank field
        // shows the IP error.
        ipAddressField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // once the field loses focus it is considered edited
                    String ip = ipAddressField.getText().toString().trim();
                    String port = portField.getText().toString().trim();
                    ipEdited = true;
                    validateFields(ip, port);
                }
            }
        });

        portField = ((EditText) findViewById(R.id.kJ));
        portField.setFocusableInTouchMode(true);
        // Mirrors the IP watcher for the port field, with its own edited flag.
        portField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { /* Not used */
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { /* Not used */
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                portField.setError(null);
                String ip = ipAddressField.getText().toString().trim();
                String port = portField.getText().toString().trim();
                if (!portEdited)
                {
                    // if the field has changed it is considered edited
                    if (!TextUtils.isEmpty(port))
                    {
                        portEdited = true;
                    }
                }
                validateFields(ip, port);
            }
        });
        portField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // once the field loses focus it is considered edited
                    String ip = ipAddressField.getText().toString().trim();
                    String port = portField.getText().toString().trim();
                    portEdited = true;
                    validateFields(ip, port);
                }
            }
        });

        TextView networkWifi = ((TextView) findViewById(R.id.qb));
        // Shows the current Wi-Fi SSID as reported by MobileContentTransferUtils.
        networkWifi.setText(MobileContentTransferUtils.getWifiSsid(this));

        TextView manualEntryTxt = (TextView) findViewById(R.id.hj);
        TextView pinTxt = (TextView) findViewById(R.id.kI);

        // When R.bool.Z is false, both text views are removed from the layout with GONE.
        if (!(getResources().getBoolean(R.bool.Z)))
        {
            manualEntryTxt.setVisibility(View.GONE);
            pinTxt.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (resultReceiver == null)
        {
            resultReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    dismissProgressDialog();
                    // A missing "result" extra reads as false and is treated as failure.
                    boolean result = intent.getBooleanExtra("result", false);
                    if (result)
                    {
                        launchActivity(ClientPinEntryActivity.class);
                    }
                    else
                    {
                        String heading = getString(R.string.kN);
                        String message = getString(R.string.kM);
                        startWarningActivity(heading, message);
                    }
                }
            };
        }

        // The same action string is passed to transferService.setEntry in onClick, which is how
        // the outcome of a click reaches this receiver.
        registerReceiver(resultReceiver, new IntentFilter("com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiverSafely(resultReceiver);
    }

    /**
     * Parses the port and accepts 0 through 65535 inclusive. For example, "8080" passes, "70000"
     * fails the range check, and "" or "80a" throw NumberFormatException and fail.
     */
    private static boolean isValidPort(String port)
    {
        try
        {
            int portValue = Integer.valueOf(port);
            if (portValue > 65535 || portValue < 0)
            {
                return false;
            }
            return true;
        }
        catch (NumberFormatException ignored)
        {
        }

        return false;
    }

    private static boolean isValidIp(String address)
    {

        boolean valid = false;
        if (address.length() > 0)
        {
            String addressParts[] = address.split("\\.");
            if (addressParts.length == 4)
            {
                // Set true before the loop; any bad part returns false early, so reaching the end
                // means all four parts passed.
                valid = true;

                for (String part : addressParts)
                {
                    try
                    {
                        int value = Integer.valueOf(part);
                        if (value < 0 || value > 255)
                        {
                            return false;
                        }
                    }
                    catch (NumberFormatException ignored)
                    {
                        return false;
                    }
                }
            }
        }
        return valid;

    }

    @Override
    protected final Object getLogger()
    {
        return "MCT_ManualEntryTarget";
    }

    /**
     * The button state ignores the edited flags, but the error texts depend on them and on focus.
     */
    protected final void validateFields(final String ip, final String port)
    {
        boolean validIp = isValidIp(ip);
        boolean validPort = isValidPort(port);

        connectButton.setEnabled(validIp && validPort);

        // An error appears only when the value is invalid, the field is unfocused and the field
        // has been edited.
        if (!validIp && !ipAddressField.isFocused() && ipEdited)
        {
            ipAddressField.setError(this.getString(R.string.lE));
        }

        if (!validPort && !portField.isFocused() && portEdited)
        {
            portField.setError(this.getString(R.string.lG));
        }
    }

    @Override
    public void onClick(View v)
    {
        String ip = ipAddressField.getText().toString().trim();
        String port = portField.getText().toString().trim();

        // The progress dialog stays up until the result broadcast arrives or the remote call
        // throws.
        showProgressDialog(R.string.yq);

        // The button can only be enabled after isValidPort accepted the current text, so this
        // parse receives digits within range.
        int portValue = Integer.parseInt(port);

        try
        {
            // Registers the target address with the service; the R.bool.ae value is passed as the
            // last argument.
            transferService.addItem("p2p", ip, portValue, getResources().getBoolean(R.bool.ae));

            transferService.setEntry(4, "someText",
                    "com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT");
        }
        catch (RemoteException e)
        {
            // A failed remote call gets the same warning as a false broadcast result.
            dismissProgressDialog();
            startWarningActivity(getString(R.string.kN), getString(R.string.kM));
        }
    }
}
