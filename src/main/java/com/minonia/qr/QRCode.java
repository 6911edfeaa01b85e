/*
 * Builds a comma-separated connection string from platform, SSID, port, IP, PIN and password
 * fields, rewriting the password's leading part when a prefix is set.
 */
package com.minonia.qr;

@SuppressWarnings("unused")
public class QRCode {

    @SuppressWarnings("unused")
    private String ip;
    @SuppressWarnings("unused")
    private int port;
    @SuppressWarnings("unused")
    private String prefix;
    @SuppressWarnings("unused")
    private String ssid;
    @SuppressWarnings("unused")
    private String pin;
    @SuppressWarnings("unused")
    private String password;

    private QRCode.Os os;

    public static enum Os {
        ios, android, blackberry, windows, unknown;
    }

    @Override
    public String toString() {
        // Maps os to one letter; unknown reaches default and leaves an empty field, and a null os
        // throws NullPointerException at the switch.
        String platform;
        switch (os) {
        case android:
            platform = "a";
            break;
        case ios:
            platform = "i";
            break;
        case windows:
            platform = "w";
            break;
        case blackberry:
            platform = "b";
            break;
        default:
            platform = "";
        }

        String passStr = password;
        // Assumes the password begins with the prefix plus one separator character; that many
        // characters are cut and replaced by prefix and "|". Example: prefix "ab", password
        // "ab:xyz" gives "ab|xyz". A null password or one shorter than the prefix plus one throws.
        if (prefix != null && prefix.length() > 0) {
            int length = prefix.length();
            passStr = prefix + "|" + password.substring(length + 1);
        }

        // Null String fields are formatted as the text "null" rather than left empty.
        return String.format("%s,%s,%d,%s,%s,%s", platform, ssid, port, ip, pin, passStr);
    }

}
