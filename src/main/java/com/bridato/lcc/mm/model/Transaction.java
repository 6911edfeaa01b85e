/*
 * Models a transaction: a String id, start and end dates, and a growing list of events, all
 * reachable through the string-keyed property interface inherited from MMObject. setProperty
 * stores the three scalar values but appends each "event" value to the vector created in the
 * constructor, and getProperty returns that same vector. getPropertyInfo declares the list's
 * elements as TransactionEvent. getNames lists the four keys in the order the if-chains test them.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class Transaction extends MMObject {

    private static final String[] PROPERTY_NAMES = {"id", "start", "end", "event"};

    protected String transactionId;

    protected java.util.Date startDate;

    protected java.util.Date endDate;

    protected java.util.Vector events;

    public Transaction() {
        super();
        // Created before any setProperty call so that "event" values can be appended with no null
        // check; a new Transaction starts with zero events.
        events = new java.util.Vector();

        _className = "Transaction";
        _namespace = "http://mm.bridato.com/ns/1.0";
    }

    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("id".equals(propertyName)) {
            transactionId = (String) value;
        } else if ("start".equals(propertyName)) {
            startDate = (java.util.Date) value;
        } else if ("end".equals(propertyName)) {
            endDate = (java.util.Date) value;
        } else if ("event".equals(propertyName)) {
            // Appends rather than replaces, so two calls with "event" leave two elements in call
            // order. The value is not cast here, so any object, or null, is accepted.
            events.addElement(value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    /**
     * For "event" this returns the live vector, not a copy, so changes the caller makes to it show
     * up in this transaction.
     */
    @Override
    public Object getProperty(final String propertyName) {
        Object value;

        if ("id".equals(propertyName)) {
            value = transactionId;
        } else if ("start".equals(propertyName)) {
            value = startDate;
        } else if ("end".equals(propertyName)) {
            value = endDate;
        } else if ("event".equals(propertyName)) {
            value = events;
        } else {
            value = super.getProperty(propertyName);
        }

        return value;
    }

    /**
     * Only the "event" branch sets elementType. Other keys leave that field untouched, so a reused
     * PropertyInfo keeps whatever it held.
     */
    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo outputPropertyInfo) {
        outputPropertyInfo.declaringType = "com.bridato.lcc.mm.model.Transaction";
        outputPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";

        if ("id".equals(propertyName)) {
            outputPropertyInfo.name = "id";
            outputPropertyInfo.type = "java.lang.String";
            outputPropertyInfo.flags = 8;
        } else if ("start".equals(propertyName)) {
            outputPropertyInfo.name = "start";
            outputPropertyInfo.type = "java.util.Date";
            outputPropertyInfo.flags = 8;
        } else if ("end".equals(propertyName)) {
            outputPropertyInfo.name = "end";
            outputPropertyInfo.type = "java.util.Date";
            outputPropertyInfo.flags = 8;
        } else if ("event".equals(propertyName)) {
            outputPropertyInfo.name = "event";
            outputPropertyInfo.type = "java.util.Vector";
            outputPropertyInfo.elementType = "com.bridato.lcc.mm.model.TransactionEvent";
            outputPropertyInfo.flags = 8;
        } else {
            super.getPropertyInfo(propertyName, outputPropertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return PROPERTY_NAMES;
    }
}
