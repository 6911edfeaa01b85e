// A stand-in for the carrier's web pages (help, terms, privacy, account deletion, upgrade, password reset,
// registration) that the app's configuration names.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages below /web/ as plain HTML, one per page name ("help.html"); the client configuration
 * and the carrier list of {@link SyncDriveServer} point at them.
 */
final class WebPages implements SyncDriveServer.Service {

    /** page name -> title */
    static final Map<String, String> PAGES = new LinkedHashMap<String, String>();

    static {
        PAGES.put("help.html", "Help");
        PAGES.put("terms.html", "Terms of service");
        PAGES.put("privacy.html", "Privacy policy");
        PAGES.put("delete-account.html", "Delete your account");
        PAGES.put("upgrade.html", "Upgrade your storage");
        PAGES.put("forgot-password.html", "Reset your password");
        PAGES.put("register.html", "Create an account");
    }

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        String title = PAGES.get(path);
        if (title == null || !"GET".equals(ex.getRequestMethod())) {
            throw new SyncDriveServer.Failure(404, 4043, "no page " + path);
        }
        String html = "<!DOCTYPE html><html><head><title>" + SyncDriveServer.esc(title) + "</title></head><body><h1>"
                + SyncDriveServer.esc(title) + "</h1></body></html>";
        SyncDriveServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
