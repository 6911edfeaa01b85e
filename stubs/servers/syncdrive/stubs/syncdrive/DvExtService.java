// A stand-in for the app's extended storage service (/dvext/): folder listings by repository path, kept in memory
// in the storage of SyncDriveServer.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The extended storage service below /dvext/user/{lcid}/: each resource ("folder", ...) is answered by a method of
 * its own from the repositories that /dv/ keeps; albums and playlists go to {@link PlaylistService}.
 */
class DvExtService implements SyncDriveServer.Service {

    /** albums and playlists, a service of their own */
    private final PlaylistService playlists = new PlaylistService();

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        if (PlaylistService.serves(path)) {
            playlists.handle(server, ex, path, query, body);
            return;
        }
        String[] p = path.split("/", 3);
        if (p.length < 3 || !"user".equals(p[0])) {
            throw new SyncDriveServer.Failure(404, 4040, "no extended storage operation " + path);
        }
        String lcid = SyncDriveServer.decode(p[1]);
        if (!server.userOf(ex).equals(lcid)) {
            throw new SyncDriveServer.Failure(403, 4030, "storage of another user");
        }
        Map<String, SyncDriveServer.Repo> mine = server.repos.computeIfAbsent(lcid, k -> new TreeMap<String, SyncDriveServer.Repo>());
        String method = ex.getRequestMethod();
        if ("folder".equals(p[2]) && "GET".equals(method)) {
            folder(server, ex, lcid, mine, query);
        } else {
            throw new SyncDriveServer.Failure(404, 4040, "no extended storage operation " + method + " " + p[2]);
        }
    }

    /**
     * The folder that the repositoryPath parameter ("repository:/path", its colon sent encoded once more) names,
     * listed as /dv/ lists it, paged by start and count.
     */
    private void folder(SyncDriveServer server, HttpExchange ex, String lcid, Map<String, SyncDriveServer.Repo> mine,
            Map<String, List<String>> query) throws IOException, SyncDriveServer.Failure {
        String value = SyncDriveServer.one(query, "repositoryPath");
        if (value == null) {
            throw new SyncDriveServer.Failure(400, 4010, "no repositoryPath");
        }
        value = SyncDriveServer.decode(value);
        int colon = value.indexOf(':');
        SyncDriveServer.Repo r = mine.get(colon < 0 ? value : value.substring(0, colon));
        if (r == null) {
            throw new SyncDriveServer.Failure(404, 4043, "no repository " + value);
        }
        Map<String, List<String>> listing = new TreeMap<String, List<String>>(query);
        List<String> folder = new ArrayList<String>();
        folder.add(colon < 0 ? "/" : value.substring(colon + 1));
        listing.put("path", folder);
        SyncDriveServer.sendXml(ex, 200, server.listing(lcid, r, listing));
    }
}
