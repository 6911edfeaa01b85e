/*
 * Holds one subscription's details as mutable fields filled through setters, with the offer and
 * billing instrument kept as nested objects. The copy constructor builds a new instance that does
 * not share those two nested objects with its source.
 */
package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to SubscriptionType object defined in an API JSON, Holds information about 
 * the subscription.
 *
 */
public class Subscription {

    String serviceName;
    String status;
    String creationDate;
    Offer offer;
    String currentStorage;
    BillingInstrument billingInstrument;

    public Subscription() {
    }

    /**
     * String fields are copied by reference, which is enough since strings are immutable. The
     * offer is handed to the Offer constructor without a null check, whereas a null billing
     * instrument stays null. A null argument throws NullPointerException.
     */
    public Subscription(Subscription subscription) {
        serviceName = subscription.serviceName;
        status = subscription.status;
        creationDate = subscription.creationDate;
        offer = new Offer(subscription.offer);
        currentStorage = subscription.currentStorage;
        if (subscription.billingInstrument == null)
            this.billingInstrument = null;
        else
            this.billingInstrument = new BillingInstrument(subscription.billingInstrument);
    }

    public String getServiceName() {
      return serviceName;
    }

    public void setServiceName(String value) {
      serviceName = value;
    }

    public String getStatus() {
      return status;
    }

    public void setStatus(String value) {
      status = value;
    }

    public String getCreationDate() {
      return creationDate;
    }

    public void setCreationDate(String value) {
      creationDate = value;
    }

    /**
     * The offer field is exposed under the name OfferDetails, and the setter stores the given
     * reference itself.
     */
    public Offer getOfferDetails() {
      return offer;
    }

    public void setOfferDetails(Offer value) {
      offer = value;
    }

    public BillingInstrument getBillingInstrument() {
      return billingInstrument;
    }

    public void setBillingInstrument(BillingInstrument value) {
      billingInstrument = value;
    }

    public String getCurrentStorage() {
      return currentStorage;
    }

    public void setCurrentStorage(String value) {
      currentStorage = value;
    }

}
