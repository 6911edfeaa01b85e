/*
 * Turns a contact into a vCard and back. encode walks the field table in a fixed order and writes
 * each value of each field that the IFields allow, with the vCard parameters of its attribute
 * bits. The PIM list's data type picks the value form: base64 for binary, yyyy-MM-dd in UTC for
 * dates, ';'-joined arrays, escaped strings. Non-ASCII text goes quoted-printable, and an X-
 * property is added for each additional module that has a name and a value. decode first clears
 * the item's values of those fields, unfolds the lines, then reads each property between BEGIN and
 * END back through the same tables.
 */
package com.vallevel.sync.client.connector.contact;

import android.util.Base64;

import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Encodes contacts as vCard 2.1 and decodes vCards into contacts. The value types come from the
 * PIM list (string, string array, date, binary); the fields that the server doesn't support
 * (IFields) are left out; the fields of the additional PIM modules travel as their X- properties.
 */
public class BContactObjectEncoder {

    /**
     * Data types of the PIM list that get their own form; every other type is written and read as
     * an escaped string.
     */
    private static final int TYPE_BINARY = 0, TYPE_DATE = 2, TYPE_STRING_ARRAY = 5;

    /** Contact field ids and their vCard properties. */
    private static final int[] FIELDS = { 106, 105, 107, 114, 103, 100, 109, 108, 117, 101, 110 };
    /**
     * PROPERTIES[i] is the property of FIELDS[i]; the two arrays must keep the same length and
     * order, and encode writes the fields in this order.
     */
    private static final String[] PROPERTIES = { "N", "FN", "NICKNAME", "TEL", "EMAIL", "ADR", "ORG", "NOTE", "URL",
            "BDAY", "PHOTO" };

