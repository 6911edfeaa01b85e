package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Reads the contact accounts that the contacts backup maps (the accounts XML of the contacts
 * sync: {@code <Mode value=".."/>} and {@code <account name=".." type=".." excluded=".."/>}).
 * Result keys: "mode" (String) and "accounts" (List of Account; accounts the backup reads from
 * are ReadAccount).
 */
public class DBMappingXmlParser {

    private static final String TAG = "DBMappingXmlParser";

    private final Context context;
    private final Log log;

    @Inject
    public DBMappingXmlParser(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /** Null when the mapping can't be read. */
    public Map<String, Object> parseDBMapping() {
        XmlResourceParser parser = context.getResources().getXml(R.xml.firstXmlId);
        try {
            return parse(parser);
        } catch (Exception e) {
            log.e(TAG, "parseDBMapping failed", e);
            return null;
        } finally {
            parser.close();
        }
    }

    static Map<String, Object> parse(XmlPullParser parser) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        List<Account> accounts = new ArrayList<Account>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Mode".equalsIgnoreCase(parser.getName())) {
                result.put("mode", parser.getAttributeValue(null, "value"));
            } else if ("account".equalsIgnoreCase(parser.getName())) {
                boolean excluded = Boolean.parseBoolean(parser.getAttributeValue(null, "excluded"));
                Account account = excluded ? new Account() : new ReadAccount();
                account.name = parser.getAttributeValue(null, "name");
                account.type = parser.getAttributeValue(null, "type");
                accounts.add(account);
            }
        }
        result.put("accounts", accounts);
        return result;
    }

    /** An account of the contacts provider. */
    public static class Account {
        public String name;
        public String type;
    }

    /** An account whose contacts the backup reads. */
    public static class ReadAccount extends Account {
    }
}
