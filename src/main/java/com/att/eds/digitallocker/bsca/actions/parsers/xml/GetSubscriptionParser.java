/*
 * Fills a GetSubscription.Response from a flat stream of tags carrying the service details, an
 * offer and the payment profile. The payment method starts as "none" and is decided when a
 * PROFILENAME or CTN tag arrives, using flags set by earlier CARD or WIRELESSNUMBER tags. End tags
 * of the handled elements are swallowed, and any other tag goes to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.subscription.GetSubscription;
import com.att.eds.digitallocker.bsca.model.Offer;

public class GetSubscriptionParser extends BaseActionParser {
    /**
     * Set by CARD and WIRELESSNUMBER respectively, and read only when a profile name or number is
     * stored.
     */
    protected boolean isCard = false;
    protected boolean isCtn = false;
    protected GetSubscription.Response response;

    @Override
    public void onStartTag(Tag t, String cb) {
        switch (t) {
            case GETSUBSCRIPTION:
                // GETSUBSCRIPTION must come first, since every other case writes through this
                // response.
                response = new GetSubscription.Response();
                // Default for a subscription whose payment details never name a card or number.
                response.setPaymentMethod("none");
                this.mResponse = response;
                break;
            case SERVICE:
                response.setServiceName(cb);
                break;
            case CREATEDAT:
                response.setCreationDate(cb);
                break;
            case OFFERDETAILS:
                // Must precede the offer fields below, which write through getOfferDetails.
                response.setOfferDetails(new Offer());
                break;
            case OFFERID:
                response.getOfferDetails().setOfferId(cb);
                break;
            case OFFERNAME:
                response.getOfferDetails().setOfferName(cb);
                break;
            case PRICE:
                response.getOfferDetails().setPrice(cb);
                break;
            case STARTDATE:
                response.getOfferDetails().setStartDate(cb);
                break;
            case ENDDATE:
                response.getOfferDetails().setEndDate(cb);
                break;
            case OFFERDESCRIPTION:
                response.getOfferDetails().setOfferDescription(cb);
                break;
            case QUOTA:
                response.getOfferDetails().setQuota(cb);
                break;
            case PAYMENTDETAILS:
                break;
            case CARD:
                isCard = true;
                break;
            case WIRELESSNUMBER:
                isCtn = true;
                break;
            case PROFILENAME:
            // The number text of a CTN tag is stored as the profile name too. Order matters: CARD
            // then PROFILENAME "x" gives method card and name x, while PROFILENAME before CARD
            // leaves the method as none. With both flags set, card wins.
            case CTN:
                response.setPaymentProfileName(cb);
                if (isCard) {
                    response.setPaymentMethod("card");
                } else if (isCtn) {
                    response.setPaymentMethod("ctn");
                }
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    @Override
    public void onEndTag(Tag t) {
        switch (t) {
            case GETSUBSCRIPTION:
            case SERVICE:
            case CREATEDAT:
            case OFFERDETAILS:
            case OFFERID:
            case OFFERNAME:
            case PRICE:
            case STARTDATE:
            case ENDDATE:
            case OFFERDESCRIPTION:
            case QUOTA:
            case PAYMENTDETAILS:
            case CARD:
            case WIRELESSNUMBER:
            case PROFILENAME:
            case CTN:
                break;
            default:
                super.onEndTag(t);
                break;

        }
    }

}
