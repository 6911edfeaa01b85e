/*
 * Reduces a URL to its scheme, host and port and adds a default port when none is given: ":443"
 * when the string starts with "https", otherwise ":80".
 */
package com.bridato.syncdrive.android.model.util;

/**
 * Utilities to deal with URL strings.
 *
 */
@SuppressWarnings("PMD.SimplifyConditional")
public class UrlUtil {
    private UrlUtil() {

    }

    public static String getOrigin(String url) {
        String cd = null;
        if (url == null) {
            cd = null;
        } else if ("".equals(url)) {
            cd = "";
        } else {
            int oxo = url.indexOf("//");
            // The search starts three characters after "//", past both slashes and the first host
            // character; with no "//" at all, oxo is -1 and the search starts at index 2.
            int start = url.indexOf('/', oxo + 3);
            if (start == -1) {
                // no path after the host, the whole URL is the origin
                start = url.length();
            }
            cd = url.substring(0, start);
            oxo = cd.indexOf("//");
            // The colon search starts at "//", so the scheme's own colon before it is skipped and
            // only a host port counts.
            int port = cd.indexOf(':', oxo);
            if (port == -1) {
                if (cd.startsWith("https"))
                {
                    cd = cd + ":443";
                }
                else
                {
                    cd = cd + ":80";
                }
            }
        }
        return cd;
    }
}
