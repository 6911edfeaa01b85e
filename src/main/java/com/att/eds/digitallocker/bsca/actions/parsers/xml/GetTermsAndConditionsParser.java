/*
 * Reads the terms-and-conditions id and text into a GetTermsAndConditions.Response. The
 * GETTCRESPONSE tag creates that response and must come first, because TCID and TCCONTENT write to
 * it.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.registration.GetTermsAndConditions;

import org.apache.log4j.Logger;

public class GetTermsAndConditionsParser extends BaseActionParser {

    private static final Logger logger = Logger.getLogger(GetTermsAndConditionsParser.class);

    GetTermsAndConditions.Response response;

    @Override
    public void onStartTag(Tag t, String cb) {
        switch (t) {
            case GETTCRESPONSE:
                logger.debug("Creating a GetTermsAndConditions.Response");
                response = new GetTermsAndConditions.Response();
                this.mResponse = response;
                break;
            // The TC wrapper carries nothing itself; its children hold the data.
            case TC:
                break;
            case TCID:
                logger.debug("Setting tcId");
                response.setTcId(cb);
                break;
            case TCCONTENT:
                logger.debug("Setting tcContent");
                response.setTcContent(cb);
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    @Override
    public void onEndTag(Tag t) {
        switch (t) {
            // End tags of the handled elements need no work, so they are kept from the base
            // parser.
            case GETTCRESPONSE:
            case TC:
            case TCID:
            case TCCONTENT:
                break;
            default:
                super.onEndTag(t);
                break;
        }
    }
}
