package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to OfferType object defined in an API JSON: a storage plan. Prices, quotas (in
 * bytes) and dates are kept as the raw strings received.
 */
public class Offer {

    String offerId;
    String offerName;
    String offerDescription;
    String price;
    String quota;
    String period;
    String startDate;
    String endDate;
    String billingInstrumentType;

    public Offer() {
    }

    public Offer(Offer offer) {
        offerId = offer.offerId;
        offerName = offer.offerName;
        offerDescription = offer.offerDescription;
        price = offer.price;
        quota = offer.quota;
        period = offer.period;
        startDate = offer.startDate;
        endDate = offer.endDate;
        billingInstrumentType = offer.billingInstrumentType;
    }

    public String getOfferId() {
      return offerId;
    }

    public void setOfferId(String value) {
      offerId = value;
    }

    public String getOfferName() {
      return offerName;
    }

    public void setOfferName(String value) {
      offerName = value;
    }

    public String getOfferDescription() {
      return offerDescription;
    }

    public void setOfferDescription(String value) {
      offerDescription = value;
    }

    public String getPrice() {
      return price;
    }

    public void setPrice(String value) {
      price = value;
    }

    public String getQuota() {
      return quota;
    }

    public void setQuota(String value) {
      quota = value;
    }

    public String getPeriod() {
      return period;
    }

    public void setPeriod(String value) {
      period = value;
    }

    public String getStartDate() {
      return startDate;
    }

    public void setStartDate(String value) {
      startDate = value;
    }

    public String getEndDate() {
      return endDate;
    }

    public void setEndDate(String value) {
      endDate = value;
    }

    public String getBillingInstrumentType() {
      return billingInstrumentType;
    }

    public void setBillingInstrumentType(String value) {
      billingInstrumentType = value;
    }
}
