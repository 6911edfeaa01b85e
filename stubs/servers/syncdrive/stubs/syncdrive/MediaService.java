// A stand-in for the app's media service (/media/): the playable form of a stored file, kept in the storage of
// SyncDriveServer.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The media service below /media/, which the client configuration names as mediaUrl: {@code GET
 * alternate/{contentToken}/{recipe}?NWB={access token}} (the recipe may be empty) answers the content of the
 * token's user's file with that content token, as the file is its own playable form (nothing is transcoded here).
 */
final class MediaService implements SyncDriveServer.Service {

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        String[] p = path.split("/");
        if (p.length < 2 || p.length > 3 || !"alternate".equals(p[0]) || !"GET".equals(ex.getRequestMethod())) {
            throw new SyncDriveServer.Failure(404, 4040, "no media operation " + path);
        }
        SyncDriveServer.Session s = server.sessions.get(SyncDriveServer.one(query, "NWB"));
        if (s == null || s.refresh || s.expires < System.currentTimeMillis()) {
            throw new SyncDriveServer.Failure(401, 4012, "not signed in or token expired");
        }
        String token = SyncDriveServer.decode(p[1]);
        for (SyncDriveServer.Repo r : server.repos.getOrDefault(s.lcid, Collections.emptyMap()).values()) {
            for (SyncDriveServer.Node n : r.nodes.values()) {
                if (!n.folder && token.equals(n.contentToken)) {
                    SyncDriveServer.send(ex, 200, n.mimeType == null ? "application/octet-stream" : n.mimeType, n.data);
                    return;
                }
            }
        }
        throw new SyncDriveServer.Failure(404, 4044, "no content " + token);
    }
}
