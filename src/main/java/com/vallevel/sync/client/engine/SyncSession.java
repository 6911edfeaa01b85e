/*
 * Runs one SyncML 1.2 exchange of one database as two HTTP POSTs of WBXML. The first message
 * carries the alert (two-way, slow or refresh from the server), the anchors and the device's
 * changes. These changes come from comparing the connector's ids and hash codes with the map that
 * the previous session saved in SharedPreferences, and the server's statuses then decide which
 * changes count. The second message returns statuses for the server's add, replace and delete
 * commands, which are applied through the connector, plus a map from server ids to the local ids
 * they got. The map of known ids and hashes, with the new anchor, is rewritten only when both
 * posts succeed.
 */
package com.vallevel.sync.client.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.BHttpClient;
import com.vallevel.httpclient.IHttpResponse;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.engine.parser.BSyncMLCommonReader;
import com.vallevel.sync.client.engine.parser.IWbXmlEvent;
import com.vallevel.sync.client.engine.parser.SYNCMLENUM;
import com.vallevel.sync.client.engine.parser.TOutputStream;
import com.vallevel.sync.client.engine.parser.WbXmlWriter;
import com.vallevel.tools.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One SyncML session of one database with the server, in WBXML over HTTP POST: the client's
 * alert and changes (a two-way sync) or an alert alone (a restore, refresh from the server), the
 * server's statuses and changes, then the client's statuses and the map of the ids it gave the
 * server's new items. The items a database holds since the last session and their hash codes are
 * kept, so that the next session sends only what changed.
 */
public class SyncSession {

    /** Tag ids (SYNCMLENUM.TagTable) of the SyncML page. */
    static final int ADD = 4, ALERT = 5, CMD = 9, CMD_ID = 10, CMD_REF = 11, DATA = 14, DELETE = 15, FINAL = 17,
            ITEM = 19, LOC_URI = 22, MAP = 23, MAP_ITEM = 24, META = 25, MSG_ID = 26, MSG_REF = 27, REPLACE = 31,
            SESSION_ID = 36, SOURCE = 38, SOURCE_REF = 39, STATUS = 40, SYNC = 41, SYNC_BODY = 42, SYNC_HDR = 43,
            SYNC_ML = 44, TARGET = 45, TARGET_REF = 46, VER_DTD = 48, VER_PROTO = 49, NUMBER_OF_CHANGES = 50;
    /** Tag ids of the MetInf page. */
    static final int ANCHOR = 260, LAST = 265, NEXT = 270, TYPE = 274;

    /**
     * Sent as both the Content-Type and the Accept header of each post.
     */
    public static final String CONTENT_TYPE = "application/vnd.syncml+wbxml";
    static final int WBXML_VERSION = 3;
    static final int PUBLIC_ID = 0x1201;
    /** Alert codes: two-way, slow and refresh from the server. */
    public static final int ALERT_TWO_WAY = 200, ALERT_SLOW = 201, ALERT_REFRESH_FROM_SERVER = 205;

    /** Engine codes of the results (SyncTools.getSyncRetCode reads them). */
    public static final int OK = 0, CANCELLED = 8197, COMMUNICATION = 8196, BAD_AUTHENTICATION = 8209,
            SERVER_FAILURE = 8213, INVALID_URL = 8205, COMMAND_FAILED = 8200;

    private static final String TAG = "SYNC - SyncSession - ";

    /** Where a session stands; the launcher turns it into sync states. */
    public interface Listener {
        /** Engine state (SyncTools.getSyncState). */
        void onState(int state);

        boolean isCancelled();
    }

    /** What a session did. */
    public static class Result {
        /**
         * Stays OK unless a failure, a cancel or a rejected change sets it; a rejected change
         * doesn't stop the session.
         */
        public int status = OK;
        /** Items the server added, replaced or deleted on the device. */
        public int clientAdded, clientReplaced, clientDeleted;
        /** Items the device sent to the server. */
        public int serverAdded, serverReplaced, serverDeleted;
        /** Items of the database that the server holds after the session. */
        public int total;
        /** The items that went to or came from the server (local id -> vCard), and the local ids deleted on either side. */
        public final Map<String, byte[]> items = new LinkedHashMap<String, byte[]>();
        /**
         * Local ids deleted on either side, filled from the server's statuses and from the
         * server's deletes.
         */
        public final List<String> deleted = new ArrayList<String>();
    }

