// A stand-in for the storage service's repository sync feed (full listing and changes since a version), over the
// repositories that SyncDriveServer keeps.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * GET user/{lcid}/repository/{name}/fullsync: every folder and file of the repository as store commands; GET
 * .../changes?versionUid=...: the store and delete commands that lead from that version to the present one (205
 * when the version is unknown, so the client asks for a full sync). Each answer carries the present version in the
 * x-vault-repository-etag header; a version is the state of the repository it was given for.
 */
final class VaultSync implements SyncDriveServer.Service {

    /** version -> path -> what the node was (folder, or file version and checksum) at that version */
    private final Map<String, Map<String, String>> versions = new TreeMap<String, Map<String, String>>();

    /** path is "{lcid}/{name}/fullsync" or "{lcid}/{name}/changes", with the repository's name decoded. */
    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        String[] p = {path.substring(0, path.indexOf('/')), path.substring(path.indexOf('/') + 1, path.lastIndexOf('/')),
                path.substring(path.lastIndexOf('/') + 1)};
        SyncDriveServer.Repo r = server.repos.get(p[0]).get(p[1]);
        Map<String, String> now = new TreeMap<String, String>();
        for (SyncDriveServer.Node n : r.nodes.values()) {
            now.put(n.path, n.folder ? "folder" : n.version + ":" + n.checksum);
        }
        String etag = SyncDriveServer.sha256((r.name + now).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        versions.put(etag, now);
        Map<String, String> before;
        if ("fullsync".equals(p[2])) {
            before = new TreeMap<String, String>();
        } else {
            before = versions.get(SyncDriveServer.one(query, "versionUid"));
            if (before == null) {
                ex.getResponseHeaders().set("x-vault-repository-etag", etag);
                SyncDriveServer.send(ex, 205, null, null);
                return;
            }
        }
        StringBuilder sb = new StringBuilder("<commands xmlns=\"" + SyncDriveServer.DV_NS + "\">");
        for (String gone : before.keySet()) {
            if (!now.containsKey(gone)) {
                sb.append("<delete><path>").append(SyncDriveServer.esc(gone)).append("</path></delete>");
            }
        }
        for (SyncDriveServer.Node n : r.nodes.values()) {
            if (now.get(n.path).equals(before.get(n.path))) {
                continue;
            }
            String tag = n.folder ? "storeFolder" : "storeFile";
            sb.append('<').append(tag).append("><uri>").append(SyncDriveServer.esc(n.path)).append("</uri>");
            if (!n.folder) {
                sb.append("<size>").append(n.data.length).append("</size><checksum>").append(n.checksum)
                        .append("</checksum><contentToken>").append(SyncDriveServer.esc(n.contentToken))
                        .append("</contentToken><version>").append(n.version).append("</version>");
            }
            sb.append("<versionCreated>").append(SyncDriveServer.iso(n.modified)).append("</versionCreated>");
            if (n.mimeType != null) {
                sb.append("<systemAttribute name=\"Mime-Type\">").append(SyncDriveServer.esc(n.mimeType)).append("</systemAttribute>");
            }
            for (Map.Entry<String, String> a : n.attributes.entrySet()) {
                sb.append("<clientAttribute name=\"").append(SyncDriveServer.esc(a.getKey())).append("\">")
                        .append(SyncDriveServer.esc(a.getValue())).append("</clientAttribute>");
            }
            sb.append("</").append(tag).append('>');
        }
        ex.getResponseHeaders().set("x-vault-repository-etag", etag);
        SyncDriveServer.sendXml(ex, 200, sb.append("</commands>").toString());
    }
}
