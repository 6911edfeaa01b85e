// A stand-in for the contacts sync server (SyncML in WBXML over HTTP POST), kept in memory.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The contacts sync service below /nab/: each signed-in user's contacts (vCards by server id), and
 * for each of the user's devices the map of its local ids to the server ids. A session's first
 * message (an alert: two-way 200, slow 201 or refresh from the server 205, and the device's
 * adds, replaces and deletes) is answered with a status for each command and the server's
 * changes for the device (on a refresh all the user's contacts, on a slow sync those the device
 * didn't send, on a two-way sync those it has never had); its second message (statuses and the map of the ids the device gave) with the header's
 * status. Messages are WBXML SyncML (tag = page * 256 + token - 1, as the app's codec numbers
 * them).
 */
final class NabService implements SyncDriveServer.Service {

    static final int ADD = 4, ALERT = 5, CMD = 9, CMD_ID = 10, CMD_REF = 11, DATA = 14, DELETE = 15, FINAL = 17,
            ITEM = 19, LOC_URI = 22, MAP = 23, MAP_ITEM = 24, META = 25, MSG_ID = 26, MSG_REF = 27, REPLACE = 31,
            SESSION_ID = 36, SOURCE = 38, SOURCE_REF = 39, STATUS = 40, SYNC = 41, SYNC_BODY = 42, SYNC_HDR = 43,
            SYNC_ML = 44, TARGET = 45, TARGET_REF = 46, VER_DTD = 48, VER_PROTO = 49, NUMBER_OF_CHANGES = 50;
    static final int TYPE = 274;
    static final String CONTENT_TYPE = "application/vnd.syncml+wbxml";

    /** lcid -> server id -> vCard */
    final Map<String, Map<String, byte[]>> contacts = new TreeMap<String, Map<String, byte[]>>();
    /** lcid + " " + device -> local id -> server id */
    private final Map<String, Map<String, String>> maps = new TreeMap<String, Map<String, String>>();
    private int nextId = 1;

    /** The vCards of a user's contacts, as the server holds them. */
    synchronized List<String> vcards(String lcid) {
        List<String> list = new ArrayList<String>();
        for (byte[] v : contacts.getOrDefault(lcid, new TreeMap<String, byte[]>()).values()) {
            list.add(new String(v, StandardCharsets.UTF_8));
        }
        return list;
    }

    /** Keeps a contact for a user under a new server id. */
    synchronized void add(String lcid, String vcard) {
        contacts.computeIfAbsent(lcid, k -> new LinkedHashMap<String, byte[]>()).put("c" + (nextId++), vcard.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new SyncDriveServer.Failure(405, 4050, "SyncML messages are posted");
        }
        String lcid = server.userOf(ex);
        El msg;
        try {
            msg = read(body).child(SYNC_ML);
        } catch (IOException e) {
            throw new SyncDriveServer.Failure(400, 4000, "no WBXML: " + e.getMessage());
        }
        if (msg == null || msg.child(SYNC_HDR) == null || msg.child(SYNC_BODY) == null) {
            throw new SyncDriveServer.Failure(400, 4001, "no SyncML message");
        }
        El hdr = msg.child(SYNC_HDR);
        String device = hdr.text(SOURCE, LOC_URI);
        Map<String, byte[]> mine = contacts.computeIfAbsent(lcid, k -> new LinkedHashMap<String, byte[]>());
        Map<String, String> map = maps.computeIfAbsent(lcid + " " + device, k -> new HashMap<String, String>());

        Writer w = new Writer();
        w.start(SYNC_ML);
        w.start(SYNC_HDR);
        w.element(VER_DTD, "1.2");
        w.element(VER_PROTO, "SyncML/1.2");
        w.element(SESSION_ID, hdr.text(SESSION_ID));
        w.element(MSG_ID, hdr.text(MSG_ID));
        w.start(TARGET);
        w.element(LOC_URI, device);
        w.end();
        w.start(SOURCE);
        w.element(LOC_URI, hdr.text(TARGET, LOC_URI));
        w.end();
        w.end();
        w.start(SYNC_BODY);
        int cmdId = 1;
        status(w, cmdId++, hdr.text(MSG_ID), "0", "SyncHdr", 200, null);
        int alert = 0;
        List<String> sentLocals = new ArrayList<String>();
        for (El c : msg.child(SYNC_BODY).children) {
            if (c.tag == ALERT) {
                alert = Integer.parseInt(c.text(DATA).trim());
                status(w, cmdId++, hdr.text(MSG_ID), c.text(CMD_ID), "Alert", 200, null);
            } else if (c.tag == SYNC) {
                status(w, cmdId++, hdr.text(MSG_ID), c.text(CMD_ID), "Sync", 200, null);
                for (El op : c.children) {
                    if (op.tag != ADD && op.tag != REPLACE && op.tag != DELETE) {
                        continue;
                    }
                    El item = op.child(ITEM);
                    String local = item == null ? null : item.text(SOURCE, LOC_URI);
                    sentLocals.add(local);
                    int code;
                    String name = op.tag == ADD ? "Add" : op.tag == REPLACE ? "Replace" : "Delete";
                    if (local == null) {
                        code = 400;
                    } else if (op.tag == DELETE) {
                        String id = map.remove(local);
                        code = id != null && mine.remove(id) != null ? 200 : 404;
                    } else if (item.child(DATA) == null || item.child(DATA).data == null) {
                        code = 400;
                    } else {
                        String id = map.get(local);
                        if (id == null || !mine.containsKey(id)) {
                            id = "c" + (nextId++);
                            map.put(local, id);
                            code = 201;
                        } else {
                            code = 200;
                        }
                        mine.put(id, item.child(DATA).data);
                    }
                    status(w, cmdId++, hdr.text(MSG_ID), op.text(CMD_ID), name, code, local);
                }
            } else if (c.tag == MAP) {
                status(w, cmdId++, hdr.text(MSG_ID), c.text(CMD_ID), "Map", 200, null);
                for (El mi : c.all(MAP_ITEM)) {
                    String id = mi.text(TARGET, LOC_URI);
                    String local = mi.text(SOURCE, LOC_URI);
                    if (id != null && local != null && mine.containsKey(id)) {
                        map.values().remove(id);
                        map.put(local, id);
                    }
                }
            }
        }
        if (alert != 0) {
            // the server's changes: all its contacts on a refresh, else those the device lacks
            Map<String, String> localOf = new HashMap<String, String>();
            for (Map.Entry<String, String> e : map.entrySet()) {
                localOf.put(e.getValue(), e.getKey());
            }
            List<String> send = new ArrayList<String>();
            for (String id : mine.keySet()) {
                if (alert == 205 || !localOf.containsKey(id) || (alert == 201 && !sentLocals.contains(localOf.get(id)))) {
                    send.add(id);
                }
            }
            w.start(SYNC);
            w.element(CMD_ID, String.valueOf(cmdId++));
            w.start(TARGET);
            w.element(LOC_URI, "contacts");
            w.end();
            w.start(SOURCE);
            w.element(LOC_URI, "./contacts");
            w.end();
            w.element(NUMBER_OF_CHANGES, String.valueOf(send.size()));
            for (String id : send) {
                String local = localOf.get(id);
                w.start(local == null ? ADD : REPLACE);
                w.element(CMD_ID, String.valueOf(cmdId++));
                w.start(META);
                w.element(TYPE, "text/x-vcard");
                w.end();
                w.start(ITEM);
                if (local != null) {
                    w.start(TARGET);
                    w.element(LOC_URI, local);
                    w.end();
                }
                w.start(SOURCE);
                w.element(LOC_URI, id);
                w.end();
                w.opaque(DATA, mine.get(id));
                w.end();
                w.end();
            }
            w.end();
        }
        w.empty(FINAL);
        w.end();
        w.end();
        SyncDriveServer.send(ex, 200, CONTENT_TYPE, w.bytes());
    }

    private static void status(Writer w, int cmdId, String msgRef, String cmdRef, String cmd, int code, String sourceRef) {
        w.start(STATUS);
        w.element(CMD_ID, String.valueOf(cmdId));
        w.element(MSG_REF, msgRef);
        w.element(CMD_REF, cmdRef);
        w.element(CMD, cmd);
        if (sourceRef != null) {
            w.element(SOURCE_REF, sourceRef);
        }
        w.element(DATA, String.valueOf(code));
        w.end();
    }

    // ---------------------------------------------------------------- WBXML

    /** An element of a message: its tag, text, opaque data and children. */
    static final class El {
        final int tag;
        String text;
        byte[] data;
        final List<El> children = new ArrayList<El>();

        El(int tag) {
            this.tag = tag;
        }

        El child(int... path) {
            El e = this;
            for (int t : path) {
                El found = null;
                for (El c : e.children) {
                    if (c.tag == t) {
                        found = c;
                        break;
                    }
                }
                if (found == null) {
                    return null;
                }
                e = found;
            }
            return e;
        }

        String text(int... path) {
            El e = child(path);
            return e == null ? null : e.text;
        }

        List<El> all(int tag) {
            List<El> list = new ArrayList<El>();
            for (El c : children) {
                if (c.tag == tag) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    /** Reads a WBXML document (string table, code pages, inline and table strings, opaque data). */
    static El read(byte[] bytes) throws IOException {
        InputStream in = new ByteArrayInputStream(bytes);
        in.read(); // version
        if (mb(in) == 0) {
            mb(in);
        }
        mb(in); // charset
        byte[] table = new byte[mb(in)];
        if (in.read(table) != table.length && table.length > 0) {
            throw new IOException("short string table");
        }
        El root = new El(0);
        List<El> open = new ArrayList<El>();
        open.add(root);
        int page = 0;
        int t;
        // Only the switch-page, end, inline-string, table-string and opaque tokens are read as
        // such here; WBXML's entity, literal, extension and processing-instruction tokens, and the
        // attribute lists that tag bit 0x80 announces, are not handled and fall through to the tag
        // branch as if they were tags.
        while ((t = in.read()) != -1) {
            El top = open.get(open.size() - 1);
            if (t == 0x00) {
                page = in.read();
            } else if (t == 0x01) {
                if (open.size() == 1) {
                    throw new IOException("END without open tag");
                }
                open.remove(open.size() - 1);
            } else if (t == 0x03) {
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) > 0) {
                    s.write(b);
                }
                // Each string token replaces the element's text, so an element whose content is
                // split over several string tokens keeps only the last one here, whereas WBXML
                // joins them into one text.
                top.text = s.toString("UTF-8");
            } else if (t == 0x83) {
                int off = mb(in);
                int end = off;
                while (end < table.length && table[end] != 0) {
                    end++;
                }
                top.text = new String(table, off, end - off, StandardCharsets.UTF_8);
            } else if (t == 0xC3) {
                byte[] d = new byte[mb(in)];
                if (in.read(d) != d.length && d.length > 0) {
                    throw new IOException("short opaque data");
                }
                top.data = d;
            } else {
                El e = new El(page * 256 + (t & 0x3F) - 1);
                top.children.add(e);
                if ((t & 0x40) != 0) {
                    open.add(e);
                }
            }
        }
        if (open.size() != 1) {
            throw new IOException("document ends inside a tag");
        }
        return root;
    }

    private static int mb(InputStream in) throws IOException {
        int v = 0;
        int b;
        do {
            b = in.read();
            if (b < 0) {
                throw new IOException("truncated");
            }
            v = (v << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return v;
    }

    /** Writes a WBXML document with inline strings. */
    static final class Writer {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private int page;

        private void token(int tag, boolean content) {
            if (tag >> 8 != page) {
                page = tag >> 8;
                body.write(0);
                body.write(page);
            }
            body.write(((tag & 0xFF) + 1) | (content ? 0x40 : 0));
        }

        void start(int tag) {
            token(tag, true);
        }

        void end() {
            body.write(1);
        }

        void empty(int tag) {
            token(tag, false);
        }

        void element(int tag, String text) {
            if (text == null) {
                return;
            }
            token(tag, true);
            body.write(3);
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            body.write(b, 0, b.length);
            body.write(0);
            end();
        }

        void opaque(int tag, byte[] data) {
            token(tag, true);
            body.write(0xC3);
            writeMb(body, data.length);
            body.write(data, 0, data.length);
            end();
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(3); // WBXML 1.3
            writeMb(out, 0x1201);
            writeMb(out, 106); // UTF-8
            out.write(0); // no string table
            byte[] b = body.toByteArray();
            out.write(b, 0, b.length);
            return out.toByteArray();
        }

        private static void writeMb(ByteArrayOutputStream out, int v) {
            byte[] buf = new byte[5];
            int i = buf.length;
            buf[--i] = (byte) (v & 0x7F);
            v >>>= 7;
            while (v != 0) {
                buf[--i] = (byte) (0x80 | (v & 0x7F));
                v >>>= 7;
            }
            out.write(buf, i, buf.length - i);
        }
    }
}
