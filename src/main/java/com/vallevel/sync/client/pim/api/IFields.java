package com.vallevel.sync.client.pim.api;

/**
 * The fields, attributes and components of a PIM list that both the device and the server
 * support, with their names in the exchange format.
 */
public interface IFields {

    /** Attribute id 0 asks for the field itself. */
    boolean isSupported(int fieldId, int attributeId);

    boolean hasAttributes(int fieldId);

    boolean hasPreferred(int fieldId, int attrId);

    boolean isExtended(int fieldId);

    String getFieldName(int fieldId);

    int getFieldId(String fieldName);

    String getAttributesName(int fieldId, int attrId);

    int getAttributesId(String fieldName, String attrName);

    int[] getSupportedFields();

    boolean[] getSupportedComponents(int fieldId);
}
