/*
 * Reads an XML description of contact accounts into a list of ContactAccount objects and an
 * account mode. The XML comes from a file path or, failing that, from an app XML resource. Both
 * sources feed one pull-parser loop. That loop builds an account on each "account" start tag
 * through parseContactAccount and appends it on the matching end tag. A "Mode" tag's value
 * attribute sets the mode. Results build up in instance fields, so parsing twice with one object
 * appends to the same list.
 */
package com.vallevel.tools.account;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class that allow to parse a contact account xml file
 *
 */
public class ContactAccountParserConfig {
    private static final String TAG = "ContactAccountParserConfig - ";	

    /** How the accounts are synchronized: one account, several accounts, or the writable ones. */
    public enum AccountMode { SINGLE_ACCOUNT, MULTI_ACCOUNT, RW_ACCOUNT }

    /**
     * Stays RW_ACCOUNT when no Mode tag is seen or its value matches none of the three names.
     */
    protected AccountMode _mode = AccountMode.RW_ACCOUNT;

    /**
     * Holds the account built at an "account" start tag until its end tag adds it to the list; it
     * is reset to null afterwards.
     */
    protected ContactAccount _currentContactAccountComponent = null;

    /**
     * Only ever appended to by the parse loop, never cleared here.
     */
    protected List<ContactAccount> _contactaccount = new ArrayList<ContactAccount>();

    /**
     * Compared case-insensitively with the Mode tag's value attribute, so "singleaccount" also
     * selects SINGLE_ACCOUNT.
     */
    private static final String SINGLE_ACCOUNT = "SingleAccount";
    private static final String MULTI_ACCOUNT = "MultiAccount";

    private static final String RW_ACCOUNT = "RWAccount";