    /** An element of a received message. */
    static final class Element {
        /**
         * Tag id as SYNCMLENUM.TagTable gives it, or 0 for the root that read() makes.
         */
        final int tag;
        /**
         * The element's text chunks, joined; data holds opaque bytes such as item data.
         */
        String text;
        byte[] data;
        final List<Element> children = new ArrayList<Element>();

        Element(int tag) {
            this.tag = tag;
        }

        /**
         * Follows the first child with each tag in turn: child(SYNC_BODY, SYNC) is the Sync of the
         * body. Returns null when a step has no match.
         */
        Element child(int... path) {
            Element e = this;
            for (int t : path) {
                Element found = null;
                for (Element c : e.children) {
                    if (c.tag == t) {
                        found = c;
                        break;
                    }
                }
                if (found == null)
                    return null;
                e = found;
            }
            return e;
        }

        String text(int... path) {
            Element e = child(path);
            return e == null ? null : e.text;
        }

        /**
         * Searches direct children only.
         */
        List<Element> all(int tag) {
            List<Element> list = new ArrayList<Element>();
            for (Element c : children) {
                if (c.tag == tag)
                    list.add(c);
            }
            return list;
        }
    }

    /** A change the device sends. */
    private static final class Change {
        final int cmd;
        final TSyncId id;
        final TSyncItem item;
        /**
         * Set when the change is written in package 1; the server's Status refers to it by CmdRef.
         */
        int cmdId;

        Change(int cmd, TSyncId id, TSyncItem item) {
            this.cmd = cmd;
            this.id = id;
            this.item = item;
        }
    }

    private final Context context;
    private final String url;
    private final Map<String, String> headers;
    private final String deviceId;
    /**
     * Milliseconds modulo 100000, so a value from 0 to 99999, shared by both messages of this
     * session.
     */
    private final String sessionId = String.valueOf(System.currentTimeMillis() % 100000);
    /**
     * Incremented by startMessage, so the first message is 1 and the second 2.
     */
    private int msgId;

    public SyncSession(Context context, String url, Map<String, String> headers, String deviceId) {
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.deviceId = deviceId;
    }

    private static SharedPreferences state(Context context, int dbId) {
        // One preferences file per database (syncstate_2 for id 2), holding an int hash per local
        // id and the long #anchor.
        return context.getSharedPreferences("syncstate_" + dbId, Context.MODE_PRIVATE);
    }

    /** Local id -> hash code of the items that the server held after the last session. */
    private static Map<String, Integer> known(Context context, int dbId) {
        Map<String, Integer> known = new HashMap<String, Integer>();
        // Only int values are hash codes; the long #anchor is skipped.
        for (Map.Entry<String, ?> e : state(context, dbId).getAll().entrySet()) {
            if (e.getValue() instanceof Integer)
                known.put(e.getKey(), (Integer) e.getValue());
        }
        return known;
    }

    /** The changes on the device since the last session. */
    private static List<Change> changes(IDataConnector connector, Map<String, Integer> known, Set<String> present) {
        List<Change> changes = new ArrayList<Change>();
        connector.createListIds(true, false, 0);
        while (connector.hasNextId()) {
            TSyncId id = connector.nextSyncId(true);
            // An id in state 3 counts as deleted on the device. It is sent as a delete only when
            // the server knew it, and it isn't marked present.
            if (id.getState() == 3) {
                if (known.containsKey(id.getId()))
                    changes.add(new Change(DELETE, id, null));
                continue;
            }
            present.add(id.getId());
            Integer hash = known.get(id.getId());
            // Unknown ids are adds, a hash other than the saved one is a replace, and an equal
            // hash sends nothing.
            if (hash == null)
                changes.add(new Change(ADD, id, null));
            else if (hash != id.getHashcode())
                changes.add(new Change(REPLACE, id, null));
        }
        // Known ids that the connector no longer lists at all are deleted too, unless a delete for
        // them is already queued.
        for (String localId : known.keySet()) {
            if (!present.contains(localId) && !containsId(changes, localId))
                changes.add(new Change(DELETE, new TSyncId(localId, 3, 0L, 0), null));
        }
        return changes;
    }

    private static boolean containsId(List<Change> changes, String localId) {
        for (Change c : changes) {
            if (c.id.getId().equals(localId))
                return true;
        }
        return false;
    }

