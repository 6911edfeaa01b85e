/*
 * Serialises connection details to a JSON object string, writing each String field only when it is
 * non-null while always writing port and push.
 */
package com.minonia.qr;

import org.json.JSONException;
import org.json.JSONObject;

public class QRData {

    @SuppressWarnings("unused")
    private String ip;
    @SuppressWarnings("unused")
    private int port;
    @SuppressWarnings("unused")
    private String os;
    @SuppressWarnings("unused")
    private String ssid;
    @SuppressWarnings("unused")
    private String pin;
    @SuppressWarnings("unused")
    private boolean push;
    @SuppressWarnings("unused")
    private String password;

    @Override
    public String toString() {
        String json;
        try {
            JSONObject root = new JSONObject();
            if (ssid != null)
                root.put("ssid", ssid);
            if (password != null)
                root.put("password", password);
            if (ip != null)
                root.put("ip", ip);
            if (os != null)
                root.put("os", os);
            if (pin != null)
                root.put("pin", pin);
            // Primitives default to 0 and false, so port and push appear even if never set.
            root.put("port", port);

            root.put("push", push);

            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            json = super.toString();
        }

        return json;
    }

}