    /** Attribute bits and their vCard parameters. */
    private static final int[] ATTRIBUTES = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512 };
    /**
     * PARAMETERS[i] is the parameter of bit ATTRIBUTES[i]: a value with bits 8 and 512 gets
     * ;HOME;WORK when both are supported, and decode maps the names back to bits.
     */
    private static final String[] PARAMETERS = { "X-ASSISTANT", "CAR", "FAX", "HOME", "CELL", "X-OTHER", "PAGER",
            "PREF", "MSG", "WORK" };

    private final String version;
    private final PIMList pimList;
    private final ListIAdditionalPIM additionalPim;

    /**
     * @param params connector parameters (none read yet)
     * @param compatMode kept for encoders of older servers; vCard 2.1 needs no variant
     */
    public BContactObjectEncoder(String version, PIMList pimList, Map<String, String> params,
            ListIAdditionalPIM additionalPim, boolean compatMode) {
        this.version = version;
        this.pimList = pimList;
        this.additionalPim = additionalPim;
    }

    public String[] getPropertyNames() {
        // A copy, so callers can't change the table that field() searches.
        return PROPERTIES.clone();
    }

    /** True when the field may carry the attribute and vCard has a parameter for it. */
    public boolean isAttributeSupported(int field, int attribute) {
        int[] supported = pimList.getSupportedAttributes(field);
        // A null list from the PIM list, or an attribute with no vCard parameter, means
        // unsupported.
        if (supported == null || parameter(attribute) == null)
            return false;
        for (int attr : supported) {
            if (attr == attribute)
                return true;
        }
        return false;
    }

    private static String parameter(int attribute) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i] == attribute)
                return PARAMETERS[i];
        }
        return null;
    }

    private static boolean sent(IFields fields, int field) {
        int[] supported = fields == null ? null : fields.getSupportedFields();
        // With no IFields, or with one that lists no supported fields, every field is sent;
        // otherwise only the fields it accepts are sent.
        return supported == null || supported.length == 0 || fields.isSupported(field, 0);
    }

    public byte[] encode(PIMItem item, IFields fields) {
        StringBuilder out = new StringBuilder("BEGIN:VCARD\r\nVERSION:").append(version).append("\r\n");
        for (int f = 0; f < FIELDS.length; f++) {
            int field = FIELDS[f];
            if (!sent(fields, field))
                continue;
            for (int i = 0; i < item.countValues(field); i++) {
                StringBuilder line = new StringBuilder(PROPERTIES[f]);
                // FIELDS maps 103 to EMAIL, whose lines get the INTERNET parameter before any
                // attribute parameter.
                if (field == 103)
                    line.append(";INTERNET");
                int attributes = item.getAttributes(field, i);
                for (int a = 0; a < ATTRIBUTES.length; a++) {
                    // Only bits that are set on the value and supported for the field become
                    // parameters, written in table order.
                    if ((attributes & ATTRIBUTES[a]) != 0 && isAttributeSupported(field, ATTRIBUTES[a]))
                        line.append(';').append(PARAMETERS[a]);
                }
                int type = pimList.getFieldDataType(field);
                if (type == TYPE_BINARY) {
                    // Binary data starts on a new line indented by one space, and a CRLF plus a
                    // space is inserted after every 76 base64 characters; unfold() removes these
                    // again.
                    line.append(";ENCODING=BASE64;TYPE=JPEG:\r\n ");
                    line.append(Base64.encodeToString(item.getBinary(field, i), Base64.NO_WRAP)
                            .replaceAll("(.{76})", "$1\r\n ")).append("\r\n");
                } else {
                    String value;
                    // Dates are milliseconds turned into a UTC day, so 0 gives 1970-01-01; arrays
                    // become ';'-joined parts; strings get ';' and '\' escaped.
                    if (type == TYPE_DATE)
                        value = dateFormat().format(new java.util.Date(item.getDate(field, i)));
                    else if (type == TYPE_STRING_ARRAY)
                        value = join(item.getStringArray(field, i));
                    else
                        value = escape(item.getString(field, i));
                    appendValue(line, value);
                }
                out.append(line).append("\r\n");
            }
        }
        if (additionalPim != null) {
            for (IAdditionalPIM module : additionalPim) {
                // The X- property name of a module comes from IFields by the module's type.
                // Modules with no name or no value are skipped, and only their first value is
                // written.
                String name = fields == null ? null : fields.getFieldName(module.getType());
                if (name != null && module.countValues(module.getType()) > 0)
                    appendValue(out.append(name), escape(module.getString(module.getType(), 0))).append("\r\n");
            }
        }
        out.append("END:VCARD\r\n");
        return utf8(out.toString());
    }

    /** Values that aren't plain ASCII on one line are sent quoted-printable, in UTF-8. */
    private static StringBuilder appendValue(StringBuilder line, String value) {
        boolean plain = true;
        // Any control character, line break or non-ASCII character makes the whole value
        // quoted-printable.
        for (int i = 0; i < value.length() && plain; i++) {
            char c = value.charAt(i);
            plain = c >= 0x20 && c < 0x7F;
        }
        if (plain)
            return line.append(':').append(value);
        line.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        int lineStart = line.length();
        for (byte b : utf8(value)) {
            int c = b & 0xFF;
            // Printable ASCII bytes other than '=' stay as they are; every other byte, space
            // included, becomes =XX, so é (UTF-8 C3 A9) becomes =C3=A9.
            String chunk = (c >= 0x21 && c < 0x7F && c != '=') ? String.valueOf((char) c)
                    : String.format("=%02X", c);
            // A soft break comes before any chunk that would push the encoded part of the current
            // line past 73 characters, so no =XX is split across lines.
            if (line.length() - lineStart + chunk.length() > 73) {
                line.append("=\r\n");
                lineStart = line.length();
            }
            line.append(chunk);
        }
        return line;
    }

    /**
     * Replaces the item's values of the vCard's fields with the vCard's; the modules get their
     * X- properties.
     */
    public void decode(byte[] data, PIMItem item, IFields fields) throws IOException {
        // Values are removed from the last index down, so the indexes still to remove don't shift.
        for (int field : FIELDS) {
            if (!sent(fields, field))
                continue;
            for (int i = item.countValues(field) - 1; i >= 0; i--)
                item.removeValue(field, i);
        }
        if (additionalPim != null) {
            // The modules are pointed at this item first, so the X- values set below land on it.
            for (IAdditionalPIM module : additionalPim)
                module.setPimItem(item);
        }
        boolean inCard = false;
        // The bytes are read as UTF-8; quoted-printable parts are decoded later with their own
        // charset.
        for (String line : unfold(new String(data, "UTF-8"))) {
            int colon = line.indexOf(':');
            if (colon < 0)
                continue;
            String[] params = line.substring(0, colon).toUpperCase(Locale.US).split(";");
            // A group prefix is dropped: ITEM1.TEL gives TEL. With no dot, indexOf returns -1 and
            // the whole name is kept.
            String name = params[0].substring(params[0].indexOf('.') + 1);
            String raw = line.substring(colon + 1);
            if (name.equals("BEGIN") || name.equals("END")) {
                // Properties count only between BEGIN and END; after END, lines are ignored until
                // another BEGIN.
                inCard = name.equals("BEGIN");
                continue;
            }
            if (!inCard)
                continue;
            int attributes = 0;
            String encoding = null;
            String charset = "UTF-8";
            // Parameters other than ENCODING and CHARSET are read as types, bare or after TYPE=,
            // and comma-separated: TYPE=HOME,WORK sets 8|512 = 520, and unknown names add no bit.
            for (int p = 1; p < params.length; p++) {
                String param = params[p];
                if (param.startsWith("ENCODING="))
                    encoding = param.substring(9);
                else if (param.startsWith("CHARSET="))
                    charset = param.substring(8);
                else
                    for (String type : param.substring(param.startsWith("TYPE=") ? 5 : 0).split(","))
                        for (int a = 0; a < PARAMETERS.length; a++)
                            if (PARAMETERS[a].equals(type))
                                attributes |= ATTRIBUTES[a];
            }
            int field = field(name);
            // Properties outside the table go to the module of the extended field that IFields
            // names them by; with no such module, the line is skipped.
            if (field < 0) {
                IAdditionalPIM module = null;
                int extended = fields == null ? -1 : fields.getFieldId(name);
                if (extended >= 0 && additionalPim != null)
                    module = additionalPim.getModule(extended, 0);
                if (module != null)
                    module.setString(extended, 0, 0, unescape(text(raw, encoding, charset)));
                continue;
            }
            int type = pimList.getFieldDataType(field);
            if (type == TYPE_BINARY) {
                // White space left by folding is stripped before base64 decoding.
                byte[] bytes = Base64.decode(raw.replaceAll("\\s", ""), Base64.DEFAULT);
                item.addBinary(field, attributes, bytes, 0, bytes.length);
                continue;
            }
            String value = text(raw, encoding, charset);
            if (type == TYPE_DATE) {
                try {
                    // An unreadable date ends decoding with an IOException; the values added
                    // before it stay on the item.
                    item.addDate(field, attributes, dateFormat().parse(value.trim()).getTime());
                } catch (ParseException e) {
                    throw new IOException("bad date " + value);
                }
            } else if (type == TYPE_STRING_ARRAY) {
                // The array gets the size that the PIM list gives the field, and at least one
                // element.
                item.addStringArray(field, attributes, split(value, Math.max(1, pimList.stringArraySize(field))));
            } else {
                item.addString(field, attributes, unescape(value));
            }
        }
    }

    private static int field(String property) {
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (PROPERTIES[i].equals(property))
                return FIELDS[i];
        }
        return -1;
    }

    private static String text(String raw, String encoding, String charset) throws IOException {
        if (!"QUOTED-PRINTABLE".equals(encoding))
            return raw;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // An '=' needs two following characters to be read as a hex byte; a trailing '=' or
            // '=X' is copied as it is. Other characters are written as their low byte.
            if (c == '=' && i + 2 < raw.length()) {
                bytes.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        // The collected bytes are decoded with the property's CHARSET, or with UTF-8 when it had
        // none.
        return bytes.toString(charset);
    }

    /** Joins folded lines: quoted-printable soft breaks and lines starting with white space. */
    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<String>();
        StringBuilder current = null;
        boolean softBreak = false;
        for (String line : text.split("\r\n|\n")) {
            // A line starting with a space or a tab continues the previous one, minus that first
            // character. After a soft break, the next line is appended whole.
            if (current != null && (softBreak || line.startsWith(" ") || line.startsWith("\t"))) {
                current.append(softBreak ? line : line.substring(1));
            } else {
                if (current != null)
                    lines.add(current.toString());
                current = new StringBuilder(line);
            }
            // A soft break is a trailing '=' on a logical line that mentions QUOTED-PRINTABLE; the
            // '=' is dropped before the next line joins.
            softBreak = current.indexOf("QUOTED-PRINTABLE") >= 0 && line.endsWith("=");
            if (softBreak)
                current.setLength(current.length() - 1);
        }
        if (current != null)
            lines.add(current.toString());
        return lines;
    }

    private static String escape(String value) {
        // Backslashes are doubled before ';' is escaped, so the backslashes added for ';' stay
        // single: a;b gives a\;b.
        return value.replace("\\", "\\\\").replace(";", "\\;");
    }

    private static String unescape(String value) {
        return value.replace("\\;", ";").replace("\\\\", "\\");
    }

    private static String join(String[] values) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                out.append(';');
            // A null part leaves an empty slot, so {Doe, John, null} gives Doe;John; and
            // split(value, 3) gives back Doe, John and null.
            if (values[i] != null)
                out.append(escape(values[i]));
        }
        return out.toString();
    }

    /** Splits on the unescaped ';' into size elements (the rest joins the last one). */
    private static String[] split(String value, int size) {
        String[] parts = new String[size];
        StringBuilder part = new StringBuilder();
        int n = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash takes the next character literally, so an escaped ';' stays inside its
            // part.
            if (c == '\\' && i + 1 < value.length()) {
                part.append(value.charAt(++i));
            } else if (c == ';' && n < size - 1) {
                parts[n++] = part.length() == 0 ? null : part.toString();
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part holds the rest. Empty parts become null, and slots past the parts that
        // were read stay null.
        parts[n] = part.length() == 0 ? null : part.toString();
        return parts;
    }

    private static SimpleDateFormat dateFormat() {
        // A new formatter is made for each call, so encode and decode share no formatter state.
        // Dates are whole days in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