    /** The number of changes on the device that the next sync of the database would send. */
    public static int countChanges(Context context, int dbId, IDataConnector connector) {
        // Reads the saved state without changing it; the set of present ids is thrown away.
        return changes(connector, known(context, dbId), new HashSet<String>()).size();
    }

    /**
     * Runs a two-way sync of the database, or a restore (refresh from the server) when restore is
     * true; a slow sync sends every item of the device and gets back every item it lacks.
     */
    public Result run(int dbId, IDataConnector connector, boolean restore, boolean slow, Listener listener) {
        Result result = new Result();
        Map<String, Integer> known = known(context, dbId);
        Set<String> present = new HashSet<String>();
        String localName = BConnectorFactory.getDbName(dbId);
        String serverUri = BConnectorFactory.getServerUri(dbId);
        try {
            listener.onState(0);
            // A slow sync compares against an empty map, so every item on the device is an add and
            // nothing is deleted.
            List<Change> changes = changes(connector, slow ? new HashMap<String, Integer>() : known, present);
            // The changes are still listed on a restore because that fills present, which apply()
            // and the final cleanup use.
            if (restore)
                changes.clear();
            SharedPreferences prefs = state(context, dbId);
            // 0 when the database was never synced, which forces a slow alert below.
            long last = prefs.getLong("#anchor", 0);
            long next = System.currentTimeMillis();

            // package 1: alert and the device's changes
            WbXmlWriter w = startMessage();
            w.startTag(ALERT);
            w.writeElement(CMD_ID, "1");
            // A restore gives 205; otherwise a slow request or no anchor gives 201; else 200. The
            // LocURIs name the server database as target and the local database as source.
            w.writeElement(DATA, String.valueOf(restore ? ALERT_REFRESH_FROM_SERVER : slow || last == 0 ? ALERT_SLOW : ALERT_TWO_WAY));
            w.startTag(ITEM);
            locations(w, serverUri, localName);
            w.startTag(META);
            w.startTag(ANCHOR);
            w.writeElement(LAST, String.valueOf(last));
            w.writeElement(NEXT, String.valueOf(next));
            w.endTag(ANCHOR);
            w.endTag(META);
            w.endTag(ITEM);
            w.endTag(ALERT);
            w.startTag(SYNC);
            w.writeElement(CMD_ID, "2");
            locations(w, serverUri, localName);
            w.writeElement(NUMBER_OF_CHANGES, String.valueOf(changes.size()));
            // The Alert has CmdID 1 and the Sync 2, so the changes are numbered from 3.
            int cmdId = 3;
            listener.onState(4);
            for (Change c : changes) {
                // A cancel here returns before anything is posted, so no state is saved.
                if (listener.isCancelled())
                    return cancelled(result);
                c.cmdId = cmdId++;
                w.startTag(c.cmd);
                w.writeElement(CMD_ID, String.valueOf(c.cmdId));
                TSyncItem item = null;
                if (c.cmd != DELETE) {
                    // Reads the item's data and type; a SyncException ends the run with
                    // COMMAND_FAILED.
                    item = connector.getEntry(c.id, 0, false);
                    w.startTag(META);
                    w.writeElement(TYPE, item.EncodingType);
                    w.endTag(META);
                }
                w.startTag(ITEM);
                w.startTag(SOURCE);
                w.writeElement(LOC_URI, c.id.getId());
                w.endTag(SOURCE);
                if (item != null) {
                    w.writeOpaque(DATA, item.Data);
                    // Kept in the result until the server's status comes; a rejected change is
                    // removed again.
                    result.items.put(c.id.getId(), item.Data);
                }
                w.endTag(ITEM);
                w.endTag(c.cmd);
            }
            w.endTag(SYNC);
            Element reply = post(w, result);
            // post() has already set the status.
            if (reply == null)
                return result;

            // the server's statuses of the device's changes
            Map<String, Integer> statuses = new HashMap<String, Integer>();
            for (Element status : reply.child(SYNC_BODY).all(STATUS)) {
                // Statuses are keyed by CmdRef. The statuses of the header (0) and the alert (1)
                // share the map but match no change, since change ids start at 3.
                statuses.put(status.text(CMD_REF), parseInt(status.text(DATA)));
            }
            for (Change c : changes) {
                Integer status = statuses.get(String.valueOf(c.cmdId));
                // A change with no status in the reply counts as failed, with 500.
                int code = status == null ? 500 : status;
                connector.itemStatus(c.id, null, code);
                // A slow sync sends every item as an add; an item the previous session already
                // knew is counted as a replace.
                if (slow && c.cmd == ADD && known.containsKey(c.id.getId()))
                    c = new Change(REPLACE, c.id, null);
                // A 404 on a delete means the server no longer has the item, so it counts as done.
                // A rejected change leaves known as it was, so the next session lists it again.
                if (code >= 300 && !(c.cmd == DELETE && code == 404)) {
                    result.items.remove(c.id.getId());
                    result.status = COMMAND_FAILED;
                    continue;
                }
                if (c.cmd == DELETE) {
                    known.remove(c.id.getId());
                    result.deleted.add(c.id.getId());
                    result.serverDeleted++;
                } else {
                    // Saving the hash that the device listed makes the next session see the item
                    // as unchanged.
                    known.put(c.id.getId(), c.id.getHashcode());
                    if (c.cmd == ADD)
                        result.serverAdded++;
                    else
                        result.serverReplaced++;
                }
            }

            // package 2: the server's changes, applied on the device
            listener.onState(13);
            w = startMessage();
            // Status of the server's header: CmdRef 0 is the SyncHdr, and MsgRef 1 names the
            // server's message 1.
            w.startTag(STATUS);
            w.writeElement(CMD_ID, "1");
            w.writeElement(MSG_REF, "1");
            w.writeElement(CMD_REF, "0");
            w.writeElement(CMD, "SyncHdr");
            w.writeElement(DATA, "200");
            w.endTag(STATUS);
            // Statuses are numbered from 2, and the Map takes the next number.
            cmdId = 2;
            Map<String, String> mapItems = new LinkedHashMap<String, String>();
            Element sync = reply.child(SYNC_BODY, SYNC);
            List<String> touched = new ArrayList<String>();
            if (sync != null) {
                listener.onState(5);
                // The server's commands are applied inside one batch of the connector, which is
                // ended on cancel too.
                connector.batchModeStart(new ArrayList<String>());
                for (Element cmd : sync.children) {
                    // Only Add, Replace and Delete are handled; the other children of Sync are
                    // skipped.
                    if (cmd.tag != ADD && cmd.tag != REPLACE && cmd.tag != DELETE)
                        continue;
                    if (listener.isCancelled()) {
                        // The cancel returns before package 2 is sent or any state is saved; items
                        // already written stay on the device.
                        connector.batchModeEnd();
                        return cancelled(result);
                    }
                    int code = apply(connector, cmd, present, known, mapItems, touched, result);
                    w.startTag(STATUS);
                    w.writeElement(CMD_ID, String.valueOf(cmdId++));
                    w.writeElement(MSG_REF, "1");
                    w.writeElement(CMD_REF, cmd.text(CMD_ID));
                    w.writeElement(CMD, cmd.tag == ADD ? "Add" : cmd.tag == REPLACE ? "Replace" : "Delete");
                    w.writeElement(DATA, String.valueOf(code));
                    w.endTag(STATUS);
                }
                connector.batchModeEnd();
            }
            // Each MapItem gives the server id as Target and the local id the device gave it as
            // Source.
            if (!mapItems.isEmpty()) {
                w.startTag(MAP);
                w.writeElement(CMD_ID, String.valueOf(cmdId));
                locations(w, serverUri, localName);
                for (Map.Entry<String, String> e : mapItems.entrySet()) {
                    w.startTag(MAP_ITEM);
                    w.startTag(TARGET);
                    w.writeElement(LOC_URI, e.getKey());
                    w.endTag(TARGET);
                    w.startTag(SOURCE);
                    w.writeElement(LOC_URI, e.getValue());
                    w.endTag(SOURCE);
                    w.endTag(MAP_ITEM);
                }
                w.endTag(MAP);
            }
            listener.onState(14);
            // The reply to package 2 is checked only for failures. On failure nothing is saved,
            // and the next session starts from the old state.
            if (post(w, result) == null)
                return result;

            // the hash codes of the items written on the device, as the next session will list them
            if (!touched.isEmpty()) {
                connector.createListIds(true, false, 0);
                while (connector.hasNextId()) {
                    TSyncId id = connector.nextSyncId(true);
                    if (touched.contains(id.getId()))
                        known.put(id.getId(), id.getHashcode());
                }
            }
            // Slow syncs and restores send no deletes, so known ids that are missing from the
            // device are dropped here.
            if (slow || restore)
                known.keySet().retainAll(present);
            // The file is cleared and rewritten, so it holds exactly the known ids and the new
            // anchor, which the next alert sends as Last.
            SharedPreferences.Editor editor = prefs.edit().clear();
            for (Map.Entry<String, Integer> e : known.entrySet())
                editor.putInt(e.getKey(), e.getValue());
            editor.putLong("#anchor", next).commit();
            // Size of the known map: the device's items that the server holds after this session.
            result.total = known.size();
        } catch (SyncException e) {
            // A connector failure ends the run before anything is saved.
            Log.e(CoreConfig.TAG, TAG + "item can't be read", e);
            result.status = COMMAND_FAILED;
        }
        return result;
    }

