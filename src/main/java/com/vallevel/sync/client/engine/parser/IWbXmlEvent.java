package com.vallevel.sync.client.engine.parser;

/**
 * Events of a WBXML document, in document order.
 */
public interface IWbXmlEvent {

    /** A tag opens; return where its opaque data goes, or null to receive it through onData. */
    TOutputStream onTagStart(int pagedef, int codeword);

    void onTagEnd(int pagedef, int codeword);

    /** Opaque data of the current element. */
    void onData(byte[] data);

    /** Text of the current element; return true to stop reading the document. */
    boolean onText(String text);
}
