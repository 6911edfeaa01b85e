/*
 * Provides the singleton, injectable implementation of the usage parser factory. It adds no
 * members and passes the injected Converter and Log on to XmlParserFactory.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class XmlUserUsageParserFactoryImpl extends XmlParserFactory implements XmlUserUsageParserFactory {
    @Inject
    public XmlUserUsageParserFactoryImpl(Converter converter, Log log) {
        super(converter, log);
    }
}
