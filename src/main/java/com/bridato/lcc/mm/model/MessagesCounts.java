/*
 * Holds four Integer counters under the keys "sms", "mms", "call" and "total", reachable through
 * typed setters and getters and through the string-keyed property interface inherited from
 * MMObject. setProperty, getProperty and getPropertyInfo each test the same four keys in the same
 * order. Any other key goes to the superclass, and getNames returns the four keys. The constructor
 * sets the class name and namespace that tag this type, and getPropertyInfo reports the same
 * namespace with a declared Java type for each key.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class MessagesCounts extends MMObject {

    /**
     * Keys returned by getNames, in the order the if-chains below test them. The one static array
     * is handed out as is, so callers must not modify it.
     */
    private static final String[] PROPERTY_NAMES = {"sms", "mms", "call", "total"};

    protected Integer smsCount;

    protected Integer mmsCount;

    protected Integer callCount;

    protected Integer totalCount;

    public MessagesCounts() {
        _className = "MessagesCounts";
        _namespace = "http://mm.bridato.com/ns/1.0";
    }

    public final Integer getSmsCount() {
        return smsCount;
    }

    public final void setSmsCount(Integer smsValue) {
        smsCount = smsValue;
    }

    public final Integer getMmsCount() {
        return mmsCount;
    }

    public final void setMmsCount(Integer mmsValue) {
        mmsCount = mmsValue;
    }

    public final Integer getCallCount() {
        return callCount;
    }

    public final void setCallCount(Integer callValue) {
        callCount = callValue;
    }

    public final void setTotalCount(Integer totalValue) {
        totalCount = totalValue;
    }

    /**
     * For the four known keys the value is cast to Integer, so a Long or String throws
     * ClassCastException while null clears the counter. A null or unknown key falls through to the
     * superclass, because equals is called on the literal.
     */
    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("sms".equals(propertyName)) {
            smsCount  = (Integer) value;
        } else if ("mms".equals(propertyName)) {
            mmsCount  = (Integer) value;
        } else if ("call".equals(propertyName)) {
            callCount  = (Integer) value;
        } else if ("total".equals(propertyName)) {
            totalCount  = (Integer) value;
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(final String propertyName) {
        Object value;

        if ("sms".equals(propertyName)) {
            value  = smsCount;
        } else if ("mms".equals(propertyName)) {
            value  = mmsCount;
        } else if ("call".equals(propertyName)) {
            value  = callCount;
        } else if ("total".equals(propertyName)) {
            value  = totalCount;
        } else {
            value = super.getProperty(propertyName);
        }

        return value;
    }

    /**
     * Fills the caller's PropertyInfo in place. Declaring type and namespace are written before
     * the branch, so every call sets them, including calls passed on to the superclass.
     */
    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo outputPropertyInfo) {
        outputPropertyInfo.declaringType = "com.bridato.lcc.mm.model.MessagesCounts";
        outputPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";

        if ("sms".equals(propertyName)) {
            outputPropertyInfo.name = "sms";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("mms".equals(propertyName)) {
            outputPropertyInfo.name = "mms";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("call".equals(propertyName)) {
            outputPropertyInfo.name = "call";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("total".equals(propertyName)) {
            outputPropertyInfo.name = "total";
            outputPropertyInfo.type = "java.lang.Integer";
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
