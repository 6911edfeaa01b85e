/*
 * Scores Wi-Fi interference for a caller-given set of SSIDs from the latest WifiManager scan and
 * returns the scores as JSON. getInterferenceJson keeps the scan results whose SSID is in the
 * list. It then compares each pair with different SSIDs and sorts every entry's neighbours into
 * buckets by channel distance. From those buckets it derives an interference QoE per entry and
 * writes it as an Ssid and InterferenceQoE object. The static connections list is cleared at the
 * start of each call and refilled, so it holds only the latest call's entries.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MctConnectionHelper {


    /**
     * The list index equals the 2.4 GHz channel number: 2412 MHz is index 1 and 2484 MHz is index
     * 14, with slot 0 filling index zero.
     */
    private static final ArrayList<Integer> channelFrequencies = new ArrayList<>(Arrays.asList(0,2412,2417,2422,2427
            ,2432,2437,2442,2447,2452,2457,2462,2467,2472,2484));

    private static ArrayList<MctConnectionSSID> connections = new ArrayList<>();
    /**
     * Returns -1 for any frequency not in the list, such as a 5 GHz channel.
     */
    public static int getChannelIndex(int frequency){
        return channelFrequencies.indexOf(frequency);
    }
    /**
     * Returns an empty array when the scan list is null or empty.
     */
    public static JSONArray getInterferenceJson(Context context, ArrayList<String> currentSSIDs) {
        JSONArray response = new JSONArray();
        connections.clear();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults;
        try {
            scanResults = wifi.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                for (ScanResult scanResult : scanResults) {
                    // Duplicates are kept: several access points sharing an SSID each become their
                    // own entry with their own score.
                    if (currentSSIDs.contains(scanResult.SSID)) {
                        MctConnectionSSID connectionSSID = new MctConnectionSSID(scanResult.SSID
                                , scanResult.level, scanResult.frequency);
                        connections.add(connectionSSID);
                    }
                }
                // Entries are compared by SSID. Two results with the same SSID never count against
                // each other. Entries with channel index -1 are the same channel only on the same
                // frequency.
                for (MctConnectionSSID mainConnection : connections) {
                    for (MctConnectionSSID otherConnection : connections) {
                        if (!mainConnection.ssid.equals(otherConnection.ssid)) {
                            double otherConnectionLevel = otherConnection.level;
                            int otherConnectionChannelIndex = otherConnection.channelIndex;

                            // Example: 2437 MHz (index 6) against 2427 MHz (index 4) differs by 2
                            // and lands in secondAdjacentLevels.
                            if (mainConnection.frequency == otherConnection.frequency) {
                                mainConnection.sameChannelLevels.add(otherConnectionLevel);
                            } else if (Math.abs(mainConnection.channelIndex - otherConnectionChannelIndex) == 1) {
                                mainConnection.adjacentChannelLevels.add(otherConnectionLevel);
                            } else if (Math.abs(mainConnection.channelIndex - otherConnectionChannelIndex) == 2) {
                                mainConnection.secondAdjacentLevels.add(otherConnectionLevel);
                            } else if (Math.abs(mainConnection.channelIndex - otherConnectionChannelIndex) == 3) {
                                mainConnection.thirdAdjacentLevels.add(otherConnectionLevel);
                            }

                        }
                    }
                }

                for (MctConnectionSSID connection : connections) {

                    double NbEFINorm, NbEFIDen;

                    double positiveOffset = 0;
                    double negativeOffset = 0;

                    // Calculating Normalized Level
                    if (connection.level > 0) {
                        positiveOffset = connection.level;
                    } else if (connection.level < 0) {
                        negativeOffset = connection.level;
                    }

                    if (negativeOffset < 0) {
                        // Levels are in dBm, so a level of -60 gives a normalized level of (-60 +
                        // 120) / 120 = 0.5.
                        NbEFINorm = (negativeOffset + 120) / 120;
                    } else {
                        NbEFINorm = (positiveOffset - positiveOffset);
                    }
                    connection.normalizedLevel = NbEFINorm;

                    // Denominator of the interference QoE
                    NbEFIDen = connection.level + 120;

                    // Each same-channel neighbour adds its full shifted level to the denominator;
                    // each adjacent neighbour adds a tenth of it.
                    for (int i = 0; i < connection.sameChannelLevels.size(); i++) {
                        double level = connection.sameChannelLevels.get(i);

                        NbEFIDen += level + 120;
                    }

                    for (int i = 0; i < connection.adjacentChannelLevels.size(); i++) {
                        double level = connection.adjacentChannelLevels.get(i);
                        NbEFIDen += (level + 120) * 0.1;
                    }

                    // Example: own level -50 with one same-channel neighbour at -70 and one
                    // adjacent neighbour at -60 gives 70 / (70 + 50 + 6) = 0.556. With no
                    // neighbours the score is 1.
                    connection.interferenceQoe = ((connection.level + 120) / NbEFIDen);
                    JSONObject item = new JSONObject();
                    item.put("Ssid", connection.ssid);
                    // Formatted with Locale.US so the decimal separator is always a dot.
                    item.put("InterferenceQoE", String.format(Locale.US, "%.3f", connection.interferenceQoe));
                    response.put(item);
                }
            }
        } catch (Exception e) {
            // ignored, returns what was collected so far
        }


        return response;
    }


    /**
     * One record per kept scan result. Its bucket lists are filled by the pairwise pass in
     * getInterferenceJson and read back when the score is computed.
     */
    public static class MctConnectionSSID {
        int channelIndex;
        int frequency;
        double level;
        double normalizedLevel;
        ArrayList<Double> sameChannelLevels = new ArrayList<>();
        ArrayList<Double> adjacentChannelLevels = new ArrayList<>();
        ArrayList<Double> secondAdjacentLevels = new ArrayList<>();
        ArrayList<Double> thirdAdjacentLevels = new ArrayList<>();

        double interferenceQoe = 0;
        String ssid = "";

        private final String TAG = MctConnectionSSID.class.getSimpleName();

        public MctConnectionSSID(String ssid, double level, int frequency) {
            this.ssid = ssid;
            // channelIndex is -1 for any frequency outside the 2.4 GHz table.
            this.channelIndex = getChannelIndex(frequency);
            this.frequency = frequency;
            this.level = level;
        }
    }

}
