/*
 * Builds a GetPaymentInfo.Response from a stream of tag callbacks, using a four-state machine so
 * that a shared tag such as OFFERID or CTN is routed to the subscription, the offer list or the
 * billing-instrument list, depending on which section is open. onStartTag and onEndTag dispatch on
 * parseState. At top level, a SUBSCRIPTION, OFFERS or BILLINGINSTRUMENTS start tag enters the
 * matching state, and only that section's own end tag returns to PARSE_TOP_LEVEL. PAYMENTINFO must
 * arrive before any section, because every handler writes through the response it creates.
 * parseOldOffers is a separate step, run on a finished response, that removes promotional offers
 * for older clients.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.billing.GetPaymentInfo;
import com.att.eds.digitallocker.bsca.model.BillingInstrument;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Subscription;
import com.att.eds.digitallocker.bsca.model.Version;

import java.util.ArrayList;
import java.util.List;

public class GetPaymentInfoParser extends BaseActionParser {

    public static final String ANDROID_CLIENT_TYPE = "DigitalLockerAndroid";
    public static final String OUTDATED_VERSION = "1.1.6";
    public static final String PROMO_PREFIX = "DLFREE";

    /**
     * Holds a single value, so sections cannot nest: a section start tag seen inside another
     * section is handled by the open section's handler, not treated as a switch.
     */
    private ParseState parseState = ParseState.PARSE_TOP_LEVEL;

    /**
     * Most recently opened offer in the OFFERS section; the offer field tags write to it, so an
     * OFFER start tag must come before them.
     */
    private Offer offer;

    /**
     * Most recent instrument created by a WIRELESSNUMBER or CARD tag in the BILLINGINSTRUMENTS
     * section; CTN, PROFILENAME and the other field tags update it.
     */
    private BillingInstrument billingInstrument;

    /**
     * Typed view of the result; it is the same object stored in the inherited mResponse.
     */
    GetPaymentInfo.Response response;

    private enum ParseState {
        PARSE_TOP_LEVEL,
        PARSE_SUBSCRIPTION,
        PARSE_OFFERS,
        PARSE_BILLINGINSTRUMENT
    }

    /**
     * Called on PAYMENTINFO; a subclass may override it to return its own Response subtype.
     */
    protected GetPaymentInfo.Response createResponse() {
        return new GetPaymentInfo.Response();
    }

    @Override
    public void onStartTag(Tag t, String cb) {
        // Routes by section so that a tag name used in several sections lands on the right object.
        switch (parseState) {
            case PARSE_TOP_LEVEL:
                onTopLevelStartTag(t, cb);
                break;
            case PARSE_SUBSCRIPTION:
                onSubscriptionStartTag(t, cb);
                break;
            case PARSE_OFFERS:
                onOfferStartTag(t, cb);
                break;
            case PARSE_BILLINGINSTRUMENT:
                onBillingInstrumentStartTag(t, cb);
                break;
        }
    }

    @Override
    public void onEndTag(Tag t) {
        // Within a section only its own closing tag is acted on; every other end tag there is
        // dropped without reaching the base parser.
        switch (parseState) {
            case PARSE_TOP_LEVEL:
                onTopLevelEndTag(t);
                break;
            case PARSE_SUBSCRIPTION:
                onSubscriptionEndTag(t);
                break;
            case PARSE_OFFERS:
                onOfferEndTag(t);
                break;
            case PARSE_BILLINGINSTRUMENT:
                onBillingInstrumentEndTag(t);
                break;
        }
    }

    private void onTopLevelStartTag(Tag t, String cb) {
        switch (t) {
            // Creating the response here and publishing it through mResponse lets every later
            // handler write to it; a section tag arriving before PAYMENTINFO would find response
            // null.
            case PAYMENTINFO:
                response = createResponse();
                this.mResponse = response;
                break;
            case SUBSCRIPTION:
                parseState = ParseState.PARSE_SUBSCRIPTION;
                this.response.setSubscription(new Subscription());
                break;
            case OFFERS:
                parseState = ParseState.PARSE_OFFERS;
                // Each section starts with a fresh container that the section's handler then
                // fills.
                this.response.setOffers(new ArrayList<Offer>());
                break;
            case BILLINGINSTRUMENTS:
                parseState = ParseState.PARSE_BILLINGINSTRUMENT;
                this.response.setBillingInstruments(new ArrayList<BillingInstrument>());
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    private void onTopLevelEndTag(Tag t) {
        switch (t) {
            // The closing root tag needs no work, so it is kept from the base parser.
            case PAYMENTINFO:
                break;
            default:
                super.onEndTag(t);
                break;
        }
    }

    private void onSubscriptionStartTag(Tag t, String cb) {
        switch (t) {
            case SERVICE:
                response.getSubscription().setServiceName(cb);
                break;
            case STATUS:
                response.getSubscription().setStatus(cb);
                break;
            case CREATEDAT:
                response.getSubscription().setCreationDate(cb);
                break;
            // The offer fields below write through getOfferDetails, so OFFERDETAILS must come
            // first within the subscription.
            case OFFERDETAILS:
                response.getSubscription().setOfferDetails(new Offer());
                break;
            case OFFERID:
                response.getSubscription().getOfferDetails().setOfferId(cb);
                break;
            case OFFERNAME:
                response.getSubscription().getOfferDetails().setOfferName(cb);
                break;
            case PRICE:
                response.getSubscription().getOfferDetails().setPrice(cb);
                break;
            case STARTDATE:
                response.getSubscription().getOfferDetails().setStartDate(cb);
                break;
            case ENDDATE:
                response.getSubscription().getOfferDetails().setEndDate(cb);
                break;
            case OFFERDESCRIPTION:
                response.getSubscription().getOfferDetails().setOfferDescription(cb);
                break;
            case QUOTA:
                response.getSubscription().getOfferDetails().setQuota(cb);
                break;
            case PERIOD:
                response.getSubscription().getOfferDetails().setPeriod(cb);
                break;
            case BILLINGINSTRUMENTTYPE:
                response.getSubscription().getOfferDetails().setBillingInstrumentType(cb);
                break;
            // The subscription's payment details describe the instrument billed now, so it is
            // marked currently billed with the fixed type CURRENT-BILLED; WIRELESSNUMBER, CTN,
            // CARD and PROFILENAME then fill it in and need this tag before them.
            case PAYMENTDETAILS:
                BillingInstrument instr = new BillingInstrument();
                instr.setCurrentlyBilled(true);
                instr.setInstrumentType("CURRENT-BILLED");
                response.getSubscription().setBillingInstrument(instr);
                break;
            // Only the method is recorded here; the number itself comes from the CTN tag.
            case WIRELESSNUMBER:
                response.getSubscription().getBillingInstrument().setPaymentMethod("ctn");
                break;
            case CTN:
                response.getSubscription().getBillingInstrument().setCtn(cb);
                break;
            case CARD:
                response.getSubscription().getBillingInstrument().setPaymentMethod("card");
                break;
            case PROFILENAME:
                response.getSubscription().getBillingInstrument().setProfileName(cb);
                break;
            case CURRENTSTORAGE:
                response.getSubscription().setCurrentStorage(cb);
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    private void onSubscriptionEndTag(Tag t) {
        switch (t) {
            case SUBSCRIPTION:
                parseState = ParseState.PARSE_TOP_LEVEL;
                break;
        }
    }

    private void onOfferStartTag(Tag t, String cb) {
        switch (t) {
            case OFFERID:
                offer.setOfferId(cb);
                break;
            case OFFERNAME:
                offer.setOfferName(cb);
                break;
            case PRICE:
                offer.setPrice(cb);
                break;
            case STARTDATE:
                offer.setStartDate(cb);
                break;
            case ENDDATE:
                offer.setEndDate(cb);
                break;
            case OFFERDESCRIPTION:
                offer.setOfferDescription(cb);
                break;
            case QUOTA:
                offer.setQuota(cb);
                break;
            case PERIOD:
                offer.setPeriod(cb);
                break;
            // Each OFFER is appended to the list at once and then filled by the field tags that
            // follow, so the order of fields after it does not matter.
            case OFFER:
                this.offer = new Offer();
                response.addOffer(offer);
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    private void onOfferEndTag(Tag t) {
        switch (t) {
            case OFFERS:
                parseState = ParseState.PARSE_TOP_LEVEL;
                break;
        }
    }

    private void onBillingInstrumentStartTag(Tag t, String cb) {
        switch (t) {
            // WIRELESSNUMBER and CARD each start a new instrument and append it; the field tags
            // after them update that latest one.
            case WIRELESSNUMBER:
                billingInstrument = new BillingInstrument();
                billingInstrument.setPaymentMethod("ctn");
                response.addBillingInstrument(billingInstrument);
                break;
            case CTN:
                billingInstrument.setCtn(cb);
                break;
            case CARD:
                billingInstrument = new BillingInstrument();
                billingInstrument.setPaymentMethod("card");
                response.addBillingInstrument(billingInstrument);
            case CURRENTLYBILLED:
                // Boolean.valueOf yields true only for "true" in any letter case; "Y", "1" or null
                // all give false.
                billingInstrument.setCurrentlyBilled(Boolean.valueOf(cb));
                break;
            case PROFILENAME:
                billingInstrument.setProfileName(cb);
                break;
            case INSTRUMENTTYPE:
                billingInstrument.setInstrumentType(cb);
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    private void onBillingInstrumentEndTag(Tag t) {
        switch (t) {
            case BILLINGINSTRUMENTS:
                parseState = ParseState.PARSE_TOP_LEVEL;
                break;
        }
    }

    private Boolean mapToBoolean(String str) {
        Boolean validBoolean = "Y".equalsIgnoreCase(str);
        if (!validBoolean) {
            validBoolean = "N".equalsIgnoreCase(str) ? false : null;
        }
        if (validBoolean == null) {
            validBoolean = str == null ? null : Boolean.valueOf(str);
        }
        return validBoolean;
    }

    /**
     * Check clientVersion of request to determine if promotional offers should be filtered out of
     * the response. Promotional offers contain {@value #PROMO_PREFIX} in their offer id.
     * 
     * @param request parsed request
     * @param response parsed response
     */
    public void parseOldOffers(GetPaymentInfo.Request request, GetPaymentInfo.Response response) {

        Version outdatedVersion = new Version(OUTDATED_VERSION);
        // The request's device info and client version are read without a null check, so both must
        // be set.
        Version clientVersion = new Version(request.getDeviceInfo().getClientVersion());

        // Versions that compare at or below OUTDATED_VERSION, including an equal version, count as
        // outdated.
        if (clientVersion.compareTo(outdatedVersion) <= 0) {
            // Remove Offers containing DLFREE from list
            List<Offer> offers = response.getOffers();
            // The offer list is created only when an OFFERS section was parsed, so this step needs
            // one.
            removePromotionalOffers(offers);
        }
    }

    /**
     * Remove promotional offers from offerList if they exist.
     * 
     * @param offerList list of offers.
     */
    private void removePromotionalOffers(List<Offer> offerList) {

        // Matches are collected first and removed afterwards, because removing from a standard
        // java.util list while a for-each loop walks it throws ConcurrentModificationException.
        List<Offer> offersToRemove = new ArrayList<Offer>();

        for (Offer offer : offerList) {
            // contains matches the marker anywhere in the id, not only at the start: DLFREE30 and
            // PROMO-DLFREE are both removed, while dlfree30 is kept because the test is
            // case-sensitive. Every offer must have a non-null id.
            if (offer.getOfferId().contains(PROMO_PREFIX)) {
                offersToRemove.add(offer);
            }
        }

        for (Offer offer : offersToRemove) {
            offerList.remove(offer);
        }
    }
}
