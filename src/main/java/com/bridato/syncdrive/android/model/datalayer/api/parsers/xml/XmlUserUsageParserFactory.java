/*
 * Declares an empty interface type for the usage parser factory.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

public interface XmlUserUsageParserFactory {
}