    /**
     * load the xml file associated to the resId resource
     * @param resId
     */
    public void loadAndParse(Context context, int resId,String path) {
    	// The file-path overload returns false for an empty or unreadable path, and this then falls
    	// through to parsing the bundled resource XML below.
    	if(!loadAndParse(context, path)){
    		// A resId of 0 means no resource was given, so nothing is parsed and only an error is
    		// logged.
    		if (resId != 0) {
    			if (CoreConfig.DEBUG) Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "loadAndParse with resources xml file: " + context.getResources().getResourceName(resId) + ", resID = " + resId);
    			XmlResourceParser parserView = context.getResources().getXml(resId);
    			loadAndParse(context, parserView);
    		} else {
    			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "loadAndParse: invalid parameter");
    		}
    	}
    }

    /**
     * load a xml file from a path
     * @param xmlPath
     */
    public boolean loadAndParse(Context context, String xmlPath) {

        // A null or empty path skips straight to returning false, which makes the caller use the
        // resource instead.
        if (!TextUtils.isEmpty(xmlPath)) {
            InputStream is = null;
            try {
                if (CoreConfig.DEBUG) Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "loadAndParse xmlPath: " + xmlPath);
                XmlPullParser parser;
                parser = XmlPullParserFactory.newInstance().newPullParser();

                is = new FileInputStream(xmlPath);

                // With namespace processing off, getName returns the raw tag name that the loop
                // compares against "account" and "Mode".
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect it from the stream.
                parser.setInput(is, null);

                loadAndParse(context, parser);

                // Returns true even if the loop stopped on a parse error, because that overload
                // catches and logs its own exceptions. Only failures while opening the file or
                // setting up the parser reach the catches below.
                return true;
            } catch (XmlPullParserException e) {
                Log.e(CoreConfig.SYNC_CORE_TAG , TAG + "loadAndParse: XmlPullParserException" , e);
            } catch (IOException e) {
                Log.e(CoreConfig.SYNC_CORE_TAG , TAG + "loadAndParse: IOException" , e);
            } finally {
                // Closes the stream on every path, including after a failed parse.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(CoreConfig.SYNC_CORE_TAG , TAG + "loadAndParse: IOException close" , e);
                    }
                }
            }
        } else {
            Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "loadAndParse xmlPath: invalid xmlPath");
        }
        return false;
    }

    /**
     * Walks events from the parser's current position to END_DOCUMENT. An IO or parse exception
     * ends the walk, and accounts added before it stay in the list.
     */
    private void loadAndParse(Context context, XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Tag names are matched ignoring case, so "Account" and "ACCOUNT" both start
                    // an account.
                    if (parser.getName().equalsIgnoreCase("account")) {

                        _currentContactAccountComponent = parseContactAccount(context, parser);
                    } else if (parser.getName().equalsIgnoreCase("Mode")) {
                        // A missing attribute gives null, which matches no branch and leaves the
                        // mode unchanged.
                        String v = parser.getAttributeValue(null, "value");
                        if (SINGLE_ACCOUNT.equalsIgnoreCase(v))
                            _mode = AccountMode.SINGLE_ACCOUNT;
                        else if (MULTI_ACCOUNT.equalsIgnoreCase(v))
                            _mode = AccountMode.MULTI_ACCOUNT;
                        else if (RW_ACCOUNT.equalsIgnoreCase(v))
                            _mode = AccountMode.RW_ACCOUNT;
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getName().equalsIgnoreCase("account")) {
                        // Adds whatever the matching start tag built, then clears the field so the
                        // next account starts fresh.
                        _contactaccount.add(_currentContactAccountComponent);
                        _currentContactAccountComponent = null;
                    }
                    break;
                }
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            Log.e(CoreConfig.SYNC_CORE_TAG , "loadAndParse" , e);
        } catch (XmlPullParserException e) {
            Log.e(CoreConfig.SYNC_CORE_TAG , "loadAndParse" , e);
        }

    }

    /**
     * return all defined contact account components
     */
    public List<ContactAccount> getContactAccountComponents() {
        // Returns the live list, so callers see, and can change, the parser's own state.
        return _contactaccount;
    }

    public boolean isSingleAccount() {
        return _mode == AccountMode.SINGLE_ACCOUNT;
     }

    public boolean isMultiAccount() {
        return _mode == AccountMode.MULTI_ACCOUNT;
    }

    public AccountMode getMode() {
    	return _mode;
    }

    /**
     * Reads only the attributes of the current start tag and does not advance the parser.
     * Attribute names are matched ignoring case, and unknown ones are ignored. A repeated
     * attribute overwrites the earlier value.
     */
    public static ContactAccount parseContactAccount(Context context, XmlPullParser parser) {
    	//Contact Account management
        ContactAccount componentNew = new ContactAccount(context);
        // Resets the account and hides its name before any attribute is applied.
        componentNew.empty();
        componentNew.setNameVisible(false);

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attribute = parser.getAttributeName(i);

            if (attribute.equalsIgnoreCase("displayname")) {
                String val = parser.getAttributeValue(i);
                if (!TextUtils.isEmpty(val)) {
                	componentNew.displayLabel = val;
                }

            } else if (attribute.equalsIgnoreCase("icon")) {
                // getIdentifier returns 0 when no drawable has that name, so the later resId > 0
                // check covers both an empty value and an unknown name.
                int resId = -1;

                String val = parser.getAttributeValue(i);
                if (!TextUtils.isEmpty(val)) {
                    resId = context.getResources().getIdentifier(val, "drawable", context.getPackageName());
                }
               	if(resId > 0)
               		componentNew.icon = context.getResources().getDrawable(resId);
               	else componentNew.icon = null;
               	
                
			} else if (attribute.equalsIgnoreCase("name")) {
				componentNew.name = parser.getAttributeValue(i);
			} else if (attribute.equalsIgnoreCase("issim")) {
				// Boolean.parseBoolean gives true only for "true" in any case; "yes" or "1" give
				// false.
				componentNew.isSim = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (attribute.equalsIgnoreCase("type")) {
				componentNew.type = parser.getAttributeValue(i);
				// Runs right after type is assigned, each time a type attribute is read.
				componentNew.setContactAuthority();
			} else if (attribute.equalsIgnoreCase("manufacturer")) {
				componentNew._manufacturer = parser.getAttributeValue(i);
			} else if (attribute.equalsIgnoreCase("model")) {
				componentNew._model = parser.getAttributeValue(i);
			} else if (attribute.equalsIgnoreCase("hidden")) {
				componentNew.hidden = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (attribute.equalsIgnoreCase("forcetotarget")) {
				// A non-numeric value throws NumberFormatException. The parse loop does not catch
				// it, so it propagates out of loadAndParse.
				componentNew.forcetotarget = Integer.parseInt(parser.getAttributeValue(i));
			} else if (attribute.equalsIgnoreCase("default")) {
				componentNew.isDefault = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (attribute.equalsIgnoreCase("excluded")) {
				componentNew.excluded = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (attribute.equalsIgnoreCase("slave")) {
				componentNew.mSlave = Boolean.parseBoolean(parser.getAttributeValue(i));
			} 
        }

        // The account is only added to the list by the caller's end-tag handling.
        return componentNew;
    }


}
