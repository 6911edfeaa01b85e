/*
 * Parses a WBXML stream by reading the header (version, public id, charset, string table) and then
 * handing each token, in a loop, to an IWbXmlEvent handler. Each open element is kept on a stack
 * together with the sink the handler returned for it, so opaque data inside that element can be
 * written into the sink instead of being reported. A text callback that returns true stops the
 * parse at once. The parse fails if the input ends inside an open element.
 */
package com.vallevel.sync.client.engine.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a WBXML document (as WbXmlWriter writes it, and as the server sends it) and reports
 * its tags, text and opaque data to an IWbXmlEvent handler. Attributes are skipped.
 */
public abstract class BSyncMLCommonReader {

    /** Tag id of the element whose text comes next, 0 when none; kept by the subclasses. */
    protected int currentTag;

    /**
     * Replaced on each parse by the document's string table; STR_T and literal offsets index into
     * it.
     */
    private byte[] strings = new byte[0];

    public void parse(byte[] data, IWbXmlEvent handler) throws IOException {
        parse(new ByteArrayInputStream(data), handler);
    }

    public void parse(InputStream in, IWbXmlEvent handler) throws IOException {
        // Reset so that the same reader can parse several documents.
        currentTag = 0;
        read(in); // version
        // A zero here means the next number is a string table index naming the public id, which is
        // read and ignored.
        if (readMbUInt32(in) == 0) // public id given as a string table index
            readMbUInt32(in);
        readMbUInt32(in); // charset, UTF-8 is the only one used
        // The table's length comes first, then that many bytes.
        strings = readBytes(in, readMbUInt32(in));

        int page = 0;
        // Holds {page, codeword} for each open element; sinks runs parallel to it, so END pops
        // both together.
        List<int[]> open = new ArrayList<int[]>();
        List<TOutputStream> sinks = new ArrayList<TOutputStream>();
        int token;
        while ((token = in.read()) != -1) {
            switch (token) {
                case WbXmlWriter.SWITCH_PAGE:
                    page = read(in);
                    break;
                case WbXmlWriter.END:
                    if (open.isEmpty())
                        throw new IOException("END without open tag");
                    int[] tag = open.remove(open.size() - 1);
                    sinks.remove(sinks.size() - 1);
                    handler.onTagEnd(tag[0], tag[1]);
                    break;
                case 0x02: // ENTITY
                    // ENTITY carries a Unicode code point; for example 233 becomes the single
                    // character é.
                    if (handler.onText(new String(Character.toChars(readMbUInt32(in)))))
                        return;
                    break;
                case WbXmlWriter.STR_I:
                    if (handler.onText(readInlineString(in)))
                        return;
                    break;
                case WbXmlWriter.STR_T:
                    if (handler.onText(tableString(readMbUInt32(in))))
                        return;
                    break;
                case WbXmlWriter.OPAQUE:
                    byte[] data = readBytes(in, readMbUInt32(in));
                    // Goes to the innermost open element's sink when it has a stream, adding the
                    // byte count to Size; otherwise the handler receives the bytes.
                    TOutputStream sink = sinks.isEmpty() ? null : sinks.get(sinks.size() - 1);
                    if (sink != null && sink.Stream != null) {
                        sink.Stream.write(data);
                        sink.Size += data.length;
                    } else {
                        handler.onData(data);
                    }
                    break;
                case 0x40: case 0x41: case 0x42: // EXT_I_0..2
                    readInlineString(in);
                    break;
                case 0x80: case 0x81: case 0x82: // EXT_T_0..2
                    readMbUInt32(in);
                    break;
                // Literal tags are reported with codeword 0, and their name index is dropped.
                case 0x04: case 0x44: case 0x84: case 0xC4: // LITERAL tag, named in the string table
                    readMbUInt32(in);
                    openTag(in, handler, page, 0, token, open, sinks);
                    break;
                case 0x43: // PI
                    skipAttributes(in);
                    break;
                case 0xC0: case 0xC1: case 0xC2: // EXT_0..2
                    break;
                default:
                    // The low six bits are the codeword, and openTag reads the 0x40 (content) and
                    // 0x80 (attributes) flags; for example token 0x6B gives codeword 0x2B with
                    // content.
                    openTag(in, handler, page, token & 0x3F, token, open, sinks);
                    break;
            }
        }
        if (!open.isEmpty())
            throw new EOFException("document ends inside a tag");
    }

    private void openTag(InputStream in, IWbXmlEvent handler, int page, int codeword, int token,
            List<int[]> open, List<TOutputStream> sinks) throws IOException {
        // onTagStart runs before the attributes are skipped; a tag without content gets onTagEnd
        // at once, and its sink is never pushed.
        TOutputStream sink = handler.onTagStart(page, codeword);
        if ((token & 0x80) != 0)
            skipAttributes(in);
        if ((token & 0x40) != 0) {
            open.add(new int[] { page, codeword });
            sinks.add(sink);
        } else {
            handler.onTagEnd(page, codeword);
        }
    }

    private void skipAttributes(InputStream in) throws IOException {
        int token;
        // Reads each attribute token's payload so the stream stays aligned, up to the END that
        // closes the list; other tokens have no payload.
        while ((token = read(in)) != WbXmlWriter.END) {
            if (token == WbXmlWriter.STR_I || token == 0x40 || token == 0x41 || token == 0x42)
                readInlineString(in);
            else if (token == WbXmlWriter.STR_T || token == 0x04 || token == 0x02
                    || token == 0x80 || token == 0x81 || token == 0x82)
                readMbUInt32(in);
            else if (token == WbXmlWriter.OPAQUE)
                readBytes(in, readMbUInt32(in));
            else if (token == WbXmlWriter.SWITCH_PAGE)
                read(in);
        }
    }

    private String tableString(int offset) throws IOException {
        // The string runs from the offset to the next zero byte or to the end of the table.
        if (offset < 0 || offset >= strings.length)
            throw new IOException("string table offset " + offset);
        int end = offset;
        while (end < strings.length && strings[end] != 0)
            end++;
        return new String(strings, offset, end - offset, "UTF-8");
    }

    private static String readInlineString(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        // Stops at the zero terminator; a stream that ends first throws EOFException from read.
        while ((b = read(in)) != 0)
            buf.write(b);
        return buf.toString("UTF-8");
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int done = 0;
        // Loops because read may return fewer bytes than were asked for.
        while (done < length) {
            int n = in.read(data, done, length - done);
            if (n < 0)
                throw new EOFException();
            done += n;
        }
        return data;
    }

    /**
     * Seven bits per byte, most significant first, with the high bit set on every byte but the
     * last; for example 0x81 0x20 gives (1 << 7) | 0x20 = 160.
     */
    static int readMbUInt32(InputStream in) throws IOException {
        int value = 0;
        int b;
        do {
            b = read(in);
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Turns the end of the stream into EOFException, so truncated input fails instead of yielding
     * -1.
     */
    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }
}
