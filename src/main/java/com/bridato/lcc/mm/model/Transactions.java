/*
 * Holds a list of Transaction objects under the single key "transaction", through the property
 * interface inherited from MMObject. Each setProperty call with that key appends one element to
 * the vector created in the constructor. getProperty returns that vector itself, and
 * getPropertyInfo declares its elements as Transaction.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class Transactions extends MMObject {

    private static final String[] PROPERTY_NAMES = {"transaction"};

    protected java.util.Vector transactions;

    public Transactions() {
        super();
        // Created up front so appends never meet a null vector; a new Transactions starts empty.
        transactions = new java.util.Vector();

        _className = "Transactions";
        _namespace = "http://mm.bridato.com/ns/1.0";

    }

    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("transaction".equals(propertyName)) {
            // Appends, so repeated calls accumulate: three calls leave three elements in call
            // order. The value is not cast, so any object, or null, is accepted.
            transactions.addElement(value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(final String propertyName) {
        Object value;

        if ("transaction".equals(propertyName)) {
            value = transactions;
        } else {
            value = super.getProperty(propertyName);
        }

        return value;
    }

    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo outputPropertyInfo) {
        outputPropertyInfo.declaringType = "com.bridato.lcc.mm.model.Transactions";
        outputPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";

        if ("transaction".equals(propertyName)) {
            outputPropertyInfo.name = "transaction";
            outputPropertyInfo.type = "java.util.Vector";
            outputPropertyInfo.elementType = "com.bridato.lcc.mm.model.Transaction";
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
