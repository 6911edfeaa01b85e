// A stand-in for the app's message store service (backed-up text messages and call logs), kept in memory.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * /mm/ keeps each user's messages (sms, mms, call), as the message store client writes and reads them
 * (media type application/vnd.bridato.mm-1.0+xml): POST messages/import (one importResult per message, in
 * order), GET messages (filtered by type, since and until, sorted by date, paged by a "next" link), DELETE
 * messages?id=..., GET messages/counts.
 */
public class MessageService implements SyncDriveServer.Service {

    static final String MM_NS = "http://mm.bridato.com/ns/1.0";
    static final String MM_TYPE = "application/vnd.bridato.mm-1.0+xml";

    /** lcid -> server id -> the message's elements (name -> values, in order) */
    final Map<String, Map<String, Map<String, List<String>>>> messages =
            new TreeMap<String, Map<String, Map<String, List<String>>>>();
    private int lastId;

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        String lcid = server.userOf(ex);
        Map<String, Map<String, List<String>>> mine = messages.computeIfAbsent(lcid,
                k -> new LinkedHashMap<String, Map<String, List<String>>>());
        String method = ex.getRequestMethod();
        if ("POST".equals(method) && "messages/import".equals(path)) {
            StringBuilder sb = new StringBuilder("<importResults xmlns=\"" + MM_NS + "\">");
            for (org.w3c.dom.Node c = SyncDriveServer.parse(body).getFirstChild(); c != null; c = c.getNextSibling()) {
                if (!(c instanceof Element) || !"message".equals(c.getLocalName())) {
                    continue;
                }
                Map<String, List<String>> message = elements((Element) c);
                String correlation = first(message, "correlationId");
                sb.append("<importResult><correlationId>").append(SyncDriveServer.esc(correlation)).append("</correlationId>");
                if (first(message, "type") == null) {
                    sb.append("<status>400</status><error><code>2950</code><message>message without a type</message></error>");
                } else {
                    String id = "msg-" + (++lastId);
                    message.put("id", new ArrayList<String>(List.of(id)));
                    mine.put(id, message);
                    sb.append("<status>201</status><id>").append(id).append("</id>");
                }
                sb.append("</importResult>");
            }
            send(ex, 200, sb.append("</importResults>").toString());
        } else if ("GET".equals(method) && "messages/counts".equals(path)) {
            int sms = 0, mms = 0, call = 0;
            for (Map<String, List<String>> m : mine.values()) {
                String type = first(m, "type");
                sms += "sms".equalsIgnoreCase(type) ? 1 : 0;
                mms += "mms".equalsIgnoreCase(type) ? 1 : 0;
                call += "call".equalsIgnoreCase(type) ? 1 : 0;
            }
            send(ex, 200, "<messagesCounts xmlns=\"" + MM_NS + "\"><sms>" + sms + "</sms><mms>" + mms + "</mms><call>"
                    + call + "</call><total>" + mine.size() + "</total></messagesCounts>");
        } else if ("GET".equals(method) && "messages".equals(path)) {
            list(server, ex, mine, query);
        } else if ("DELETE".equals(method) && "messages".equals(path)) {
            List<String> ids = query.get("id");
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                mine.remove(id);
            }
            SyncDriveServer.send(ex, 204, null, null);
        } else {
            throw new SyncDriveServer.Failure(404, 4040, "no message operation " + method + " " + path);
        }
    }

    /** The messages of the query's types between since and until, by date ("date" of sent or received), a page of limit. */
    private void list(SyncDriveServer server, HttpExchange ex, Map<String, Map<String, List<String>>> mine,
            Map<String, List<String>> query) throws IOException {
        List<String> types = query.get("type");
        String since = SyncDriveServer.one(query, "since");
        String until = SyncDriveServer.one(query, "until");
        List<Map<String, List<String>>> hits = new ArrayList<Map<String, List<String>>>();
        for (Map<String, List<String>> m : mine.values()) {
            String date = date(m);
            if ((types == null || types.stream().anyMatch(t -> t.equalsIgnoreCase(first(m, "type"))))
                    && (since == null || date.compareTo(since) >= 0) && (until == null || date.compareTo(until) < 0)) {
                hits.add(m);
            }
        }
        hits.sort((a, b) -> date(a).compareTo(date(b)));
        if ("desc".equals(SyncDriveServer.one(query, "order"))) {
            java.util.Collections.reverse(hits);
        }
        int start = SyncDriveServer.number(SyncDriveServer.one(query, "start"), 0);
        int limit = SyncDriveServer.number(SyncDriveServer.one(query, "limit"), 50);
        StringBuilder sb = new StringBuilder("<messages xmlns=\"" + MM_NS + "\">");
        for (int i = start; i < hits.size() && i < start + limit; i++) {
            sb.append("<message>");
            for (Map.Entry<String, List<String>> e : hits.get(i).entrySet()) {
                for (String v : e.getValue()) {
                    sb.append('<').append(e.getKey()).append('>').append(SyncDriveServer.esc(v)).append("</").append(e.getKey()).append('>');
                }
            }
            sb.append("</message>");
        }
        if (start + limit < hits.size()) {
            String raw = ex.getRequestURI().getRawQuery().replaceAll("(^|&)start=[^&]*", "");
            sb.append("<link><rel>next</rel><href>").append(SyncDriveServer.esc(server.getAddress() + "/mm/messages?"
                    + raw + "&start=" + (start + limit))).append("</href></link>");
        }
        send(ex, 200, sb.append("</messages>").toString());
    }

    /** The message's direct child elements with text (nested ones, such as attachments, by their text). */
    private static Map<String, List<String>> elements(Element e) {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                map.computeIfAbsent(c.getLocalName(), k -> new ArrayList<String>()).add(c.getTextContent().trim());
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> m, String name) {
        List<String> values = m.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String date(Map<String, List<String>> m) {
        String sent = first(m, "sent");
        return sent != null ? sent : first(m, "received") != null ? first(m, "received") : "";
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        SyncDriveServer.send(ex, status, MM_TYPE,
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