    /** Applies one command of the server; returns its status. */
    private int apply(IDataConnector connector, Element cmd, Set<String> present, Map<String, Integer> known,
            Map<String, String> mapItems, List<String> touched, Result result) {
        // The Target LocURI is the local id the server uses for the item, and the Source its own
        // id. With no target, the item is added.
        Element item = cmd.child(ITEM);
        String localId = item == null ? null : item.text(TARGET, LOC_URI);
        String serverId = item == null ? null : item.text(SOURCE, LOC_URI);
        try {
            if (cmd.tag == DELETE) {
                // A delete of an id the device doesn't have answers 404 and changes nothing.
                if (localId == null || !present.contains(localId))
                    return 404;
                connector.deleteEntry(localId);
                known.remove(localId);
                present.remove(localId);
                result.deleted.add(localId);
                result.clientDeleted++;
                return 200;
            }
            TSyncItem syncItem = new TSyncItem();
            syncItem.ServerId = serverId;
            syncItem.EncodingType = cmd.text(META, TYPE);
            // Data sent as opaque bytes is taken first, and text data as UTF-8 otherwise; when
            // there is neither, the answer is 400.
            syncItem.Data = item.child(DATA) == null ? null : item.child(DATA).data;
            if (syncItem.Data == null && item.text(DATA) != null)
                syncItem.Data = item.text(DATA).getBytes("UTF-8");
            if (syncItem.Data == null)
                return 400;
            // A target present on the device is replaced. Any other Add or Replace adds a new
            // item, which takes the id the connector gives it.
            if (localId != null && present.contains(localId)) {
                TSyncId id = new TSyncId(localId, 2, 0L, 0);
                connector.replaceEntry(id, syncItem);
                result.clientReplaced++;
            } else {
                TSyncId id = connector.addEntry(syncItem);
                localId = id.getId();
                present.add(localId);
                result.clientAdded++;
            }
            // The 0 stands until run() reads the item's real hash back.
            known.put(localId, 0);
            touched.add(localId);
            // Replaced items are mapped too, so every written item goes back in the Map.
            mapItems.put(serverId, localId);
            result.items.put(localId, syncItem.Data);
            // Answers 201 for an Add and 200 for a Replace, whether the device added or replaced
            // the item.
            return cmd.tag == ADD ? 201 : 200;
        } catch (SyncException e) {
            Log.e(CoreConfig.TAG, TAG + "can't apply item " + serverId, e);
            // The item is answered 500, and the batch goes on with the next command.
            return 500;
        } catch (IOException e) {
            // A failure of getBytes on UTF-8 is answered as a bad item.
            return 400;
        }
    }

