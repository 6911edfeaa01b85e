/*
 * Shared helpers for the content-transfer flow: choosing a storage folder, formatting sizes and
 * durations for display, querying Wi-Fi and local IP state, and converting SDK item categories
 * into transferable categories. The static methods need no instance. The instance methods rely on
 * the Context, Log and FileFactory passed to the constructor, and on a WifiManager and
 * WifiStatusProvider that are injected into fields after construction. For that reason
 * getCurrentSsid and ensureNetworkConnection must run only after injection has filled those
 * fields.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.util.InetAddressUtils;

@Singleton
public class MobileContentTransferUtils implements IMobileContentTransferUtils {
    private static final String logTag = MobileContentTransferUtils.class.getSimpleName();

    public static final String TRANSFER_DIRECTORY = "Mobile Content Transfer";

    private final Context context;

    private final Log log;

    /**
     * Field-injected, so it is still null while the constructor runs.
     */
    @Inject
    WifiStatusProvider mWifiStatusProvider;

    @Inject
    WifiManager mWifiManager;

    private final FileFactory fileFactory;

    @Inject
    public MobileContentTransferUtils(Context context, Log log, FileFactory fileFactory) {
        this.context = context;
        this.log = log;
        this.fileFactory = fileFactory;
    }

    /**
     * Get the transfer folder on external storage, falling back to the Downloads folder
     * when it cannot be created.
     */
    public static File getTransferDirectory() {
        // The method tries the external storage root first. It checks exists() again after mkdirs
        // so that it can move on to the Downloads location. If both attempts fail, it returns the
        // second path even though that directory does not exist.
        File dir = null;
        String firstChoice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + MobileContentTransferUtils.TRANSFER_DIRECTORY;
        dir = new File(firstChoice);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists()) {
            String secondChoice = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath()
                    + "/" + MobileContentTransferUtils.TRANSFER_DIRECTORY;
            dir = new File(secondChoice);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir;
    }

    public static String formatSize(long size) {
        // Zero or negative sizes return "0" with no unit.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The unit index is the floor of log base 1024. For example, 1536 gives 1.057, which
        // becomes index 1, so the result is 1536/1024 = 1.5 and the output is "1.5 KB".
        int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
    }

    public static String getWifiSsid(Context context) {
        // Unlike getCurrentSsid, this reads the SSID from the system service directly and does not
        // check for a Wi-Fi IP first.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            return wifiInfo.getSSID();
        }
        return "";
    }

    public static boolean isSmsSyncType(String cloudSyncType) {
        // Matching is exact and case-sensitive across the three type strings; null gives false.
        boolean isSmsSync = "sms.sync".equals(cloudSyncType);
        isSmsSync = isSmsSync || "mms.sync".equals(cloudSyncType);
        isSmsSync = isSmsSync || "mms.sync.attachments".equals(cloudSyncType);
        return isSmsSync;
    }

    public static AllTransferableCategories toTransferableCategories(ItemCategory[] itemCategories) {
        AllTransferableCategories result = new AllTransferableCategories();

        for (ItemCategory itemCat : itemCategories) {
            // The remaining byte count is total minus completed. For example, 1000 total bytes
            // with 400 completed gives 600 remaining.
            TransferableCategory transferCat = new TransferableCategory(itemCat.getName(),
                    itemCat.getTotalFiles(), itemCat.getTotalBytes(),
                    itemCat.getTotalBytes() - itemCat.getCompletedBytes());
            transferCat.setTransferredFiles(itemCat.getCompletedFiles());
            result.add(transferCat);
        }
        return result;
    }
    /**
     * This method right-pads the given string with zeros up to a length of 16
     * @param str, String
     * @param isPad, boolean (unused)
     * @return the final string
     */
    public static String padWithZeros(String value, boolean isPad) {
        // Pads on the right to 16 characters, so "abc" becomes "abc" followed by 13 zeros. Strings
        // of 16 or more characters come back unchanged.
        return StringUtils.rightPad(value, 16, '0');
    }

    /**
     * This method retrieves the current wifi ssid
     * 
     * @return SSID
     */
    public final String getCurrentSsid() {
        String ssid = "";
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // An empty SSID is returned unless the status provider reports a Wi-Fi IP address, even
        // when the WifiManager has connection info.
        if (mWifiStatusProvider.hasWifiIpAddress() && wifiInfo != null && wifiInfo.getSSID() != null) {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    /**
     * Asks for a Wi-Fi connection: switches Wi-Fi on, or reconnects to a known network when it is on.
     */
    public final void ensureNetworkConnection() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        } else {
            mWifiManager.reconnect();
        }
    }

    /**
     * Returns the first non-loopback IPv4 address outside 192.168.49.x, or an empty string.
     */
    public final String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String address = null;
                    // The address is upper-cased before the IPv4 check. Interfaces and addresses
                    // are scanned in enumeration order, and the first match wins.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address((address = inetAddress.getHostAddress().toUpperCase())) && !address.contains("192.168.49.")) {
                        return address;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public final long getAvailableBytes(File root) {
        StatFs stat = null;
        long availableBytes = 0;
        try {
            stat = new StatFs(root.getAbsolutePath());
            // Both factors are widened to long before multiplying. For example, 1,000,000 blocks
            // of 4096 bytes is 4,096,000,000, which would overflow an int.
            availableBytes = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        } catch (Exception e) {
        }
        return availableBytes;
    }

    /**
     * Formats a duration in milliseconds as localized hours, minutes and seconds text.
     */
    public final String formatDuration(long durationInMs) {
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Take 3,725,000 ms as an example: seconds = 3725 % 60 = 5, minutes = 62 % 60 = 2, and
        // hours = 1.
        final long seconds = (durationInMs / 1000) % 60;
        final long minutes = (durationInMs / (1000 * 60)) % 60;
        // Hours wrap at 24, so 25 hours shows as 1 hour.
        final long hours = (durationInMs / (1000 * 60 * 60)) % 24;
        if (hours != 0l) {
            sb.append(hours);
            sb.append(hours > 1 ? context.getString(R.string.duration_hours) : context.getString(R.string.duration_hour));
        }
        if (minutes > 0l) {
            sb.append(minutes);
            sb.append(minutes > 1 ? context.getString(R.string.duration_minutes) : context.getString(R.string.duration_minute));
        }
        // Seconds appear only for short durations: no hours and fewer than 5 minutes. In the
        // 3,725,000 ms example the 5 seconds are dropped.
        if (seconds > 0l && hours == 0l && minutes < 5) {
            sb.append(seconds);
            sb.append(seconds > 1 ? context.getString(R.string.duration_seconds) : context.getString(R.string.duration_second));
        }
        // When all parts are zero, 0 ms prints "0" and any other value, such as 400 ms, prints
        // "1", both followed by the singular second text.
        if (seconds == 0l && hours == 0l && minutes == 0l) {
            sb.append(durationInMs == 0 ? "0" : "1");
            sb.append(context.getString(R.string.duration_second));
        }
        // trim removes any leading or trailing whitespace carried by the concatenated resource
        // strings.
        return sb.toString().trim();
    }
}
