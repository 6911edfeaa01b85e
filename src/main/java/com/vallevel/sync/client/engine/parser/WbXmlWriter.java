/*
 * Builds a WBXML document in memory. startDocument writes the header and resets state, and the tag
 * and text methods append tokens to the body. toByteArray then joins the header, the string table
 * length, the string table and the body. Each tag id's page and token come from
 * SYNCMLENUM.TagTable, and a SWITCH_PAGE is written only when the page differs from the last one
 * used. Open tags are counted, so endTag and endDocument can reject unbalanced calls.
 */
package com.vallevel.sync.client.engine.parser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a WBXML document (WBXML 1.x, UTF-8). Tags are given by their tag id (see
 * SYNCMLENUM.TagTable); the writer switches code pages as needed.
 */
public class WbXmlWriter {

    /**
     * WBXML global tokens. HAS_CONTENT is the bit set on a tag token whose element has content and
     * must be closed with END, and 106 is the IANA charset number of UTF-8.
     */
    static final int SWITCH_PAGE = 0x00;
    static final int END = 0x01;
    static final int STR_I = 0x03;
    static final int STR_T = 0x83;
    static final int OPAQUE = 0xC3;
    static final int HAS_CONTENT = 0x40;
    static final int CHARSET_UTF8 = 106;

    private final ByteArrayOutputStream header;
    private final ByteArrayOutputStream body;
    /**
     * Null when strings are written inline; stringOffsets then maps each text to its byte offset
     * in the table.
     */
    private ByteArrayOutputStream stringTable;
    private Map<String, Integer> stringOffsets;
    private int page;
    private int depth;

    public WbXmlWriter(int initialSize) {
        header = new ByteArrayOutputStream(8);
        body = new ByteArrayOutputStream(initialSize);
    }

    /**
     * @param version WBXML version byte
     * @param publicId public identifier of the document type
     * @param useStringTable true to put the strings in the string table, each once
     */
    public void startDocument(int version, int publicId, boolean useStringTable) {
        // Both buffers are cleared so a writer can be reused. The string table length isn't
        // written here because it's only known once the body is done.
        header.reset();
        body.reset();
        header.write(version);
        writeMbUInt32(header, publicId);
        writeMbUInt32(header, CHARSET_UTF8);
        stringTable = useStringTable ? new ByteArrayOutputStream() : null;
        stringOffsets = useStringTable ? new HashMap<String, Integer>() : null;
        page = 0;
        depth = 0;
    }

    public void startTag(int tagId) {
        writeToken(tagId, true);
        depth++;
    }

    public void endTag(int tagId) {
        // Only the count of open tags is checked; tagId serves just the message.
        if (depth <= 0)
            throw new IllegalStateException("endTag " + tagId + " without open tag");
        body.write(END);
        depth--;
    }

    /** An element holding text; a null value writes nothing, an empty one an empty element. */
    public void writeElement(int tagId, String value) {
        if (value == null)
            return;
        // An empty value is a token without the content bit, which takes no END.
        if (value.length() == 0) {
            writeToken(tagId, false);
            return;
        }
        writeToken(tagId, true);
        writeText(value);
        body.write(END);
    }

    /** An element holding opaque data. */
    public void writeOpaque(int tagId, byte[] data) {
        writeToken(tagId, true);
        body.write(OPAQUE);
        writeMbUInt32(body, data.length);
        body.write(data, 0, data.length);
        body.write(END);
    }

    public void writeText(String text) {
        byte[] bytes = utf8(text);
        if (stringTable == null) {
            body.write(STR_I);
            body.write(bytes, 0, bytes.length);
            body.write(0);
            return;
        }
        // A text seen before reuses its offset. A new one is appended with a 0 terminator at the
        // table's current size, so "a" then "bc" get offsets 0 and 2.
        Integer offset = stringOffsets.get(text);
        if (offset == null) {
            offset = stringTable.size();
            stringOffsets.put(text, offset);
            stringTable.write(bytes, 0, bytes.length);
            stringTable.write(0);
        }
        body.write(STR_T);
        writeMbUInt32(body, offset);
    }

    public void endDocument() {
        if (depth != 0)
            throw new IllegalStateException(depth + " tags still open");
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(header.size() + body.size() + 8);
        byte[] head = header.toByteArray();
        out.write(head, 0, head.length);
        byte[] table = stringTable == null ? new byte[0] : stringTable.toByteArray();
        writeMbUInt32(out, table.length);
        out.write(table, 0, table.length);
        byte[] content = body.toByteArray();
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private void writeToken(int tagId, boolean hasContent) {
        int tagPage = SYNCMLENUM.TagTable.getPage(tagId);
        if (tagPage != page) {
            body.write(SWITCH_PAGE);
            body.write(tagPage);
            page = tagPage;
        }
        body.write(SYNCMLENUM.TagTable.getToken(tagId) | (hasContent ? HAS_CONTENT : 0));
    }

    static void writeMbUInt32(ByteArrayOutputStream out, int value) {
        byte[] buf = new byte[5];
        int i = buf.length;
        // Seven bits per byte, most significant group first, with the high bit set on all but the
        // last: 300 gives 0x82 0x2C. The unsigned shift makes a negative value take all five
        // bytes.
        buf[--i] = (byte) (value & 0x7F);
        value >>>= 7;
        while (value != 0) {
            buf[--i] = (byte) (0x80 | (value & 0x7F));
            value >>>= 7;
        }
        out.write(buf, i, buf.length - i);
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