    private static Result cancelled(Result result) {
        result.status = CANCELLED;
        return result;
    }

    /**
     * The target is the server's side, the source the device's.
     */
    private static void locations(WbXmlWriter w, String target, String source) {
        w.startTag(TARGET);
        w.writeElement(LOC_URI, target);
        w.endTag(TARGET);
        w.startTag(SOURCE);
        w.writeElement(LOC_URI, source);
        w.endTag(SOURCE);
    }

    /**
     * Leaves SyncBody open for the commands and post() closes it, so each message is built as
     * startMessage, then commands, then post.
     */
    private WbXmlWriter startMessage() {
        WbXmlWriter w = new WbXmlWriter(4096);
        w.startDocument(WBXML_VERSION, PUBLIC_ID, true);
        w.startTag(SYNC_ML);
        w.startTag(SYNC_HDR);
        w.writeElement(VER_DTD, "1.2");
        w.writeElement(VER_PROTO, "SyncML/1.2");
        w.writeElement(SESSION_ID, sessionId);
        w.writeElement(MSG_ID, String.valueOf(++msgId));
        w.startTag(TARGET);
        w.writeElement(LOC_URI, url);
        w.endTag(TARGET);
        w.startTag(SOURCE);
        w.writeElement(LOC_URI, deviceId);
        w.endTag(SOURCE);
        w.endTag(SYNC_HDR);
        w.startTag(SYNC_BODY);
        return w;
    }

