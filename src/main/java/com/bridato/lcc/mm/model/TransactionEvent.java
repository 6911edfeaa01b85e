/*
 * Holds the values kept as elements of a Transaction's "event" list: an id, start and end dates,
 * Integer codes and counters, two Long sizes and a String code, each bound to a short key such as
 * "smi" or "fec". setProperty, getProperty and getPropertyInfo walk the same 24 keys in the same
 * order and hand any other key to the superclass MMObject. A key added to one of them must
 * therefore be added to all three and to the names array. setProperty casts the incoming object to
 * the field's type, getProperty returns the stored boxed value, and getPropertyInfo reports the
 * type name matching each cast.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class TransactionEvent extends MMObject {

    /**
     * All 24 keys, in the order the if-chains below test them; each maps to exactly one field.
     * getNames returns this shared array as is, so it must not be modified.
     */
    private static final String[] PROPERTY_NAMES = {"id", "start", "end", "st", "ec", "smi", "smo", "mi",
                                                    "noai", "soai", "nosai", "nooai", "mo", "noao",
                                                    "soao", "nosao", "nooao", "cli", "clo", "nf", "smnf",
                                                    "mnf", "clnf", "fec"};

    /**
     * Key "id", cast to and declared as java.lang.String.
     */
    protected String eventId;

    /**
     * Keys "start" and "end" hold java.util.Date values for this field and the next.
     */
    protected java.util.Date startDate;

    protected java.util.Date endDate;

    /**
     * Key "st". Like every Integer field here it stays null until set, and getProperty then
     * returns null rather than zero.
     */
    protected Integer statusCode;

    /**
     * Key "ec", an Integer, separate from the String held under "fec".
     */
    protected Integer errorCode;

    /**
     * Keys "smi" and "smo" fill this field and the next.
     */
    protected Integer smsIn;

    protected Integer smsOut;

    /**
     * Key "mi". Its counterpart mmsOut is keyed "mo" and comes after the four fields of the "noai"
     * group.
     */
    protected Integer mmsIn;

    /**
     * Keys "noai", "soai", "nosai" and "nooai" fill this field and the three after it, in that
     * order.
     */
    protected Integer numberOfAudioIn;

    /**
     * Key "soai" is declared java.lang.Long, as is sizeOfAudioOut; these are the only two.
     * setProperty therefore needs a Long here: Integer.valueOf(512) throws ClassCastException,
     * while Long.valueOf(512L) is stored.
     */
    protected Long sizeOfAudioIn;

    protected Integer numberOfSmsAudioIn;

    protected Integer numberOfOtherAudioIn;

    /**
     * Key "mo", paired with mmsIn under "mi".
     */
    protected Integer mmsOut;

    /**
     * Keys "noao", "soao", "nosao" and "nooao" fill this field and the three after it, mirroring
     * the four keys of the fields ending in In above.
     */
    protected Integer numberOfAudioOut;

    /**
     * Key "soao", a Long like sizeOfAudioIn, so an Integer value here also fails the cast.
     */
    protected Long sizeOfAudioOut;

    protected Integer numberOfSmsAudioOut;

    protected Integer numberOfOtherAudioOut;

    /**
     * Keys "cli" and "clo" fill this field and the next.
     */
    protected Integer callIn;

    protected Integer callOut;

    /**
     * Key "nf". The three fields after it use "smnf", "mnf" and "clnf", in that order.
     */
    protected Integer failureCount;

    protected Integer smsNotFoundCount;

    protected Integer mmsNotFoundCount;

    protected Integer callNotFoundCount;

    /**
     * Key "fec", stored and declared as java.lang.String, so an Integer passed here throws
     * ClassCastException.
     */
    protected String failureErrorCode;

    /**
     * Only the class name and namespace are set, so every property field starts as null.
     */
    public TransactionEvent() {
        super();

        _className = "TransactionEvent";
        _namespace = "http://mm.bridato.com/ns/1.0";
    }

    /**
     * Matches the key against the 24 names with equals called on the literal, so a null key falls
     * through to the superclass instead of failing here. The value is cast to the field's type,
     * and a null value clears the field. For example, setProperty("smi", 3) stores 3 in smsIn, and
     * setProperty("smi", null) resets it.
     */
    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("id".equals(propertyName)) {
            eventId = (String) value;
        } else if ("start".equals(propertyName)) {
            startDate = (java.util.Date) value;
        } else if ("end".equals(propertyName)) {
            endDate = (java.util.Date) value;
        } else if ("st".equals(propertyName)) {
            statusCode = (Integer) value;
        } else if ("ec".equals(propertyName)) {
            errorCode = (Integer) value;
        } else if ("smi".equals(propertyName)) {
            smsIn = (Integer) value;
        } else if ("smo".equals(propertyName)) {
            smsOut = (Integer) value;
        } else if ("mi".equals(propertyName)) {
            mmsIn = (Integer) value;
        } else if ("noai".equals(propertyName)) {
            numberOfAudioIn = (Integer) value;
        } else if ("soai".equals(propertyName)) {
            sizeOfAudioIn = (Long) value;
        } else if ("nosai".equals(propertyName)) {
            numberOfSmsAudioIn = (Integer) value;
        } else if ("nooai".equals(propertyName)) {
            numberOfOtherAudioIn = (Integer) value;
        } else if ("mo".equals(propertyName)) {
            mmsOut = (Integer) value;
        } else if ("noao".equals(propertyName)) {
            numberOfAudioOut = (Integer) value;
        } else if ("soao".equals(propertyName)) {
            sizeOfAudioOut = (Long) value;
        } else if ("nosao".equals(propertyName)) {
            numberOfSmsAudioOut = (Integer) value;
        } else if ("nooao".equals(propertyName)) {
            numberOfOtherAudioOut = (Integer) value;
        } else if ("cli".equals(propertyName)) {
            callIn = (Integer) value;
        } else if ("clo".equals(propertyName)) {
            callOut = (Integer) value;
        } else if ("nf".equals(propertyName)) {
            failureCount = (Integer) value;
        } else if ("smnf".equals(propertyName)) {
            smsNotFoundCount = (Integer) value;
        } else if ("mnf".equals(propertyName)) {
            mmsNotFoundCount = (Integer) value;
        } else if ("clnf".equals(propertyName)) {
            callNotFoundCount = (Integer) value;
        } else if ("fec".equals(propertyName)) {
            failureErrorCode = (String) value;
        } else {
            // Any key not among the 24, including a misspelled one, is passed on rather than
            // rejected here.
            super.setProperty(propertyName, value);
        }
    }

    /**
     * Returns the boxed field as is, so a caller gets null for a value never set and must check
     * before unboxing.
     */
    @Override
    public Object getProperty(final String propertyName) {
        Object value;

        if ("id".equals(propertyName)) {
            value = eventId;
        } else if ("start".equals(propertyName)) {
            value = startDate;
        } else if ("end".equals(propertyName)) {
            value = endDate;
        } else if ("st".equals(propertyName)) {
            value = statusCode;
        } else if ("ec".equals(propertyName)) {
            value = errorCode;
        } else if ("smi".equals(propertyName)) {
            value = smsIn;
        } else if ("smo".equals(propertyName)) {
            value = smsOut;
        } else if ("mi".equals(propertyName)) {
            value = mmsIn;
        } else if ("noai".equals(propertyName)) {
            value = numberOfAudioIn;
        } else if ("soai".equals(propertyName)) {
            value = sizeOfAudioIn;
        } else if ("nosai".equals(propertyName)) {
            value = numberOfSmsAudioIn;
        } else if ("nooai".equals(propertyName)) {
            value = numberOfOtherAudioIn;
        } else if ("mo".equals(propertyName)) {
            value = mmsOut;
        } else if ("noao".equals(propertyName)) {
            value = numberOfAudioOut;
        } else if ("soao".equals(propertyName)) {
            value = sizeOfAudioOut;
        } else if ("nosao".equals(propertyName)) {
            value = numberOfSmsAudioOut;
        } else if ("nooao".equals(propertyName)) {
            value = numberOfOtherAudioOut;
        } else if ("cli".equals(propertyName)) {
            value = callIn;
        } else if ("clo".equals(propertyName)) {
            value = callOut;
        } else if ("nf".equals(propertyName)) {
            value = failureCount;
        } else if ("smnf".equals(propertyName)) {
            value = smsNotFoundCount;
        } else if ("mnf".equals(propertyName)) {
            value = mmsNotFoundCount;
        } else if ("clnf".equals(propertyName)) {
            value = callNotFoundCount;
        } else if ("fec".equals(propertyName)) {
            value = failureErrorCode;
        } else {
            value = super.getProperty(propertyName);
        }

        return value;
    }

    /**
     * Fills the caller's PropertyInfo in place: declaring type and namespace on every call, then
     * name, type and flags for a known key. The flags value is the same for all 24 keys.
     */
    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo outputPropertyInfo) {
        outputPropertyInfo.declaringType = "com.bridato.lcc.mm.model.TransactionEvent";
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
        } else if ("st".equals(propertyName)) {
            outputPropertyInfo.name = "st";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("ec".equals(propertyName)) {
            outputPropertyInfo.name = "ec";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("smi".equals(propertyName)) {
            outputPropertyInfo.name = "smi";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("smo".equals(propertyName)) {
            outputPropertyInfo.name = "smo";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("mi".equals(propertyName)) {
            outputPropertyInfo.name = "mi";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("noai".equals(propertyName)) {
            outputPropertyInfo.name = "noai";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("soai".equals(propertyName)) {
            outputPropertyInfo.name = "soai";
            // Long, in line with the Long field and the Long cast in setProperty for "soai".
            outputPropertyInfo.type = "java.lang.Long";
            outputPropertyInfo.flags = 8;
        } else if ("nosai".equals(propertyName)) {
            outputPropertyInfo.name = "nosai";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("nooai".equals(propertyName)) {
            outputPropertyInfo.name = "nooai";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("mo".equals(propertyName)) {
            outputPropertyInfo.name = "mo";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("noao".equals(propertyName)) {
            outputPropertyInfo.name = "noao";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("soao".equals(propertyName)) {
            outputPropertyInfo.name = "soao";
            outputPropertyInfo.type = "java.lang.Long";
            outputPropertyInfo.flags = 8;
        } else if ("nosao".equals(propertyName)) {
            outputPropertyInfo.name = "nosao";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("nooao".equals(propertyName)) {
            outputPropertyInfo.name = "nooao";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("cli".equals(propertyName)) {
            outputPropertyInfo.name = "cli";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("clo".equals(propertyName)) {
            outputPropertyInfo.name = "clo";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("nf".equals(propertyName)) {
            outputPropertyInfo.name = "nf";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("smnf".equals(propertyName)) {
            outputPropertyInfo.name = "smnf";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("mnf".equals(propertyName)) {
            outputPropertyInfo.name = "mnf";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("clnf".equals(propertyName)) {
            outputPropertyInfo.name = "clnf";
            outputPropertyInfo.type = "java.lang.Integer";
            outputPropertyInfo.flags = 8;
        } else if ("fec".equals(propertyName)) {
            outputPropertyInfo.name = "fec";
            // String, matching the cast for "fec" in setProperty.
            outputPropertyInfo.type = "java.lang.String";
            outputPropertyInfo.flags = 8;
        } else {
            // For unknown keys, name, type and flags are left to the superclass. This class never
            // sets elementType, so a reused PropertyInfo keeps whatever it held.
            super.getPropertyInfo(propertyName, outputPropertyInfo);
        }
    }

    /**
     * Returns the shared static array itself. Its keys match the 24 branches of each method above.
     */
    @Override
    public String[] getNames() {
        return PROPERTY_NAMES;
    }
}
