// A stand-in for the app's cloud services (sign-in, client configuration, storage), kept in memory.
package stubs.syncdrive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The services below one address, as the app reaches them (its server address setting plus the
 * service name): /atp/ signs users in (JSON), /snc/ serves the carrier list and the client
 * configuration, /dv/ keeps each user's repositories of folders and files (XML) and searches them. Errors carry
 * their code in the X-Error-Code header.
 */
public class SyncDriveServer {

    static final String DV_NS = "http://dv.bridato.com/ns/1.0";
    static final String DV_TYPE = "application/vnd.bridato.dv-1.11+xml";
    static final String OPCO = "local";
    static final long TOKEN_SECONDS = 3600;
    /** The storage each user may fill, in bytes, unless setQuota gave the user another. */
    static final long QUOTA = 5L * 1024 * 1024 * 1024;
    /** lcid -> storage the user may fill, in bytes */
    final Map<String, Long> quotas = new TreeMap<String, Long>();

    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    final Map<String, String> passwords = new TreeMap<String, String>();
    /** access or refresh token -> session */
    final Map<String, Session> sessions = new TreeMap<String, Session>();
    /** lcid -> repository name -> repository */
    final Map<String, Map<String, Repo>> repos = new TreeMap<String, Map<String, Repo>>();
    /** content token -> bytes uploaded under it */
    final Map<String, byte[]> contents = new TreeMap<String, byte[]>();
    /** path prefix ("/cs/") -> a further service, each in a file of its own beside this one */
    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    /** the repositories' sync feed (below /dv/, in a file of its own) */
    private final Service vaultSync;

    /** A further service below its own path prefix; it runs under the server's lock. */
    interface Service {
        void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
                throws IOException, Failure;
    }

    static final class Session {
        final String lcid;
        final long expires;
        final boolean refresh;

        Session(String lcid, long expires, boolean refresh) {
            this.lcid = lcid;
            this.expires = expires;
            this.refresh = refresh;
        }
    }

    static final class Repo {
        String name;
        final long created = System.currentTimeMillis();
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        /** full path ("/a/b.txt", folders without a trailing slash; "/" is implied) -> node */
        final Map<String, Node> nodes = new TreeMap<String, Node>();
    }

    static final class Node {
        final boolean folder;
        final String path;
        byte[] data = new byte[0];
        String checksum;
        String mimeType;
        String contentToken;
        int version = 1;
        long modified = System.currentTimeMillis();
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        /** system attributes other than the MIME type (Artist, Title, Album, ...) */
        final Map<String, String> system = new LinkedHashMap<String, String>();

        Node(boolean folder, String path) {
            this.folder = folder;
            this.path = path;
        }

        String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        String parent() {
            int i = path.lastIndexOf('/');
            return i <= 0 ? "/" : path.substring(0, i);
        }
    }

    static final class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private volatile String mandatoryVersion;
    private volatile boolean vaultSyncEnabled;

