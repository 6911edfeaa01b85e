/*
 * Displays a QR code together with the chosen local address and the transfer service's count, and
 * rebuilds it as connectivity changes. generateQrCode picks an address, registers an entry with
 * transferService on the main thread and starts QrCodeGenerationTask on a new thread; the task
 * builds the bitmap through generateQrBitmap and sends message 123, which QrDisplayedCallback
 * handles on the main thread by showing the bitmap and closing the progress dialog. The generating
 * flag stops a second run until the task clears it. When the bi flag is on, AutomaticWifiDirect
 * supplies a fallback address, network name and passphrase.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCode$Os;
import com.minonia.p2p.utilities.Version;
import com.minonia.qr.QRGenerator;
import com.minonia.wifidirect.AutomaticWifiDirect;
import com.minonia.wifidirect.AutomaticWifiDirect$TransferMethods;
import com.minonia.wifidirect.AutomaticWifiDirect$WifiDirectStatus;
import com.minonia.wifidirect.WifiHotSpotManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.http.conn.util.InetAddressUtils;

public class QRCodeGenerator extends ContentTransferBaseActivity implements View.OnClickListener,
    ConnectivityState$Listener, AutomaticWifiDirect$WifiDirectStatus
{
    ImageView qrImageView;
    /**
     * Created in onCreate on the main thread, so messages sent from the generation thread are
     * handled there.
     */
    Handler handler;
    ProgressDialog progressDialog3;

    @Inject
    ConnectivityState mConnectivityState;

    private boolean listening;

    /**
     * Guard against overlapping generations: set in generateQrCode before any work and cleared by
     * its early returns, by clearGenerating or at the end of the worker task; both the main thread
     * and the worker thread write it.
     */
    boolean generating;

    /**
     * Set while the network-lost warning screen is open, which holds back showConnectionToast
     * until onActivityResult clears it.
     */
    private boolean warningShown = false;

    /**
     * Only created when useWifiDirect is true; every use apart from the null check in
     * generateQrCode sits behind that flag.
     */
    AutomaticWifiDirect wifiDirect;
    
    @Inject
    protected MobileContentTransfer mMobileContentTransfer;
    
    @Inject
    MobileContentTransferUtils mobileContentTransferUtils;
    
    /**
     * Last bitmap built; onGroupAvailable treats null as nothing shown yet.
     */
    Bitmap qrBitmap = null;
    
    /** The TextView that contains the header for the screen. */
    private TextView headerView = null;

    /** The text of the header. */
    private CharSequence headerText = null;

    boolean useWifiDirect = false;

    private final boolean legacyMode = false;

    @Inject
    protected WifiHotSpotManager mHotSpotManager;

    @Inject
    WifiStatusProvider mWifiStatusProvider;

    /**
     * Starts as FIXED_AP and is switched to WIFI_DIRECT by the worker task when a group exists;
     * onClick reads it to decide whether to pass the network name and passphrase on.
     */
    AutomaticWifiDirect$TransferMethods transferMethod = AutomaticWifiDirect$TransferMethods.FIXED_AP;
    
    private String p2pId = null;
    
    protected String p2pSsid = null;
    
    @Inject
    SpanTokensHelper mSpanTokensHelper;


    /** Builds the QR bitmap and shows it; retries when it failed while a Wi-Fi Direct group exists. */
    static void generateQrBitmap(final QRCodeGenerator generator, String qrText, int width, int height,
        AutomaticWifiDirect$TransferMethods method)
    {
        new QRCode((byte) 0);
        // QRGenerator is asked for a 350 by 350 bitmap of the QR text; a null result means nothing
        // could be drawn.
        generator.qrBitmap = QRGenerator.generateBitmap(qrText, 350, 350);
        if (generator.qrBitmap != null)
        {
            generator.transferMethod = method;
            // Message 123 is handled by QrDisplayedCallback on the handler's thread, which shows the
            // bitmap and dismisses the progress dialog.
            generator.handler.sendEmptyMessage(123);
        }
        // When no bitmap was produced but a Wi-Fi Direct group exists, generation is attempted
        // again on the main thread, once the guard is cleared.
        if (generator.qrBitmap == null && TextUtils.isEmpty(null) && generator.useWifiDirect
            && generator.wifiDirect.getGroup() != null)
        {
            // The guard must be cleared first, otherwise the posted generateQrCode call would
            // return at once.
            clearGenerating(generator, false);
            generator.handler.post(new Runnable() {
                @Override
                public void run() {
                    generator.generateQrCode();
                }
            });
        }
    }

    /**
     * Clears the guard so a later generateQrCode call can run; it returns false in every case.
     */
    static boolean clearGenerating(QRCodeGenerator generator, boolean value)
    {
        generator.generating = false;
        return false;
    }

    @Override
    protected final Object getLogger()
    {
        return "MCT_QRCodeSource";
    }
    
    public void setP2pId(String p2pId) {
        // The comparison is by reference, so only the identical string object skips the
        // assignment.
        if (p2pId == this.p2pId)
            return;

        this.p2pId = p2pId;
    }

    public final void setP2pSsid(String p2pSsid) {
        if (p2pSsid == this.p2pSsid)
            return;

        this.p2pSsid = p2pSsid;
    }

    public final String getP2pId() {
        return p2pId;
    }
    public final String getP2pSsid() {
        return p2pSsid;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useWifiDirect = getResources().getBoolean(R.bool.bi);
        setActionBarTitle(R.string.mA);
        setContentView(R.layout.cM);
        qrImageView = (ImageView) findViewById(R.id.lb);
        // A Handler built here binds to the main thread's looper, which lets the worker thread
        // hand results back to the UI.
        handler = new Handler(new QrDisplayedCallback(this));
    	findViewById(R.id.iC).setOnClickListener(this);
        

        findViewById(R.id.qc).setOnClickListener(this);

        final TextView wifi_options = (TextView) findViewById(R.id.lO);

        wifi_options.setMovementMethod(new WifiOptionsLinkMovementMethod(this));

        headerView = (TextView)findViewById(R.id.nO);
        headerText = headerView.getText();

        final TextView alternateMethodTextView = (TextView) findViewById(R.id.no);
        // The alternate-method text is only set up when the view exists and the at flag is on; the
        // W flag then picks visible or invisible, so the view keeps its layout space either way.
        if (alternateMethodTextView!=null && getResources().getBoolean(R.bool.at))
        {
            alternateMethodTextView.setText(SpanTokensHelper.applySpans(getString(R.string.mI), 
                    "##",new ForegroundColorSpan(getResources().getColor(R.color.u)),
               new UnderlineSpan(), new AutoConnectSpan(this)));       
            alternateMethodTextView.setMovementMethod(LinkMovementMethod.getInstance());
            alternateMethodTextView.setVisibility(getResources().getBoolean(R.bool.W) ? View.VISIBLE: View.INVISIBLE);
        }

        // A space and a placeholder character are appended so an icon can replace the last one:
        // for a header Scan of length 4 the text becomes Scan i and the span covers index 5 to 6,
        // the i.
        SpannableString string = new SpannableString(headerText + " i");
        Drawable d = getResources().getDrawable(R.drawable.bE);
        // The icon is a square one line tall, so it fits the text line.
        d.setBounds(0, 0, headerView.getLineHeight(), headerView.getLineHeight());
        ImageSpan span = new ImageSpan(d);
        string.setSpan(span, headerText.length() + 1, headerText.length() +2, 0);
        headerView.setText(string);
        headerView.setMovementMethod(new HeaderInfoLinkMovementMethod(this));        
        if (useWifiDirect) {
            wifiDirect = new AutomaticWifiDirect(this, mHotSpotManager, mLog);
        }
        p2pId = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (useWifiDirect) {
            wifiDirect.stopTimer();
        }
    }

    @Override
    protected void onDestroy() {
        if (useWifiDirect) {
            wifiDirect.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final String ssid = mobileContentTransferUtils.getCurrentSsid();
        if (!TextUtils.isEmpty(ssid))
        {
            //Already on wifi connection
            mobileContentTransferUtils.getCurrentSsid();
        }
        if (useWifiDirect) {
            wifiDirect.disconnect();
        }
        
        visitScreen("QRCodeGeneratorScreen");
        
        String localIp =  mobileContentTransferUtils.getLocalIpAddress();
        
        TextView tv = (TextView) findViewById(R.id.nS);
        if (tv != null && localIp != null && !localIp.equals(tv.getText()))
        {
            generateQrCode();
        }
    }

    private void generateQrCode()
    {
        if (!generating)
        {
        	// When Wi-Fi Direct reports it is ready to connect, nothing is generated and the guard
        	// stays clear.
        	boolean isWifiDirectSetting = wifiDirect != null && wifiDirect.isReadyToConnect() == true; 		
        	if (!isWifiDirectSetting)
            {
                // Set before any work so callbacks arriving meanwhile, such as
                // onNetworkTypeChanged or onGroupAvailable, return at once; each exit below clears
                // it again or leaves that to the worker task.
                generating = true;

                String defaultLocalIp = getLocalIpAddress();

        		// The interface scan returns an empty string when nothing suits, which falls back
        		// to the utility's address.
        		if (defaultLocalIp == null || defaultLocalIp.isEmpty()) {
        			defaultLocalIp = mobileContentTransferUtils.getLocalIpAddress();
        		}

                if (TextUtils.isEmpty(defaultLocalIp) || transferService == null)
                {
                    // Without Wi-Fi Direct there is no other address source, so a progress dialog
                    // with the yq message is shown in place of a code.
                    if (!useWifiDirect)
                    {
                        //Do not have ip address, display proper dialog to user
                        generating = false;
                        showProgressDialog(R.string.yq);
                        return;
                    }
                    if (wifiDirect.getThisDevice() == null)
                    {
                        generating = false;
                        return;
                    }
                    // With Wi-Fi Direct the device's own address becomes the shown value;
                    // transferService may still be null here, in which case getCount below throws
                    // and the catch clears the guard.
                    defaultLocalIp = wifiDirect.getThisDevice().deviceAddress;
                }
                final String ip = defaultLocalIp;
                dismissProgressDialog();
                int rand;
                try
                {
                    // rand is the service's count read before the new p2p item is added, and it is
                    // shown in the nT view.
                    rand = transferService.getCount();
                    String deviceAddress = "";

        			transferService.addItem("p2p", deviceAddress, 0,
        					getResources().getBoolean(R.bool.ae));
        	        // The deadline resource is in seconds and is converted to milliseconds, so 30
        	        // becomes 30000.
        	        transferService.setDeadline(TimeUnit.SECONDS.toMillis(getResources().getInteger(R.integer.i)));
                }
                catch (Exception e)
                {
                    generating = false;
                    return;
                }
                
                ((TextView)findViewById(R.id.nS)).setText(ip);
                ((TextView) findViewById(R.id.nT)).setText(String.valueOf(rand));

                progressDialog3 = new ProgressDialog(this);
                progressDialog3.setMessage(getString(R.string.lW));
                progressDialog3.setIndeterminate(true);
                // The dialog is only shown while the activity is not finishing;
                // QrDisplayedCallback dismisses it when message 123 arrives.
                if (!isFinishing()) {
                    progressDialog3.show();
                }
                
                // The worker thread clears generating when it ends, after success or failure.
                new Thread(new QrCodeGenerationTask(this, ip, rand)).start();
            }
        }
    }

    /**
     * Called on the main thread after each message 123, whether or not a bitmap was produced;
     * subclasses can override it.
     */
    protected void onQrDisplayed()
    {
        //Does nothing here
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        mConnectivityState.registerListener(this);
        // listening mirrors the registration: it is set after registering here and cleared before
        // unregistering in onStop.
        listening = true;
        // Warns at start only when Wi-Fi Direct is in use but unsupported or disabled and there is
        // no Wi-Fi address; without Wi-Fi Direct no warning is shown here.
        if (useWifiDirect && wifiDirect.isUnsupportedOrDisabled() && !mWifiStatusProvider.hasWifiIpAddress())
        {
            showConnectionToast();
        }
        else
        {
            boolean[] vals = {useWifiDirect, mWifiStatusProvider.hasWifiIpAddress() };
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Event code 16 is broadcast with a reason text after the default back handling.
        MctUpdateBroadcast.sendMctEventBroadcast(getApplicationContext(), 16, null, null, "User clicked back");
    }
    @Override
    protected void onStop()
    {
        listening = false;
        mConnectivityState.unregisterListener(this);
        super.onStop();
    }    

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iC) {
            Intent intent = new Intent(this, ServerIpAndPortDisplayActivity.class);
            // The network name and passphrase go along only for a Wi-Fi Direct transfer and only
            // when both are non-empty; otherwise the display screen gets no extras.
            if (useWifiDirect && transferMethod == AutomaticWifiDirect$TransferMethods.WIFI_DIRECT) {
                if (!TextUtils.isEmpty(wifiDirect.getNetworkName())&&!TextUtils.isEmpty(
                    wifiDirect.getPassphrase())) {
                    intent.putExtra("ssid", wifiDirect.getNetworkName());
                    intent.putExtra("passphrase", wifiDirect.getPassphrase());
                }
            }
            startActivity(intent);
        } else if (view.getId() == R.id.qc) {
            launchActivity(MctWiFiOptionsActivity.class);
        }
    }
    
    @Override
    public final void onStateChanged(boolean isHardwareEnabled)
    {
        // Only a disabled radio reacts; enabling it does nothing here.
        if (!isHardwareEnabled)
        {
            //Wifi has been disabled

            showConnectionToast();
        }
    }

    @Override
    public final void onGroupAvailable(final WifiP2pGroup group)
    {
        // A group supplies a network name, which is kept as p2pSsid before a code is generated; a
        // null group only warns when nothing has been shown and no generation is running.
        if (group != null)
        {
            p2pSsid = group.getNetworkName();
            generateQrCode();
        }
        else if (qrBitmap == null && !generating)
        {
            ((TextView) findViewById(R.id.nS)).setText("");
            // The cleared address text means the next onResume with a non-null address will
            // generate again.
            showConnectionToast();
        }
    }
    
    /**
     * Returns the first non-loopback IPv4 address, in interface order, whose text does not contain
     * 192.168.49., or an empty string when none qualifies or enumeration throws; IPv6 addresses
     * fail the IPv4 check.
     */
    private String getLocalIpAddress() 
    {
        try {
            Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
              
            while (interfaces.hasNext()) {
                NetworkInterface interfaceL = interfaces.next();
                Iterator<InetAddress> addresses = Collections.list(interfaceL.getInetAddresses()).iterator();
                while (addresses.hasNext()) {
                    InetAddress inetAddress = addresses.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress().toUpperCase();
                        boolean hasMobileIp = ipAddress.contains("192.168.49.");
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ipAddress);
                        if (isIPv4 && !hasMobileIp) {
                            return ipAddress; 
                        } 
                    }
                }
            } 
        } catch (Exception e) {
            return "";
        }
                    
        return "";
    }
 
    /**
     * Synchronized, since the warning flag is read by showConnectionToast and written from
     * onNetworkLost and onActivityResult.
     */
    private synchronized boolean isWarningShown() {
    	return warningShown;
    }
    
    private synchronized void setWarningShown(boolean warningShown) {
    	this.warningShown = warningShown;
    }
    
    private synchronized void showConnectionToast() {
        // True when Wi-Fi Direct is off, or on but unsupported or disabled, and in both cases only
        // with no warning screen open and the activity not finishing; the toast also needs the ab
        // flag, the event 8 broadcast does not.
        if ((!useWifiDirect || (useWifiDirect && wifiDirect.isUnsupportedOrDisabled()))
            && !isWarningShown()
            && !isFinishing())
        {
            if(getResources().getBoolean(R.bool.ab))
            {
                Toast.makeText(this, R.string.lv, Toast.LENGTH_SHORT).show();
            }            
            MctUpdateBroadcast.sendMctEventBroadcast(getApplicationContext(), 8, null, null, null);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // 21253 is the request code onNetworkLost uses for the warning screen; OK and cancel
            // both lead on to the Wi-Fi options.
            case 21253:
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)
                {
                    launchActivity(MctWiFiOptionsActivity.class);
                }
            break;
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
        // Runs for every result, allowing connection toasts again.
        setWarningShown(false);
    }

    @Override
    public boolean isListening()
    {
        return listening;
    }

    @Override
    public final void onNetworkLost()
    {
       // With the ab flag the warning screen comes first and holds back further toasts until it
       // returns; without it the Wi-Fi options open directly.
       if (getResources().getBoolean(R.bool.ab))
       {
        setWarningShown(true);
        String title = getString(R.string.lx);
        String body = getString(R.string.lw);
        Intent intent = new Intent(getApplicationContext(),WarningResultActivity.class);
        intent.putExtra("TITLE_FULL", title);
        intent.putExtra("BODY_FULL", body);
        startActivityForResult(intent,21253);
       }
       else
       {
           launchActivity(MctWiFiOptionsActivity.class);
       }
    }

    @Override
    public final void onNetworkTypeChanged(final int networkType)
    {
        // A type of -1 is ignored; any other type asks for generation, which the guard drops while
        // one is already running.
        if (networkType != -1)
        {
            generateQrCode();
        }
    }

    static class WifiOptionsLinkMovementMethod extends SingleLinkClickMovementMethod {

        final QRCodeGenerator generator;

        @Override
        protected final void onLinkClick()
        {
            generator.launchActivity(MctWiFiOptionsActivity.class);
        }

        WifiOptionsLinkMovementMethod(QRCodeGenerator generator)
        {
        	this.generator = generator;
        }
    }

    static class AutoConnectSpan extends ClickableSpan
    {
        final QRCodeGenerator generator;

        @Override
        public void onClick(View view)
        {
            generator.autoConnectIfEnabled();
        }

        AutoConnectSpan(QRCodeGenerator generator)
        {
        	this.generator = generator;
        }


    }

    static class QrDisplayedCallback implements Handler.Callback
    {
        final QRCodeGenerator generator;

        @Override
        public boolean handleMessage(Message message)
        {
            boolean flag = true;
            switch(message.what)
            {
            // Returning false for other codes lets the Handler fall back to its own handleMessage.
            default:
                flag = false;
                break;

            case 123: 
                // qrBitmap may be null when generation failed, which leaves the image view empty.
                generator.qrImageView.setImageBitmap(generator.qrBitmap);
                if(generator.progressDialog3 != null && generator.progressDialog3.isShowing())
                {
                    generator.progressDialog3.dismiss();
                }
                generator.onQrDisplayed();
                break;
            }
            return flag;
        }

         QrDisplayedCallback(QRCodeGenerator generator)
        {
        	this.generator = generator;
        }

    }

    static class QrCodeGenerationTask
        implements Runnable
    {

        final QRCodeGenerator generator;
        final String ip;
        final int rand;

        @Override
        @SuppressLint("TrulyRandom")
        @TargetApi(14)
        public void run()
        {
            try
            {
                try
                {
                    SecureRandom secureRandom = new SecureRandom();
                    StringBuilder builder = new StringBuilder(16);
                    for (int i = 0; i < 16; i++)
                    {
                        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%<>?;:^&*()+=";
                        builder.append(chars.charAt(secureRandom.nextInt(chars.length())));
                    }
                    generator.getCompatibilityVersion();
                    new Version((byte) 0).toString();
                    generator.getWifiSsid();

                    // With Wi-Fi Direct, a successful reconnectIfNeeded only sends the display
                    // message again, so the current bitmap is shown without rebuilding it.
                    if (generator.useWifiDirect)
                    {
                        if (!generator.wifiDirect.reconnectIfNeeded())
                        {
                            // The method becomes WIFI_DIRECT only when a group exists; otherwise
                            // the previous method, FIXED_AP at first, is kept.
                            if (generator.wifiDirect.getGroup() != null)
                            {
                                generator.wifiDirect.getPassphrase();
                                generator.wifiDirect.getNetworkName();
                                generator.transferMethod = AutomaticWifiDirect$TransferMethods.WIFI_DIRECT;
                            }

                            final QRCode$Os os = QRCode$Os.android;
                            final QRCode qrCode = new QRCode();
                            // A RemoteException in this block goes to the inner catch and any
                            // other exception to the outer one; both still send message 123.
                            generator.transferService.deleteEntry(null);
                            QRCodeGenerator.generateQrBitmap(generator, qrCode.toString(), 350, 350, generator.transferMethod);
                        }
                        else
                        {
                            generator.handler.sendEmptyMessage(123);
                        }
                    }
                    else
                    {
                        final QRCode$Os os = QRCode$Os.android;
                        final QRCode qrCode = new QRCode();
                        generator.transferService.deleteEntry(null);
                        QRCodeGenerator.generateQrBitmap(generator, qrCode.toString(), 350, 350, generator.transferMethod);
                        // Sent here even when generateQrBitmap produced nothing, so on this path
                        // the progress dialog is always dismissed.
                        generator.handler.sendEmptyMessage(123);
                    }
                }
                catch(RemoteException e)
                {
                    // Failures still send message 123 so the progress dialog is dismissed.
                    generator.handler.sendEmptyMessage(123);
                }
            }
            catch(Exception e)
            {
                generator.handler.sendEmptyMessage(123);
            }
            // Reached on every path, letting the next generateQrCode call proceed.
            QRCodeGenerator.clearGenerating(generator, false);
        }

        QrCodeGenerationTask(QRCodeGenerator generator, String ip, int rand)
        {
        	this.generator = generator;
            this.ip = ip;
            this.rand = rand;
        }
    }

    static class HeaderInfoLinkMovementMethod extends SingleLinkClickMovementMethod
    {
        final QRCodeGenerator generator;

        @Override
        protected final void onLinkClick()
        {
            // The app name string fills both placeholders of the lT body text.
            String saveAppName = generator.getString(R.string.lD);
            generator.startWarningActivity(generator.getString(R.string.lV), generator.getString(R.string.lT, saveAppName, saveAppName));
        }

        HeaderInfoLinkMovementMethod(QRCodeGenerator generator)
        {
        	this.generator = generator;
        }
    }
}
