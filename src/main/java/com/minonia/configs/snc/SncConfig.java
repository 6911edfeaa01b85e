/*
 * Holds a version string and two URL strings, one for carriers and one for handset config.
 * parseConfig fills them by handing the stream to XmlSncConfigParser with this object as the
 * target. isValid then checks that at least one of them parses as a URL.
 */
package com.minonia.configs.snc;

import android.text.TextUtils;

import com.minonia.configs.parsers.XmlSncConfigParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

public class SncConfig implements Serializable {

    private final Log log;
    private String version;
    private String handsetConfig;
    private String carriers;

    public SncConfig(Log log) {
        this.log = log;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getHandsetConfig() {
        return handsetConfig;
    }

    public void setHandsetConfig(String handsetConfig) {
        this.handsetConfig = handsetConfig;
    }

    public String getCarriers() {
        return carriers;
    }

    public void setCarriers(String carriers) {
        this.carriers = carriers;
    }

    public boolean isValid() {
        boolean valid = false;
        try {
            URL url = null;
            if (!TextUtils.isEmpty(getCarriers())) {
                url = new URL(getCarriers());
            }
            if (!TextUtils.isEmpty(getHandsetConfig())) {
                url = new URL(getHandsetConfig());
            }
            if (url != null) {
                valid = true;
            } else {
                throw new MalformedURLException("No URL found in the config XML");
            }
        } catch (MalformedURLException e) {
            // a missing or malformed URL makes the config invalid
        }
        return valid;
    }

    /**
     * Returns whatever the parser reports, and read or XML errors propagate to the caller
     * unchanged.
     */
    public boolean parseConfig(InputStream is) throws IOException, XmlPullParserException {
        boolean result;
        XmlSncConfigParser configParser = new XmlSncConfigParser(log, is);
        result = configParser.parse(this);
        return result;
    }
}
