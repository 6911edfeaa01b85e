package com.att.eds.digitallocker.cookies;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.log4j.Logger;

/**
 * Provides utility functions for serializing and restoring cookies.
 */
public class CookieEncoder {
    /**
     * Ends each serialized cookie. Each record also ends with a field delimiter, so a record looks
     * like "sid,abc,host,/,1000,;".
     */
    private static final String COOKIE_DELIMITER = ";";
    /**
     * Separates the five fields of one cookie in CookieField order.
     */
    private static final String COOKIE_FIELD_DELIMITER = ",";    
   
    private static final Logger logger = Logger.getLogger(CookieEncoder.class);

    /**
     * The ordinals are positions in a serialized record. Reordering or inserting constants changes
     * the format and breaks restoring strings written earlier.
     */
    private enum CookieField {
        COOKIE_NAME,
        VALUE_FIELD,
        DOMAIN_FIELD,
        PATH_FIELD,
        EXPIRATION_FIELD
    };


    /**
     * Serializes a single cookie
     * 
     * @param cookieName
     *            a string specifying the name of the cookie to be serialized.
     * @param client
     *            a DefaultHttpClient from which the named cookie should be serialized.
     * @return a String representation of the named serialized cookie from the specified client.  
     *         If the named cookie is not found, and empty string is returned.
     */
    public static String serializeCookie(String cookieName,
            DefaultHttpClient client)
    {
        StringBuilder cookieRepresentation = new StringBuilder();
        // Every cookie with a matching name is appended, so cookies sharing a name across domains
        // or paths all appear in the result.
        for (Cookie cookie : client.getCookieStore().getCookies()) {
            if (cookieName.equals(cookie.getName())) {
                serializeCookie(cookie, cookieRepresentation);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Retrieved " + cookieName + " of "
                    + cookieRepresentation);
        }
        return cookieRepresentation.toString();
    }


    /**
     * Serializes all cookies in the client an returns the result.
     * 
     * @param client
     *            a <code>DefaultHttpClient</code> from which the cookies should be serialized.
     * 
     * @return a <code>String</code> representation of the serialized cookies.  
     *         An empty string is returned if no cookies are found.
     */
    public static String serializeAllCookies(DefaultHttpClient client)
    {
        StringBuilder cookieRepresentation = new StringBuilder();
        for (Cookie cookie : client.getCookieStore().getCookies()) {
            serializeCookie(cookie, cookieRepresentation);
        }
        logger.debug("Serialized all cookies");
        return cookieRepresentation.toString();
    }


    private static void serializeCookie(Cookie cookie,
            StringBuilder cookieRepresentation)
    {
        
        // Presized and filled with empty strings so that set() by ordinal never goes out of range.
        List<String> fields =
                new ArrayList<String>(CookieField.values().length);

        // Default the capacity to empty strings
        for (int i = 0; i < CookieField.values().length; i++) {
            fields.add("");
        }

        // Add the components of the cookie
        fields.set(CookieField.COOKIE_NAME.ordinal(), cookie.getName());
        fields.set(CookieField.VALUE_FIELD.ordinal(), cookie.getValue() == null ? "" : cookie.getValue());
        fields.set(CookieField.DOMAIN_FIELD.ordinal(), cookie.getDomain() == null ? "" : cookie.getDomain());
        fields.set(CookieField.PATH_FIELD.ordinal(), cookie.getPath() == null ? "" : cookie.getPath());

        // Expiry is written as epoch milliseconds. A session cookie with no expiry gets an empty
        // field.
        Date expDate = cookie.getExpiryDate();
        fields.set(CookieField.EXPIRATION_FIELD.ordinal(), expDate == null ? ""
                : ("" + expDate.getTime()));

        for (String field : fields) {
            cookieRepresentation.append(field);
            cookieRepresentation.append(COOKIE_FIELD_DELIMITER);
        }
        // Append the cookie delimiter
        cookieRepresentation.append(COOKIE_DELIMITER);
    }

      /**
     * Restores cookies to the specified client
     * 
     * @param cookieSet
     *            a string representation of the consisting of a set of cookies to be restored.
     * @param client
     *            a <code>DefaultHttpClient</code> to which the cookies should be restored.  
     */
    public static void restoreAllCookies(String cookieSet,
            DefaultHttpClient client)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Restoring all cookies in " + cookieSet);
        }
        if (cookieSet == null || cookieSet.equals("")) {
            // Nothing to restore
            return;
        }

        // String.split drops trailing empty strings. The final delimiter and an empty expiration
        // field therefore never yield extra entries.
        String[] cookies = cookieSet.split(COOKIE_DELIMITER);
        for (String cookieInfo : cookies) {
            // Skips entries left by leading or doubled cookie delimiters.
            if (cookieInfo.equals("")) {
                // Nothing to restore
                continue;
            }
            // A record of only commas, such as ",", splits to zero elements. This check and the
            // ones below handle records with missing trailing fields.
            String[] cookieComponents = cookieInfo.split(COOKIE_FIELD_DELIMITER);
            if (cookieComponents.length > CookieField.COOKIE_NAME.ordinal()) {
                BasicClientCookie cookie =
                        new BasicClientCookie(cookieComponents[CookieField.COOKIE_NAME.ordinal()], null);
                if (cookieComponents.length > CookieField.VALUE_FIELD.ordinal()) {
                    cookie.setValue(cookieComponents[CookieField.VALUE_FIELD.ordinal()]);
                }
                if (cookieComponents.length > CookieField.DOMAIN_FIELD.ordinal()) {
                    // An empty domain in the middle of a record, as in "sid,abc,,/,", is kept and
                    // set as "".
                    cookie.setDomain(cookieComponents[CookieField.DOMAIN_FIELD.ordinal()]);
                }
                if (cookieComponents.length > CookieField.PATH_FIELD.ordinal()) {
                    cookie.setPath(cookieComponents[CookieField.PATH_FIELD.ordinal()]);
                }
                try {
                    if (cookieComponents.length > CookieField.EXPIRATION_FIELD.ordinal())
                    {
                        cookie.setExpiryDate(new Date(Long.parseLong(cookieComponents[CookieField.EXPIRATION_FIELD.ordinal()])));
                    }
                } catch (NumberFormatException nfe) {
                    // The cookie is still added, just without an expiry.
                    logger.warn("Could not extract expiration date from cookie: "
                            + cookieInfo
                            + ", date field: "
                            + cookieComponents[CookieField.EXPIRATION_FIELD.ordinal()]);
                 }
                // Add cookie to cookie store
                client.getCookieStore().addCookie(cookie);
            }
        }
    }
}
