/*
 * Wraps a list of summary results and their total count, exposing both by name for serialization;
 * every other name goes to the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class SummaryResults extends Linkable {
    private static final String[] propertyNames28 = { "summaryResult", // 0
            "totalCount", // 1
            "link" // 2
    };

    public SummaryResults() {
        _className = "SummaryResults";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Each set replaces the previous value. The field is independent of summaryResults.size(), and
     * nothing in this class keeps the two in step.
     */
    protected Long totalCount;

    protected Vector summaryResults = new Vector();

    /**
     * "summaryResult" appends one element per call, while "totalCount" replaces the stored count.
     */
    public void setProperty(String property, Object value) {
        if ("summaryResult".equals(property))
            summaryResults.addElement(value);
        else if ("totalCount".equals(property))
            totalCount = (Long) value;
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        if ("summaryResult".equals(property))
            return summaryResults;
        else if ("totalCount".equals(property))
            return totalCount;
        else
            return super.getProperty(property);
    }

    /**
     * totalCount is described with flag value 16 while the list uses 8, so the two properties in
     * this class carry different flags.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.SummaryResults";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("summaryResult".equals(property)) {
            info.name = "summaryResult";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.SummaryResult";
            info.flags = 8;
        } else if ("totalCount".equals(property)) {
            info.name = "totalCount";
            info.type = "java.lang.Long";
            info.flags = 16;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames28;
    }
}
