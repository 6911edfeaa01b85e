/*
 * Declares an empty parser subclass whose protected constructor passes a null converter, log and
 * stream to BaseParser.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;

public class XmlUserUsageParser extends BaseParser {
    protected XmlUserUsageParser() {
        super(null, null, null);
    }
}