    /** Ends and posts the message; returns the server's reply, or null with the result's status set. */
    private Element post(WbXmlWriter w, Result result) {
        // Final marks this message as the end of its package.
        w.writeElement(FINAL, "");
        w.endTag(SYNC_BODY);
        w.endTag(SYNC_ML);
        w.endDocument();
        byte[] body = w.toByteArray();
        // A copy for each post, so the caller's headers aren't changed.
        Map<String, String> h = new HashMap<String, String>(headers);
        h.put("Content-Type", CONTENT_TYPE);
        h.put("Accept", CONTENT_TYPE);
        BHttpClient client = new BHttpClient();
        IHttpResponse response = null;
        try {
            response = client.post(url, h, new ByteArrayInputStream(body), body.length, null);
            int http = response.getStatusCode();
            // HTTP 401 or 403 is an authentication failure; any other code but 200 is a server
            // failure.
            if (http == HttpURLConnection.HTTP_UNAUTHORIZED || http == HttpURLConnection.HTTP_FORBIDDEN) {
                result.status = BAD_AUTHENTICATION;
                return null;
            }
            if (http != HttpURLConnection.HTTP_OK) {
                result.status = SERVER_FAILURE;
                return null;
            }
            InputStream in = response.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out, -1, null);
            Element reply = read(out.toByteArray());
            Element hdrStatus = null;
            // The header's status is the one with CmdRef 0. The last such status wins, and a reply
            // without one counts as 200.
            for (Element s : reply.child(SYNC_BODY).all(STATUS)) {
                if ("0".equals(s.text(CMD_REF)))
                    hdrStatus = s;
            }
            int code = hdrStatus == null ? 200 : parseInt(hdrStatus.text(DATA));
            // SyncML codes 401, 403 and 407 are authentication failures; other codes from 300 up
            // are server failures.
            if (code == 401 || code == 403 || code == 407) {
                result.status = BAD_AUTHENTICATION;
                return null;
            }
            if (code >= 300) {
                result.status = SERVER_FAILURE;
                return null;
            }
            return reply;
        } catch (IllegalArgumentException e) {
            result.status = INVALID_URL;
        } catch (IOException e) {
            Log.e(CoreConfig.TAG, TAG + "no answer from " + url, e);
            result.status = COMMUNICATION;
        } finally {
            // The response is released on every path, early returns included.
            if (response != null)
                response.release();
        }
        return null;
    }

    /** Reads a WBXML SyncML message into its elements. */
    static Element read(byte[] data) throws IOException {
        // Tag 0 is only a root holding the top elements; open is the stack of elements not yet
        // ended.
        final Element root = new Element(0);
        final List<Element> open = new ArrayList<Element>();
        open.add(root);
        new BSyncMLCommonReader() { }.parse(data, new IWbXmlEvent() {
            public TOutputStream onTagStart(int page, int token) {
                Element e = new Element(SYNCMLENUM.TagTable.getTagId(page, token));
                // Each new tag becomes a child of the innermost open element and is pushed;
                // onTagEnd pops it.
                open.get(open.size() - 1).children.add(e);
                open.add(e);
                return null;
            }

            public void onTagEnd(int page, int token) {
                open.remove(open.size() - 1);
            }

            public void onData(byte[] bytes) {
                // Opaque data replaces any earlier data of the element.
                open.get(open.size() - 1).data = bytes;
            }

            public boolean onText(String text) {
                Element e = open.get(open.size() - 1);
                // Text may come in several chunks, which are joined here.
                e.text = e.text == null ? text : e.text + text;
                return false;
            }
        });
        Element message = root.child(SYNC_ML);
        // A reply with no SyncML or no SyncBody is an IOException, which post() reports as
        // COMMUNICATION.
        if (message == null || message.child(SYNC_BODY) == null)
            throw new IOException("no SyncML message");
        return message;
    }

    private static int parseInt(String s) {
        try {
            // A null or non-numeric status reads as 500, and both callers treat 500 as a failure.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 500;
        }
    }
}
