/*
 * Builds a GetProperties.Response holding a list of name/value Property objects, with a two-state
 * machine that separates the root from the PROPERTIES section. CLIENTPROPERTIES creates the
 * response, and PROPERTIES opens the list and switches state. Inside the section, each PROPERTY
 * start tag appends a new Property that NAME and VALUE then fill. The PROPERTIES end tag returns
 * to top level; other end tags inside the section are ignored.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.app.GetProperties;
import com.att.eds.digitallocker.bsca.model.Property;

import java.util.ArrayList;

public class GetPropertiesParser extends BaseActionParser {

    public static final String ANDROID_CLIENT_TYPE = "DigitalLockerAndroid";

    private ParseState parseState = ParseState.PARSE_TOP_LEVEL;

    /**
     * Latest Property appended; a NAME or VALUE tag arriving before any PROPERTY tag would find it
     * null.
     */
    private Property property;

    GetProperties.Response response;

    private enum ParseState {
        PARSE_TOP_LEVEL,
        PARSE_PROPERTIES
    }

    protected GetProperties.Response createResponse() {
        return new GetProperties.Response();
    }

    @Override
    public void onStartTag(Tag t, String cb) {
        switch (parseState) {
            case PARSE_TOP_LEVEL:
                onTopLevelStartTag(t, cb);
                break;
            case PARSE_PROPERTIES:
                onPropertyStartTag(t, cb);
                break;
        }
    }

    @Override
    public void onEndTag(Tag t) {
        switch (parseState) {
            case PARSE_TOP_LEVEL:
                onTopLevelEndTag(t);
                break;
            case PARSE_PROPERTIES:
                onPropertyEndTag(t);
                break;
        }
    }

    private void onTopLevelStartTag(Tag t, String cb) {
        switch (t) {
            case CLIENTPROPERTIES:
                // CLIENTPROPERTIES must come before PROPERTIES, whose handler writes to this
                // response.
                response = createResponse();
                this.mResponse = response;
                break;
            case PROPERTIES:
                parseState = ParseState.PARSE_PROPERTIES;
                response.setProperties(new ArrayList<Property>());
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    private void onTopLevelEndTag(Tag t) {
        switch (t) {
            case CLIENTPROPERTIES:
                break;
            default:
                super.onEndTag(t);
                break;
        }
    }

    private void onPropertyStartTag(Tag t, String cb) {
        switch (t) {
            case PROPERTY:
                property = new Property();
                // The Property is added before its fields are read, so the list keeps document
                // order even if NAME or VALUE is missing.
                response.addProperty(property);
                break;
            case NAME:
                property.setName(cb);
                break;
            case VALUE:
                property.setValue(cb);
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    private void onPropertyEndTag(Tag t) {
        // Only the section's own closing tag matters here; nested end tags such as PROPERTY are
        // swallowed rather than passed to the base parser.
        switch (t) {
            case PROPERTIES:
                parseState = ParseState.PARSE_TOP_LEVEL;
                break;
        }
    }
}