    public SyncDriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        addService("/cs/", new ShareService());
        addService("/dvext/", new DvExtService());
        addService("/web/", new WebPages());
        addService("/nab/", new NabService());
        addService("/mm/", new MessageService());
        addService("/media/", new MediaService());
        addService("/analytics/", new AnalyticsService());
        vaultSync = new VaultSync();
    }

    /** Serves a further service below the path prefix ("/cs/"). */
    final void addService(String prefix, Service service) {
        services.put(prefix, service);
    }

    /** The further service below the path prefix, or null. */
    final Service service(String prefix) {
        return services.get(prefix);
    }

    /** The vCards of the contacts that the contacts sync service keeps for the user. */
    public final synchronized List<String> contactsOf(String user) {
        return ((NabService) service("/nab/")).vcards(lcidOf(user));
    }

    /** The reports of abuse that the sharing service received, each the JSON document as sent. */
    public final synchronized List<String> abuseReports() {
        return ((ShareService) service("/cs/")).abuseReports();
    }

    /** The events that the analytics service received, each as sent ({key, count, segmentation}) plus its device_id. */
    public final List<Map<String, Object>> analyticsEvents() {
        return ((AnalyticsService) service("/analytics/")).events();
    }

    /** A user who can sign in with the given name and password. */
    public final synchronized void addUser(String name, String password) {
        passwords.put(name, password);
    }

    /** The storage that the user may fill, in bytes. */
    public final synchronized void setQuota(String name, long bytes) {
        quotas.put(lcidOf(name), bytes);
    }

    /** The oldest app version that the client configuration lets sign in (mandatoryVersion); none by default. */
    public final synchronized void setMandatoryVersion(String version) {
        mandatoryVersion = version;
    }

    /** Whether the client configuration turns the vault sync on (vaultSyncEnabled); off unless a test turns it on. */
    public final void setVaultSyncEnabled(boolean enabled) {
        vaultSyncEnabled = enabled;
    }

    /** A contact (its vCard) that the contacts sync service keeps for the user, as if a device of the user had sent it. */
    public final synchronized void addContact(String user, String vcard) {
        ((NabService) service("/nab/")).add(lcidOf(user), vcard);
    }

    public final void start() {
        server.start();
    }

    /** Set by a test's call: each content upload counts down the first latch and waits (outside the lock) for the second. */
    private volatile CountDownLatch[] uploadHold;

    /** From now on each content upload that arrives counts down arrived, then waits until release is counted down. */
    public final void holdUploads(CountDownLatch arrived, CountDownLatch release) {
        uploadHold = new CountDownLatch[] {arrived, release};
    }

    public final void stop() {
        server.stop(0);
    }

    public final String getAddress() {
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, List<String>> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            CountDownLatch[] hold = uploadHold;
            if (hold != null && "POST".equals(exchange.getRequestMethod()) && path.matches("/dv/user/[^/]+/content")) {
                hold[0].countDown();
                try {
                    hold[1].await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            synchronized (this) {
                if (path.startsWith("/atp/")) {
                    atp(exchange, path.substring(5), query, body);
                } else if (path.startsWith("/snc/")) {
                    snc(exchange, path.substring(5));
                } else if (path.startsWith("/dv/")) {
                    dv(exchange, path.substring(4), query, body);
                } else {
                    Service service = null;
                    String prefix = null;
                    for (Map.Entry<String, Service> e : services.entrySet()) {
                        if (path.startsWith(e.getKey())) {
                            prefix = e.getKey();
                            service = e.getValue();
                        }
                    }
                    if (service == null) {
                        throw new Failure(404, 4040, "no service at " + path);
                    }
                    service.handle(this, exchange, path.substring(prefix.length()), query, body);
                }
            }
        } catch (Failure f) {
            exchange.getResponseHeaders().set("X-Error-Code", String.valueOf(f.code));
            String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors xmlns=\"" + DV_NS + "\"><error><code>"
                    + f.code + "</code><message>" + esc(f.getMessage()) + "</message></error></errors>";
            send(exchange, f.status, "application/xml", text.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            exchange.getResponseHeaders().set("X-Error-Code", "5000");
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- sign-in

    private void atp(HttpExchange ex, String path, Map<String, List<String>> query, byte[] body) throws IOException, Failure {
        String method = ex.getRequestMethod();
        Map<String, List<String>> params = form(new String(body, StandardCharsets.UTF_8));
        if ("POST".equals(method) && "oauth2/sessions".equals(path)) {
            String lcid;
            if ("refresh_token".equals(one(params, "grant_type"))) {
                String token = one(params, "refresh_token") != null ? one(params, "refresh_token") : one(params, "username");
                Session old = token == null ? null : sessions.get(token);
                String client = one(params, "client_id");
                if (old == null || (client != null && !client.equals(old.lcid))) {
                    throw new Failure(401, 4011, "unknown or revoked token");
                }
                lcid = old.lcid;
            } else {
                String user = one(params, "username");
                String password = one(params, "password");
                if (user == null || password == null || !password.equals(passwords.get(user))) {
                    throw new Failure(401, 4010, "wrong user name or password");
                }
                lcid = lcidOf(user);
            }
            String access = newToken();
            String refresh = newToken();
            long now = System.currentTimeMillis();
            sessions.put(access, new Session(lcid, now + TOKEN_SECONDS * 1000, false));
            sessions.put(refresh, new Session(lcid, Long.MAX_VALUE, true));
            sendJson(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"lcid\":\"" + lcid
                    + "\",\"expires_in\":\"" + TOKEN_SECONDS + "\",\"refresh_token\":\"" + refresh
                    + "\",\"tenant_id\":\"" + OPCO + "\",\"location.uri\":\"" + base + "/snc/\"}");
        } else if ("DELETE".equals(method) && path.startsWith("oauth2/sessions/")) {
            String lcid = decode(path.substring("oauth2/sessions/".length()));
            boolean found = sessions.values().removeIf(s -> s.lcid.equals(lcid));
            if (!found) {
                throw new Failure(404, 4041, "no session of " + lcid);
            }
            send(ex, 204, null, null);
        } else if ("POST".equals(method) && "provision".equals(path)) {
            String user = one(params, "email");
            String password = one(params, "accountPassword");
            if (user == null || password == null || !password.equals(passwords.get(user))) {
                throw new Failure(401, 4010, "wrong user name or password");
            }
            sendJson(ex, 200, "{\"lcid\":\"" + lcidOf(user) + "\",\"_id\":\"" + lcidOf(user) + "\",\"displayName\":\""
                    + user + "\",\"tenant_id\":\"" + OPCO + "\"}");
        } else {
            throw new Failure(404, 4040, "no sign-in operation " + method + " " + path);
        }
    }

    static String lcidOf(String user) {
        return "lcid-" + user.replaceAll("[^A-Za-z0-9]", "_");
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---------------------------------------------------------------- configuration

    private void snc(HttpExchange ex, String path) throws IOException, Failure {
        String xml;
        if ("default".equals(path)) {
            xml = "<sncConfig version=\"1\"><carriers>" + base + "/snc/carriers</carriers></sncConfig>";
        } else if ("carriers".equals(path)) {
            xml = "<carriers><carrier Name=\"Local\" OpCo=\"" + OPCO + "\" tenantId=\"" + OPCO + "\" service=\"" + OPCO
                    + "\" helpURL=\"" + base + "/web/help.html\" tandcURL=\"" + base + "/web/terms.html\" privacyURL=\"" + base
                    + "/web/privacy.html\" forgotPasswordURL=\"" + base + "/web/forgot-password.html\" registrationURL=\"" + base
                    + "/web/register.html\" nabURL=\"" + base + "/nab/\"><photos>true</photos><videos>true</videos><music>true</music><documents>true</documents>"
                    + "</carrier></carriers>";
        } else if (OPCO.equals(path)) {
            xml = "<sncConfig version=\"1\"><clientconfig>" + base + "/snc/" + OPCO + "/client</clientconfig></sncConfig>";
        } else if ((OPCO + "/client").equals(path)) {
            StringBuilder sb = new StringBuilder("<config>");
            String[][] services = {{"absDvUrl", "dv"}, {"absDvExtUrl", "dvext"}, {"absAtpUrl", "atp"}, {"absCsUrl", "cs"},
                    {"absOsgUrl", "osg"}, {"absMmUrl", "mm"}, {"absNotifierUrl", "notifier"}};
            for (String[] s : services) {
                sb.append('<').append(s[0]).append('>').append(base).append('/').append(s[1]).append("/</").append(s[0]).append('>');
            }
            // the app's feature switches and pages, each under the name that the app reads it by
            String[][] settings = {{"uploadEnabled", "true"}, {"galleryUploadEnabled", "true"},
                    {"musicUploadEnabled", "true"}, {"documentUploadEnabled", "true"}, {"musicShareEnabled", "true"},
                    {"carrierOpco", OPCO}, {"carrierAllowed", "true"}, {"carrierFlagW", "true"}, {"carrierFlagX", "true"},
                    {"carrierFlagY", "true"}, {"notCamera", "true"}, {"messageSyncEnabled", "true"},
                    {"carrierAllowedSecondary", "true"}, {"carrierFeatureEnabled", "true"}, {"phoneCarrierEnabled", "true"},
                    {"cloudShareEnabled", "true"}, {"restoreNotificationCheckEnabled", "true"}, {"favoritesEnabled", "true"},
                    {"downloadStatusEnabled", "true"},
                    {"callLogSyncEnabled", "true"}, {"photosDataClassEnabled", "true"}, {"videosDataClassEnabled", "true"},
                    {"musicDataClassEnabled", "true"}, {"documentsDataClassEnabled", "true"},
                    {"contactsDataClassEnabled", "true"}, {"messagesDataClassEnabled", "true"},
                    {"callLogsDataClassEnabled", "true"}, {"deleteAccountUrl", base + "/web/delete-account.html"}};
            for (String[] s : settings) {
                sb.append('<').append(s[0]).append('>').append(esc(s[1])).append("</").append(s[0]).append('>');
            }
            // the switches that this service leaves off, each carried too
            for (String off : new String[] {"hideGoogleAndEmailSettings", "booleanFlagO", "booleanFlagX", "cloudContactsEnabled",
                    "bookmarksTransferDisabled", "shouldFinishActivity", "contactsDataClassHidden", "contentTokenEnabledForAllTypes",
                    "contentTokenForAllTypes", "directQueryEnabled", "flagW2", "flagZ", "groupFeatureEnabled", "pauseResumeEnabled",
                    "repositoryQuerySynchronous", "sharedCacheModeEnabled", "storageQuotaCheckEnabled", "streamingEnabled",
                    "synchronousSummaryQueryEnabled", "vaultCacheEnabled", "shouldExcludeAlternates",
                    "shouldSendContentTokenForAllTypes"}) {
                sb.append('<').append(off).append(">false</").append(off).append('>');
            }
            if (mandatoryVersion != null) {
                sb.append("<mandatoryVersion>").append(esc(mandatoryVersion)).append("</mandatoryVersion>");
            }
            // the public face of the sharing service: public links and reports of abuse
            sb.append("<cloudsharePublicUrl>").append(base).append("/cs/public</cloudsharePublicUrl>");
            // the media service: a stored file's playable form
            sb.append("<mediaUrl>").append(base).append("/media/</mediaUrl>");
            // the largest file (in KB) that the app asks the media service to play
            sb.append("<maxTranscodeSizeKb>512000</maxTranscodeSizeKb>");
            // the page of the message list (home screen counts) and the vault sync, which fills the vault provider
            sb.append("<messageListPageSize>50</messageListPageSize><vaultSyncEnabled>").append(vaultSyncEnabled)
                    .append("</vaultSyncEnabled>");
            xml = sb.append("<cloudShare>true</cloudShare><musicShare>true</musicShare>")
                    .append("<appUpgradeURL>").append(base).append("/web/upgrade.html</appUpgradeURL>")
                    .append("<analytics><enabled>true</enabled><appkey>").append(AnalyticsService.APP_KEY)
                    .append("</appkey><url>").append(base).append("/analytics</url></analytics>")
                    .append("<maxUploadSizeKb>102400</maxUploadSizeKb><maxChunkSizeKb>4096</maxChunkSizeKb>")
                    .append("<maxDownloadSizeKb>102400</maxDownloadSizeKb>")
                    .append("<defaultRepositoryName>SyncDrive</defaultRepositoryName></config>").toString();
        } else {
            throw new Failure(404, 4042, "no configuration " + path);
        }
        send(ex, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- storage

    private void dv(HttpExchange ex, String path, Map<String, List<String>> query, byte[] body) throws IOException, Failure {
        String[] p = path.split("/");
        if (p.length < 2 || !"user".equals(p[0])) {
            throw new Failure(404, 4040, "no storage operation " + path);
        }
        String lcid = decode(p[1]);
        String method = ex.getRequestMethod();
        // a group space's repository and usage also take a share token of the group space (its owner's or a member's)
        String groupSpace = ((ShareService) service("/cs/")).groupSpaceOf(ex, lcid, !"GET".equals(method));
        if (groupSpace == null || !(p.length > 3 && "repository".equals(p[2]) && groupSpace.equals(decode(p[3]))
                || p.length == 3 && "usage".equals(p[2]))) {
            authorize(ex, lcid);
        }
        Map<String, Repo> mine = repos.computeIfAbsent(lcid, k -> new TreeMap<String, Repo>());
        if (p.length == 2 && "GET".equals(method)) {
            long used = 0;
            for (Repo r : mine.values()) {
                used += usage(r);
            }
            sendXml(ex, 200, "<userDetails xmlns=\"" + DV_NS + "\"><uid>" + esc(lcid) + "</uid><accountStatus>active"
                    + "</accountStatus><repositoryCount>" + mine.size() + "</repositoryCount><usage><allowed>" + quotas.getOrDefault(lcid, QUOTA)
                    + "</allowed><total>" + used + "</total></usage></userDetails>");
        } else if (p.length == 3 && "usage".equals(p[2]) && "GET".equals(method)) {
            // the usage of the group space whose share token the request carries, else the user's
            long used = 0;
            for (Repo r : mine.values()) {
                used += groupSpace == null || groupSpace.equals(r.name) ? usage(r) : 0;
            }
            sendXml(ex, 200, "<usage xmlns=\"" + DV_NS + "\"><allowed>" + quotas.getOrDefault(lcid, QUOTA) + "</allowed><total>"
                    + used + "</total></usage>");
        } else if (p.length == 3 && "content".equals(p[2]) && "POST".equals(method)) {
            byte[] data = body;
            boolean chunk = "true".equals(one(query, "chunk"));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                Map<String, byte[]> parts = multipart(type, body);
                data = null;
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    if ("chunk".equals(part.getKey())) {
                        chunk = "true".equals(new String(part.getValue(), StandardCharsets.UTF_8).trim());
                    } else if (!"size".equals(part.getKey())) {
                        data = part.getValue();
                    }
                }
                if (data == null) {
                    throw new Failure(400, 4001, "no content part");
                }
            }
            String token = newToken();
            contents.put(token, data);
            sendXml(ex, 201, "<content xmlns=\"" + DV_NS + "\"><contentToken>" + token + "</contentToken><checksum>"
                    + sha256(data) + "</checksum><size>" + data.length + "</size><chunk>" + chunk + "</chunk></content>");
        } else if (p.length == 3 && "repository".equals(p[2])) {
            if ("GET".equals(method)) {
                StringBuilder sb = new StringBuilder("<repositories xmlns=\"" + DV_NS + "\">");
                for (Repo r : mine.values()) {
                    sb.append(repoXml(lcid, r, false));
                }
                sendXml(ex, 200, sb.append("<link rel=\"self\">").append(base).append("/dv/user/").append(enc(lcid))
                        .append("/repository</link></repositories>").toString());
            } else if ("POST".equals(method)) {
                Element e = parse(body);
                String name = text(e, "name");
                if (name == null || name.isEmpty()) {
                    throw new Failure(400, 4002, "a repository needs a name");
                }
                if (mine.containsKey(name)) {
                    throw new Failure(409, 4091, "repository " + name + " exists");
                }
                Repo r = new Repo();
                r.name = name;
                attributes(e, "clientAttribute", r.attributes);
                mine.put(name, r);
                sendXml(ex, 201, repoXml(lcid, r, true));
            } else {
                throw new Failure(405, 4050, method);
            }
        } else if (p.length >= 3 && "search".equals(p[2]) && "GET".equals(method)) {
            search(ex, lcid, mine.values(), p.length > 3 && "summary".equals(p[3]), query);
        } else if (p.length >= 4 && "repository".equals(p[2])) {
            Repo r = mine.get(decode(p[3]));
            if (r == null) {
                throw new Failure(404, 4043, "no repository " + decode(p[3]));
            }
            String rest = String.join("/", java.util.Arrays.copyOfRange(p, 4, p.length));
            repository(ex, lcid, mine, r, rest, method, query, body);
        } else {
            throw new Failure(404, 4040, "no storage operation " + method + " " + path);
        }
    }

    private void repository(HttpExchange ex, String lcid, Map<String, Repo> mine, Repo r, String rest, String method,
            Map<String, List<String>> query, byte[] body) throws IOException, Failure {
        if (rest.isEmpty()) {
            if ("GET".equals(method)) {
                sendXml(ex, 200, repoXml(lcid, r, true));
            } else if ("DELETE".equals(method)) {
                mine.remove(r.name);
                send(ex, 204, null, null);
            } else if ("POST".equals(method)) {
                String name = one(form(new String(body, StandardCharsets.UTF_8)), "name");
                if (name != null && !name.equals(r.name)) {
                    if (mine.containsKey(name)) {
                        throw new Failure(409, 4091, "repository " + name + " exists");
                    }
                    mine.remove(r.name);
                    r.name = name;
                    mine.put(name, r);
                }
                sendXml(ex, 200, repoXml(lcid, r, true));
            } else {
                throw new Failure(405, 4050, method);
            }
        } else if (("fullsync".equals(rest) || "changes".equals(rest)) && "GET".equals(method)) {
            vaultSync.handle(this, ex, lcid + "/" + r.name + "/" + rest, query, body);
        } else if (("file/content".equals(rest) || "content".equals(rest)) && "GET".equals(method)) {
            Node n = node(r, one(query, "path"), false);
            // mimeType=image/jpeg asks for a picture's JPEG form (its link in nodeXml), converted here
            boolean jpeg = "image/jpeg".equals(one(query, "mimeType"));
            byte[] data = jpeg ? jpeg(n.data) : n.data;
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                from = (int) Math.min(data.length, Long.parseLong(range.substring(6, range.indexOf('-'))));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            byte[] out = new byte[data.length - from];
            System.arraycopy(data, from, out, 0, out.length);
            send(ex, from > 0 ? 206 : 200, jpeg ? "image/jpeg" : n.mimeType != null ? n.mimeType : "application/octet-stream", out);
        } else if ("file".equals(rest)) {
            if ("GET".equals(method)) {
                // the app reads this answer as it reads a search's: the files inside a collection
                sendXml(ex, 200, "<searchResults xmlns=\"" + DV_NS + "\" totalCount=\"1\">"
                        + nodeXml(lcid, r, node(r, one(query, "path"), false), false) + "</searchResults>");
            } else if ("POST".equals(method)) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] xml = type != null && type.startsWith("multipart/") ? multipart(type, body).get("files") : body;
                if (xml == null) {
                    throw new Failure(400, 4003, "no files part");
                }
                boolean copy = "copy".equals(one(query, "conflictSolve"));
                StringBuilder sb = new StringBuilder("<files xmlns=\"" + DV_NS + "\">");
                NodeList files = parse(xml).getElementsByTagNameNS("*", "file");
                for (int i = 0; i < files.getLength(); i++) {
                    sb.append(nodeXml(lcid, r, createFile(r, (Element) files.item(i), copy), true));
                }
                sendXml(ex, 201, sb.append("</files>").toString());
            } else if ("DELETE".equals(method)) {
                delete(r, query, false);
                send(ex, 200, null, null); // the app takes only 200 as done
            } else {
                throw new Failure(405, 4050, method);
            }
        } else if ("folder".equals(rest)) {
            if ("GET".equals(method)) {
                sendXml(ex, 200, listing(lcid, r, query));
            } else if ("POST".equals(method)) {
                Element e = parse(body);
                String path = join(normalize(text(e, "parentPath")), text(e, "name"));
                node(r, parentOf(path), true);
                if (r.nodes.containsKey(path)) {
                    throw new Failure(409, 4092, path + " exists");
                }
                Node n = new Node(true, path);
                attributes(e, "clientAttribute", n.attributes);
                r.nodes.put(path, n);
                sendXml(ex, 201, nodeXml(lcid, r, n, true));
            } else if ("DELETE".equals(method)) {
                delete(r, query, true);
                send(ex, 200, null, null);
            } else {
                throw new Failure(405, 4050, method);
            }
        } else if (("search".equals(rest) || "search/summary".equals(rest)) && "GET".equals(method)) {
            search(ex, lcid, java.util.Collections.singletonList(r), rest.endsWith("summary"), query);
        } else if (("operations/move".equals(rest) || "operations/copy".equals(rest)) && "POST".equals(method)) {
            Map<String, List<String>> params = form(new String(body, StandardCharsets.UTF_8));
            String destination = normalize(one(params, "destination"));
            // a move to a path where nothing is gives its source that path: the file's new name (a rename)
            String name = rest.endsWith("move") && !"/".equals(destination) && !r.nodes.containsKey(destination)
                    ? destination.substring(destination.lastIndexOf('/') + 1) : null;
            destination = name != null ? parentOf(destination) : destination;
            node(r, destination, true);
            for (String source : params.getOrDefault("source", new ArrayList<String>())) {
                // a copy's source may be dv-file://{user}:{repository}{path}: a file of another repository of the
                // same user, read with the sign-in token or with a share token of that group space
                Repo from = r;
                if (source.startsWith("dv-file://") && rest.endsWith("copy")) {
                    String[] at = source.substring(10).split(":", 2);
                    int slash = at.length < 2 ? -1 : at[1].indexOf('/');
                    from = slash < 0 || !lcid.equals(at[0]) ? null : mine.get(decode(at[1].substring(0, slash)));
                    if (from == null) {
                        throw new Failure(404, 4043, "no source " + source);
                    }
                    if (from != r && !from.name.equals(((ShareService) service("/cs/")).groupSpaceOf(ex, lcid, false))) {
                        authorize(ex, lcid);
                    }
                    source = decode(at[1].substring(slash));
                }
                transfer(from, normalize(source), r, destination, name, rest.endsWith("move"));
            }
            sendXml(ex, 200, listing(lcid, r, form("path=" + enc(destination))));
        } else {
            throw new Failure(404, 4040, "no storage operation " + method + " " + rest);
        }
    }

    /**
     * The files that the query parameters match (all files without a query; see {@link Query}), in the order of
     * the sort parameter ("name asc", newest first without one): the page that start (1-based) and count ask for,
     * or with summary their number per value of the field parameter's attribute, or per month for a range.
     */
    private void search(HttpExchange ex, String lcid, java.util.Collection<Repo> in, boolean summary,
            Map<String, List<String>> query) throws IOException, Failure {
        List<Query> filters = new ArrayList<Query>();
        for (String q : query.getOrDefault("query", new ArrayList<String>())) {
            if (!q.trim().isEmpty()) {
                filters.add(Query.parse(q.matches(".*%(22|5B|5D|20).*") ? decode(q) : q));
            }
        }
        List<Object[]> hits = new ArrayList<Object[]>();
        for (Repo r : in) {
            for (Node n : r.nodes.values()) {
                boolean match = !n.folder;
                for (Query f : filters) {
                    match &= f.matches(n);
                }
                if (match) {
                    hits.add(new Object[] {r, n});
                }
            }
        }
        String[] sort = (one(query, "sort") == null ? "" : one(query, "sort")).trim().split("[ +]");
        java.util.Comparator<Object[]> order = (a, b) -> Long.compare(((Node) b[1]).modified, ((Node) a[1]).modified);
        if (sort[0].matches("(?i)name|title|artist|album|genre")) {
            java.util.Comparator<Object[]> byValue = java.util.Comparator.comparing(h -> String.valueOf(Query.value((Node) h[1], sort[0])),
                    String.CASE_INSENSITIVE_ORDER);
            order = sort.length > 1 && "desc".equalsIgnoreCase(sort[1]) ? byValue.reversed() : byValue;
        }
        hits.sort(order);
        int count = number(one(query, "count"), 0);
        // start is the 1-based page of count items, as the app pages (2 with count 25 begins at the 26th)
        int start = Math.max(0, number(one(query, "start"), 1) - 1) * Math.max(0, count);
        StringBuilder sb = new StringBuilder();
        if (summary) {
            boolean months = "true".equals(one(query, "range"));
            String field = one(query, "field");
            Map<String, Integer> groups = months ? new TreeMap<String, Integer>(java.util.Comparator.reverseOrder())
                    : new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
            for (Object[] h : hits) {
                Node n = (Node) h[1];
                String value = months ? iso(n.modified).substring(0, 7) + "-01T00:00:00Z" : Query.value(n, field);
                if (value != null && !value.isEmpty()) {
                    groups.merge(value, 1, Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> all = new ArrayList<Map.Entry<String, Integer>>(groups.entrySet());
            for (int i = start; i < all.size() && (count <= 0 || i < start + count); i++) {
                sb.append("<summaryResult><value>").append(esc(all.get(i).getKey())).append("</value><count>")
                        .append(all.get(i).getValue()).append("</count></summaryResult>");
            }
            sendXml(ex, 200, "<summaryResults xmlns=\"" + DV_NS + "\" totalCount=\"" + all.size() + "\">" + sb
                    + "</summaryResults>");
            return;
        }
        for (int i = start; i < hits.size() && (count <= 0 || i < start + count); i++) {
            sb.append(nodeXml(lcid, (Repo) hits.get(i)[0], (Node) hits.get(i)[1], false));
        }
        sendXml(ex, 200, "<searchResults xmlns=\"" + DV_NS + "\" totalCount=\"" + hits.size() + "\">" + sb + "</searchResults>");
    }

    /**
     * A search query as the app writes it: terms field:value (a word with * wildcards, a "quoted" exact value, or
     * a range [from TO to], [* TO *] for any value), each may carry a leading -, joined by AND and OR (AND binding
     * closer) and grouped in brackets, field:(a OR b) for values of one field. Fields: name, title, extension,
     * contentType (a type pattern such as image/* or /*), file, favorite, dates (timelineDate, versionCreated, ...),
     * and any other attribute of the file (artist, album, genre), all without regard to case.
     */
    static final class Query {
        private final List<String> tokens = new ArrayList<String>();
        private int at;
        /** the field of a field:( ... ) group being read */
        private String field;
        private Object tree;

        static Query parse(String text) throws Failure {
            Query q = new Query();
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("\\(|\\)|-|[^\\s():\\-][^\\s():]*:(\"[^\"]*\"|\\[[^\\]]*\\]|[^\\s()]*)|[^\\s()]+").matcher(text);
            while (m.find()) {
                q.tokens.add(m.group());
            }
            q.tree = q.or();
            if (q.at < q.tokens.size()) {
                throw new Failure(400, 4011, "cannot read the query at " + q.tokens.get(q.at));
            }
            return q;
        }

        /** or := and (OR and)*; and := unary (AND? unary)*; unary := -unary | ( or ) | term */
        private Object or() throws Failure {
            List<Object> any = new ArrayList<Object>();
            any.add(and());
            while (at < tokens.size() && "OR".equals(tokens.get(at))) {
                at++;
                any.add(and());
            }
            return any.size() == 1 ? any.get(0) : new Object[] {"OR", any};
        }

        private Object and() throws Failure {
            List<Object> all = new ArrayList<Object>();
            all.add(unary());
            while (at < tokens.size() && !"OR".equals(tokens.get(at)) && !")".equals(tokens.get(at))) {
                if ("AND".equals(tokens.get(at))) {
                    at++;
                }
                all.add(unary());
            }
            return all.size() == 1 ? all.get(0) : new Object[] {"AND", all};
        }

        private Object unary() throws Failure {
            if (at >= tokens.size()) {
                throw new Failure(400, 4011, "the query ends too early");
            }
            String t = tokens.get(at++);
            if ("-".equals(t) || "NOT".equals(t)) {
                return new Object[] {"NOT", unary()};
            }
            if (t.endsWith(":") && at < tokens.size() && "(".equals(tokens.get(at))) {
                // field:(a OR b): the words in the brackets are values of that field
                String outer = field;
                field = t;
                Object inner = unary();
                field = outer;
                return inner;
            }
            if ("(".equals(t)) {
                Object inner = or();
                if (at >= tokens.size() || !")".equals(tokens.get(at++))) {
                    throw new Failure(400, 4011, "a bracket of the query is not closed");
                }
                return inner;
            }
            return field != null && !t.contains(":") ? field + t : t;
        }

        boolean matches(Node n) {
            return eval(tree, n);
        }

        @SuppressWarnings("unchecked")
        private static boolean eval(Object e, Node n) {
            if (e instanceof Object[]) {
                Object[] op = (Object[]) e;
                if ("NOT".equals(op[0])) {
                    return !eval(op[1], n);
                }
                boolean and = "AND".equals(op[0]);
                for (Object part : (List<Object>) op[1]) {
                    if (eval(part, n) != and) {
                        return !and;
                    }
                }
                return and;
            }
            String term = (String) e;
            int colon = term.indexOf(':');
            String field = colon < 0 ? "name" : term.substring(0, colon);
            String pattern = colon < 0 ? term : term.substring(colon + 1);
            String value = value(n, field);
            if (pattern.startsWith("[")) {
                String[] bounds = pattern.substring(1, pattern.length() - 1).split(" TO ");
                return value != null && !value.isEmpty() && (bounds.length < 2
                        || (value.compareTo(bound(bounds[0])) >= 0 && ("*".equals(bounds[1].trim()) || value.compareTo(bound(bounds[1])) < 0)));
            }
            if (value == null) {
                return false;
            }
            if (pattern.startsWith("\"")) {
                return value.equalsIgnoreCase(pattern.replace("\"", ""));
            }
            StringBuilder regex = new StringBuilder("(?i)");
            for (String part : pattern.split("\\*", -1)) {
                regex.append(java.util.regex.Pattern.quote(part)).append(".*");
            }
            regex.setLength(regex.length() - 2);
            return "contentType".equalsIgnoreCase(field) && pattern.startsWith("/")
                    ? value.contains("/") : value.matches(regex.toString());
        }

        /** A date bound of a range ("2024-05-01T00:00:00Z", "...+1MONTH") in the form of {@link #iso}; "" for "*". */
        private static String bound(String text) {
            String[] parts = text.trim().split("[+ ]", 2);
            if ("*".equals(parts[0])) {
                return "";
            }
            java.time.ZonedDateTime time = java.time.Instant.parse(parts[0]).atZone(java.time.ZoneOffset.UTC);
            if (parts.length > 1 && parts[1].matches("\\d+MONTHS?")) {
                time = time.plusMonths(Long.parseLong(parts[1].replaceAll("\\D", "")));
            }
            return iso(time.toInstant().toEpochMilli());
        }

        /**
         * The value of a field of the file: its name, MIME type, "true" for file, its time for a date field
         * (timelineDate, versionCreated, ...), or an attribute of that name.
         */
        static String value(Node n, String field) {
            if (field == null) {
                return null;
            } else if ("name".equalsIgnoreCase(field)) {
                return n.name();
            } else if ("contentType".equalsIgnoreCase(field)) {
                return n.mimeType;
            } else if ("extension".equalsIgnoreCase(field)) {
                return n.name().lastIndexOf('.') > 0 ? n.name().substring(n.name().lastIndexOf('.') + 1) : "";
            } else if ("file".equalsIgnoreCase(field)) {
                return String.valueOf(!n.folder);
            } else if (field.toLowerCase().contains("date") || "versionCreated".equalsIgnoreCase(field)) {
                return iso(n.modified);
            } else if ("favorite".equalsIgnoreCase(field)) {
                return String.valueOf("true".equals(n.attributes.get("favorite")));
            }
            for (Map<String, String> attributes : java.util.Arrays.asList(n.system, n.attributes)) {
                for (Map.Entry<String, String> a : attributes.entrySet()) {
                    if (a.getKey().equalsIgnoreCase(field)) {
                        return a.getValue();
                    }
                }
            }
            return "title".equalsIgnoreCase(field) ? n.name() : null;
        }
    }

    private void authorize(HttpExchange ex, String lcid) throws Failure {
        if (!userOf(ex).equals(lcid)) {
            throw new Failure(403, 4030, "storage of another user");
        }
    }

    /** The lcid of the signed-in user whose token the Authorization header carries (Bearer or token="..."). */
    final String userOf(HttpExchange ex) throws Failure {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header;
        if (header != null && header.contains("token=\"")) {
            int i = header.indexOf("token=\"") + 7;
            token = header.substring(i, header.indexOf('"', i));
        } else if (header != null && header.startsWith("Bearer ")) {
            token = header.substring(7);
        }
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.refresh || s.expires < System.currentTimeMillis()) {
            throw new Failure(401, 4012, "not signed in or token expired");
        }
        return s.lcid;
    }

    /** The file a files document describes, its content joined from the comma-separated content tokens. */
    private Node createFile(Repo r, Element e, boolean copy) throws Failure {
        String parent = normalize(text(e, "parentPath"));
        String name = text(e, "name");
        if (name == null || name.isEmpty() || name.contains("/")) {
            throw new Failure(400, 4004, "bad file name " + name);
        }
        // the folders of the file's path that are missing are made with it, as an upload into a dated folder expects
        for (String f = parent; !"/".equals(f) && !r.nodes.containsKey(f); f = parentOf(f)) {
            r.nodes.put(f, new Node(true, f));
        }
        node(r, parent, true);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String tokens = text(e, "contentToken");
        for (String t : (tokens == null ? "" : tokens).split(",")) {
            byte[] part = contents.get(t.trim());
            if (part == null) {
                throw new Failure(400, 4005, "unknown content token " + t);
            }
            data.write(part, 0, part.length);
        }
        String path = join(parent, name);
        Node old = r.nodes.get(path);
        if (old != null && old.folder) {
            throw new Failure(409, 4093, path + " is a folder");
        }
        if (old != null && copy) {
            int dot = name.lastIndexOf('.');
            for (int i = 1; r.nodes.containsKey(path); i++) {
                path = join(parent, dot > 0 ? name.substring(0, dot) + " (" + i + ")" + name.substring(dot) : name + " (" + i + ")");
            }
            old = null;
        }
        Node n = new Node(false, path);
        n.data = data.toByteArray();
        n.checksum = sha256(n.data);
        n.contentToken = tokens;
        n.version = old == null ? 1 : old.version + 1;
        Map<String, String> system = new LinkedHashMap<String, String>();
        attributes(e, "systemAttribute", system);
        n.mimeType = system.remove("Mime-Type");
        n.system.putAll(system);
        attributes(e, "clientAttribute", n.attributes);
        r.nodes.put(path, n);
        for (String t : n.contentToken.split(",")) {
            contents.remove(t.trim());
        }
        return n;
    }

    private void delete(Repo r, Map<String, List<String>> query, boolean folders) throws Failure {
        for (String raw : query.getOrDefault("path", new ArrayList<String>())) {
            Node n = node(r, raw, folders);
            if (n.folder != folders || "/".equals(n.path)) {
                throw new Failure(400, 4006, n.path + (folders ? " is not a folder" : " is not a file"));
            }
            r.nodes.keySet().removeIf(k -> k.equals(n.path) || k.startsWith(n.path + "/"));
        }
    }

    private void transfer(Repo from, String source, Repo r, String destination, String name, boolean move) throws Failure {
        Node n = node(from, source, from.nodes.containsKey(source) && from.nodes.get(source).folder);
        String target = join(destination, name != null ? name : n.name());
        if (r.nodes.containsKey(target) || from == r && (target + "/").startsWith(source + "/")) {
            throw new Failure(409, 4094, target + " exists or lies in " + source);
        }
        for (String k : new ArrayList<String>(from.nodes.keySet())) {
            if (k.equals(source) || k.startsWith(source + "/")) {
                Node old = from.nodes.get(k);
                Node copy = new Node(old.folder, target + k.substring(source.length()));
                copy.data = old.data;
                copy.checksum = old.checksum;
                copy.mimeType = old.mimeType;
                copy.contentToken = old.contentToken;
                copy.attributes.putAll(old.attributes);
                copy.system.putAll(old.system);
                if (move) {
                    from.nodes.remove(k);
                }
                r.nodes.put(copy.path, copy);
            }
        }
    }

    String listing(String lcid, Repo r, Map<String, List<String>> query) throws Failure {
        Node folder = node(r, one(query, "path"), true);
        List<Node> children = new ArrayList<Node>();
        for (Node n : r.nodes.values()) {
            if (n.parent().equals(folder.path) && !n.path.equals(folder.path)) {
                children.add(n);
            }
        }
        int count = number(one(query, "count"), 0);
        int start = Math.max(0, number(one(query, "start"), 1) - 1) * Math.max(0, count); // the app's 1-based page
        int end = count > 0 ? Math.min(children.size(), start + count) : children.size();
        StringBuilder sb = new StringBuilder(nodeXml(lcid, r, folder, true));
        sb.setLength(sb.length() - "</folder>".length());
        sb.insert(sb.indexOf(">"), " totalCount=\"" + children.size() + "\"");
        for (int i = start; i < end; i++) {
            sb.append(nodeXml(lcid, r, children.get(i), false));
        }
        return sb.append("</folder>").toString();
    }

    /** The node at the given path (the root when empty), which must be a folder when folder is set. */
    private Node node(Repo r, String raw, boolean folder) throws Failure {
        String path = normalize(raw);
        Node n = "/".equals(path) ? new Node(true, "/") : r.nodes.get(path);
        if (n == null) {
            throw new Failure(404, 4044, "nothing at " + path);
        }
        if (folder && !n.folder) {
            throw new Failure(400, 4007, path + " is not a folder");
        }
        return n;
    }

    private static long usage(Repo r) {
        long used = 0;
        for (Node n : r.nodes.values()) {
            used += n.data.length;
        }
        return used;
    }

    private String repoXml(String lcid, Repo r, boolean namespace) {
        StringBuilder sb = new StringBuilder("<repository").append(namespace ? " xmlns=\"" + DV_NS + "\"" : "").append('>');
        sb.append("<uri>").append(base).append("/dv/user/").append(enc(lcid)).append("/repository/").append(enc(r.name))
                .append("</uri><name>").append(esc(r.name)).append("</name><type>DEFAULT</type><totalUsage>")
                .append(usage(r)).append("</totalUsage><lastModified>").append(iso(r.created)).append("</lastModified>");
        for (Map.Entry<String, String> a : r.attributes.entrySet()) {
            sb.append("<clientAttribute name=\"").append(esc(a.getKey())).append("\">").append(esc(a.getValue())).append("</clientAttribute>");
        }
        return sb.append("</repository>").toString();
    }

    private String nodeXml(String lcid, Repo r, Node n, boolean namespace) {
        String tag = n.folder ? "folder" : "file";
        StringBuilder sb = new StringBuilder("<").append(tag).append(namespace ? " xmlns=\"" + DV_NS + "\"" : "").append('>');
        String uri = base + "/dv/user/" + enc(lcid) + "/repository/" + enc(r.name) + "/" + tag + "?path=" + enc(n.path);
        sb.append("<uri>").append(esc(uri)).append("</uri><repository>").append(esc(r.name)).append("</repository><name>")
                .append(esc("/".equals(n.path) ? "/" : n.name())).append("</name>");
        if (!n.folder) {
            sb.append("<size>").append(n.data.length).append("</size>");
        }
        sb.append("<parentPath>").append(esc(n.parent())).append("</parentPath>");
        if (!n.folder) {
            int dot = n.name().lastIndexOf('.');
            sb.append("<extension>").append(esc(dot > 0 ? n.name().substring(dot + 1) : "")).append("</extension><version>")
                    .append(n.version).append("</version><checksum>").append(n.checksum).append("</checksum><versionCreated>")
                    .append(iso(n.modified)).append("</versionCreated><contentAccessible>true</contentAccessible><contentToken>")
                    .append(esc(n.contentToken)).append("</contentToken>");
            sb.append("<link rel=\"content\">").append(esc(uri.replace("/file?", "/file/content?"))).append("</link>");
            sb.append("<link rel=\"file\">").append(esc(uri)).append("</link>");
            if ("audio/mpeg".equals(n.mimeType)) {
                // an mp3 is its own playable (transcoded) form
                sb.append("<link rel=\"content.alternate\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\" a:mimeType=\"audio/mpeg\">")
                        .append(esc(uri.replace("/file?", "/file/content?"))).append("</link>");
            }
            if ("video/mp4".equals(n.mimeType)) {
                // an mp4 video is its own playable form, as wide as the app's video recipe (640)
                sb.append("<link rel=\"content.alternate\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\" a:mimeType=\"video/mp4\" a:width=\"640\">")
                        .append(esc(uri.replace("/file?", "/file/content?"))).append("</link>");
            }
            java.awt.image.BufferedImage picture = n.mimeType != null && n.mimeType.startsWith("image/") ? image(n.data) : null;
            if (picture != null) {
                // a picture that can be read has a JPEG form as large as itself (the app opens a picture only when it has one)
                sb.append("<link rel=\"content.alternate\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\" a:mimeType=\"image/jpeg\" a:width=\"")
                        .append(picture.getWidth()).append("\" a:height=\"").append(picture.getHeight()).append("\">")
                        .append(esc(uri.replace("/file?", "/file/content?") + "&mimeType=image%2Fjpeg")).append("</link>");
            }
        }
        for (Map.Entry<String, String> a : n.attributes.entrySet()) {
            sb.append("<clientAttribute name=\"").append(esc(a.getKey())).append("\">").append(esc(a.getValue())).append("</clientAttribute>");
        }
        for (Map.Entry<String, String> a : n.system.entrySet()) {
            sb.append("<systemAttribute name=\"").append(esc(a.getKey())).append("\">").append(esc(a.getValue())).append("</systemAttribute>");
        }
        if (n.mimeType != null) {
            sb.append("<systemAttribute name=\"Mime-Type\">").append(esc(n.mimeType)).append("</systemAttribute>");
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    // ---------------------------------------------------------------- helpers

    /** The picture in the bytes, or null where javax.imageio reads none. */
    static java.awt.image.BufferedImage image(byte[] data) {
        try {
            return javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture in the bytes as a JPEG, drawn on white where it is transparent. */
    static byte[] jpeg(byte[] data) throws Failure {
        java.awt.image.BufferedImage picture = image(data);
        if (picture == null) {
            throw new Failure(404, 4045, "no picture to convert");
        }
        java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(picture.getWidth(), picture.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = rgb.createGraphics();
        g.drawImage(picture, 0, 0, java.awt.Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(rgb, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** "/a/b/" and "a/b" become "/a/b"; null or "" the root. */
    static String normalize(String raw) {
        String path = raw == null ? "" : raw.trim().replaceAll("/{2,}", "/");
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.isEmpty() ? "/" : path.startsWith("/") ? path : "/" + path;
    }

    static String join(String folder, String name) {
        return "/".equals(folder) ? "/" + name : folder + "/" + name;
    }

    static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    static Element parse(byte[] xml) throws Failure {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            return doc.getDocumentElement();
        } catch (Exception e) {
            throw new Failure(400, 4008, "unreadable XML: " + e.getMessage());
        }
    }

    /** Text of the first direct child of that name. */
    static String text(Element e, String name) {
        for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && name.equals(c.getLocalName())) {
                return c.getTextContent().trim();
            }
        }
        return null;
    }

    static void attributes(Element e, String name, Map<String, String> into) {
        for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && name.equals(c.getLocalName())) {
                into.put(((Element) c).getAttribute("name"), c.getTextContent().trim());
            }
        }
    }

    /** The parts of a multipart/form-data body by their names. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) throws Failure {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            throw new Failure(400, 4009, "multipart without boundary");
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = part.substring(0, headersEnd);
                int n = headers.indexOf("name=\"");
                String name = n < 0 ? "" : headers.substring(n + 6, headers.indexOf('"', n + 6));
                int dataStart = start + headersEnd + 4;
                int dataEnd = next - 2; // the CRLF before the delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name, data);
            }
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                map.computeIfAbsent(key, k -> new ArrayList<String>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    static String one(Map<String, List<String>> map, String key) {
        List<String> values = map.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, DV_TYPE, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Starts the services: [port [user password]] (defaults 8080, user, secret). */
    public static void main(String[] args) throws IOException {
        SyncDriveServer s = new SyncDriveServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.addUser(args.length > 2 ? args[1] : "user", args.length > 2 ? args[2] : "secret");
        s.start();
        System.out.println("serving at " + s.getAddress() + " (/atp/ /snc/ /dv/)");
    }
}
