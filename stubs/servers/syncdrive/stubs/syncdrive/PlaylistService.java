// A stand-in for the albums and playlists of the app's extended storage service (/dvext/user/{lcid}/playlist...),
// kept in memory beside the repositories of SyncDriveServer.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Albums and playlists ("playlist definitions": a name, a type such as "image" or "music", and the files as
 * "repository:/path") below /dvext/, with paths as this service gets them ("user/{lcid}/playlists",
 * "user/{lcid}/playlist[/{uid}[/list]]"): listed by type and page, created, extended, renamed, listed with their
 * files' details from the repositories, and deleted.
 */
class PlaylistService implements SyncDriveServer.Service {

    static final String NS = "http://playlist.dv.bridato.com/ns/1.0";

    static final class Playlist {
        final String uid;
        String name;
        String type;
        final long created = System.currentTimeMillis();
        final List<String> paths = new ArrayList<String>();
        final Map<String, String> attributes = new LinkedHashMap<String, String>();

        Playlist(String uid) {
            this.uid = uid;
        }
    }

    /** lcid -> uid -> playlist */
    private final Map<String, Map<String, Playlist>> playlists = new TreeMap<String, Map<String, Playlist>>();
    private int next = 1;

    /** Whether a path below /dvext/ is one of this service's. */
    static boolean serves(String path) {
        String[] p = path.split("/");
        return p.length >= 3 && "user".equals(p[0]) && ("playlists".equals(p[2]) || "playlist".equals(p[2]));
    }

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        String[] p = path.split("/");
        if (!serves(path)) {
            throw new SyncDriveServer.Failure(404, 4040, "no playlist operation " + path);
        }
        String lcid = SyncDriveServer.decode(p[1]);
        if (!server.userOf(ex).equals(lcid)) {
            throw new SyncDriveServer.Failure(403, 4030, "playlists of another user");
        }
        Map<String, Playlist> mine = playlists.computeIfAbsent(lcid, k -> new LinkedHashMap<String, Playlist>());
        String method = ex.getRequestMethod();
        Playlist list = p.length > 3 ? mine.get(SyncDriveServer.decode(p[3])) : null;
        if (p.length > 3 && list == null) {
            throw new SyncDriveServer.Failure(404, 4045, "no playlist " + SyncDriveServer.decode(p[3]));
        }
        if ("playlists".equals(p[2]) && p.length == 3 && "GET".equals(method)) {
            definitions(ex, mine, query);
        } else if ("playlist".equals(p[2]) && p.length == 3 && "POST".equals(method)) {
            Playlist created = new Playlist("pl" + next++);
            update(created, SyncDriveServer.parse(body));
            if (created.name == null || created.name.isEmpty()) {
                throw new SyncDriveServer.Failure(400, 4011, "a playlist needs a name");
            }
            mine.put(created.uid, created);
            SyncDriveServer.send(ex, 201, SyncDriveServer.DV_TYPE, xml(definition(created, true)));
        } else if (p.length == 4 && "POST".equals(method)) {
            update(list, SyncDriveServer.parse(body));
            SyncDriveServer.send(ex, 200, SyncDriveServer.DV_TYPE, xml(definition(list, true)));
        } else if (p.length == 4 && "GET".equals(method)) {
            SyncDriveServer.send(ex, 200, SyncDriveServer.DV_TYPE, xml(definition(list, true)));
        } else if (p.length == 4 && "DELETE".equals(method)) {
            mine.remove(list.uid);
            SyncDriveServer.send(ex, 204, null, null);
        } else if (p.length == 5 && "list".equals(p[4]) && "GET".equals(method)) {
            elements(server, ex, lcid, list, query);
        } else {
            throw new SyncDriveServer.Failure(405, 4050, method + " " + path);
        }
    }

    /** Name and type when sent, the repository paths added (each once), client attributes kept. */
    private static void update(Playlist list, Element e) {
        String name = SyncDriveServer.text(e, "name");
        String type = SyncDriveServer.text(e, "type");
        if (name != null && !name.isEmpty()) {
            list.name = name;
        }
        if (type != null && !type.isEmpty()) {
            list.type = type;
        }
        NodeList paths = e.getElementsByTagNameNS("*", "repositoryPath");
        for (int i = 0; i < paths.getLength(); i++) {
            String path = paths.item(i).getTextContent().trim();
            if (!path.isEmpty() && !list.paths.contains(path)) {
                list.paths.add(path);
            }
        }
        SyncDriveServer.attributes(e, "clientAttribute", list.attributes);
    }

    /** The user's playlists of the type asked for (all without one), the page that start (1-based) and count ask for. */
    private void definitions(HttpExchange ex, Map<String, Playlist> mine, Map<String, List<String>> query) throws IOException {
        String type = SyncDriveServer.one(query, "type");
        List<Playlist> hits = new ArrayList<Playlist>();
        for (Playlist list : mine.values()) {
            if (type == null || type.isEmpty() || type.equalsIgnoreCase(list.type)) {
                hits.add(list);
            }
        }
        int start = Math.max(0, SyncDriveServer.number(SyncDriveServer.one(query, "start"), 1) - 1);
        int count = SyncDriveServer.number(SyncDriveServer.one(query, "count"), 0);
        StringBuilder sb = new StringBuilder("<playlistDefinitions xmlns=\"" + NS + "\" totalCount=\"" + hits.size() + "\">");
        for (int i = start; i < hits.size() && (count <= 0 || i < start + count); i++) {
            sb.append(definition(hits.get(i), false));
        }
        SyncDriveServer.send(ex, 200, SyncDriveServer.DV_TYPE, xml(sb.append("</playlistDefinitions>").toString()));
    }

    private static String definition(Playlist list, boolean namespace) {
        StringBuilder sb = new StringBuilder("<playlistDefinition").append(namespace ? " xmlns=\"" + NS + "\"" : "")
                .append("><uid>").append(SyncDriveServer.esc(list.uid)).append("</uid><name>")
                .append(SyncDriveServer.esc(list.name)).append("</name><type>").append(SyncDriveServer.esc(list.type))
                .append("</type>");
        for (String path : list.paths) {
            sb.append("<repositoryPath>").append(SyncDriveServer.esc(path)).append("</repositoryPath>");
        }
        sb.append("<creationDate>").append(SyncDriveServer.iso(list.created)).append("</creationDate><validPathCount>")
                .append(list.paths.size()).append("</validPathCount>");
        for (Map.Entry<String, String> a : list.attributes.entrySet()) {
            sb.append("<systemAttribute name=\"").append(SyncDriveServer.esc(a.getKey())).append("\">")
                    .append(SyncDriveServer.esc(a.getValue())).append("</systemAttribute>");
        }
        return sb.append("</playlistDefinition>").toString();
    }

    /** The playlist's files that the repositories still hold, in their order, with their details. */
    private static void elements(SyncDriveServer server, HttpExchange ex, String lcid, Playlist list,
            Map<String, List<String>> query) throws IOException {
        Map<String, SyncDriveServer.Repo> repos = server.repos.getOrDefault(lcid, new TreeMap<String, SyncDriveServer.Repo>());
        List<String> found = new ArrayList<String>();
        List<SyncDriveServer.Node> nodes = new ArrayList<SyncDriveServer.Node>();
        for (String path : list.paths) {
            int colon = path.indexOf(":/");
            SyncDriveServer.Repo r = colon > 0 ? repos.get(path.substring(0, colon)) : null;
            SyncDriveServer.Node n = r == null ? null : r.nodes.get(SyncDriveServer.normalize(path.substring(colon + 1)));
            if (n != null && !n.folder) {
                found.add(path);
                nodes.add(n);
            }
        }
        int start = Math.max(0, SyncDriveServer.number(SyncDriveServer.one(query, "start"), 1) - 1);
        int count = SyncDriveServer.number(SyncDriveServer.one(query, "count"), 0);
        StringBuilder sb = new StringBuilder("<playlist xmlns=\"" + NS + "\" totalCount=\"" + found.size() + "\">");
        for (int i = start; i < found.size() && (count <= 0 || i < start + count); i++) {
            SyncDriveServer.Node n = nodes.get(i);
            int dot = n.name().lastIndexOf('.');
            sb.append("<playlistElement><filename>").append(SyncDriveServer.esc(n.name())).append("</filename><mimeType>")
                    .append(SyncDriveServer.esc(n.mimeType)).append("</mimeType><size>").append(n.data.length)
                    .append("</size><extension>").append(SyncDriveServer.esc(dot > 0 ? n.name().substring(dot + 1) : ""))
                    .append("</extension><contentToken>").append(SyncDriveServer.esc(n.contentToken))
                    .append("</contentToken><order>").append(i + 1).append("</order><repositoryPath>")
                    .append(SyncDriveServer.esc(found.get(i))).append("</repositoryPath></playlistElement>");
        }
        SyncDriveServer.send(ex, 200, SyncDriveServer.DV_TYPE, xml(sb.append("</playlist>").toString()));
    }

    private static byte[] xml(String xml) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
