// Stand-in for the digitallocker app's cloud service (its JSON action endpoint, upload and content URLs), kept in memory.
package stubs.digitallocker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every action is a POST of JSON to the base URL, named by the digital_locker_action header; the
 * answer is the JSON of the action's Response. Upload tickets point at {base}/upload (multipart) and
 * {base}/upload/partial/ (chunked); file URLs point at {base}/content/{id}/{name}. A validation
 * mail's link is {base}/validate/{code}; mails are kept, not sent.
 * A social network that links by OAuth gets {base}/oauth, a plain page in place of the network's own
 * sign-in, which links the account and then asks to go back. Songs' ID3 tags are read as their metadata.
 */
public class DigitalLockerServer {
    static final String ACTION_HEADER = "digital_locker_action";
    static final long QUOTA = 5L * 1024 * 1024 * 1024;
    static final long TICKET_MILLIS = 300 * 1000;

    static class Account { String user, password; Map<String, Item> items = new LinkedHashMap<>();
        Map<String, Group> groups = new LinkedHashMap<>(); List<JsonObject> shares = new ArrayList<>(); }
    static class Item { String id, name, mime, description; byte[] bytes; Date created; List<String> shareCodes = new ArrayList<>();
        String kind() { return mime.startsWith("image/") || mime.startsWith("video/") ? "media" : mime.startsWith("audio/") ? "tracks" : "files"; } }
    static class Group { String id, kind, name, description; Date created = new Date(); List<String> itemIds = new ArrayList<>(); }
    static class Ticket { Account account; long expires; }
    static class Partial { Account account; String name; long length; Date created; ByteArrayOutputStream data = new ByteArrayOutputStream(); }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Partial> partials = new HashMap<>();
    private final Map<String, Item> content = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> configuration = new LinkedHashMap<>();
    private final Map<String, String> properties = new LinkedHashMap<>();
    // Account jobs, each keyed by the account's user: linked social accounts, profile fields, the
    // state that a test sets (UPDATED_TC, VALIDATE_EMAIL or CANCELLED), subscriptions and payment
    // methods; the offers on sale, recorded cancellations, mails sent and open email validations.
    private final Map<String, List<JsonObject>> snsAccounts = new HashMap<>();
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final Map<String, String> states = new HashMap<>();
    private final Map<String, JsonObject> subscriptions = new HashMap<>();
    private final Map<String, List<JsonObject>> paymentMethods = new HashMap<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final List<JsonObject> cancellations = new ArrayList<>();
    private final List<String[]> mails = new ArrayList<>();
    private final Map<String, String> validations = new HashMap<>();
    private boolean outage;
    private final Map<String, Account> oauthStates = new HashMap<>();
    private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    private final HttpServer http;
    private final String path, base;

    public DigitalLockerServer(int port, String path) throws IOException {
        this.path = path;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + path;
        http.createContext(path, this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        configuration.put("is_outage", "false");
        configuration.put("min_android_version", "8");
        configuration.put("wifi_upload_prompt_mb", "50");
        configuration.put("android_max_cached_thumbs", "100");
        configuration.put("video_mimetype_whitelist", "video/mp4;video/3gpp;video/quicktime");
        configuration.put("user_profile_update_reauth_minutes", "15");
        configuration.put("forgot_userid_url", base + "/forgot/userid");
        configuration.put("forgot_password_url", base + "/forgot/password");
        properties.put("androidphone_ClientIntegerVersionMinimum", "1");
        properties.put("androidphone_ClientCurrentIntegerVersion", "1");
        addOffer("DLBASE", "Basic", "0.0", QUOTA, "MONTHLY");
    }

    /** Starts the server given the app's address (rest_server_url); arguments are user:password accounts. */
    public static void main(String[] args) throws IOException {
        String url = System.getProperty("rest.server.url", "http://127.0.0.1:8080/bsca");
        java.io.File res = new java.io.File("src/main/res/values/strings.xml");
        Matcher r = Pattern.compile("name=\"rest_server_url\">([^<]+)<").matcher(res.isFile() && System.getProperty("rest.server.url") == null
                ? new String(java.nio.file.Files.readAllBytes(res.toPath()), StandardCharsets.UTF_8) : "");
        if (r.find()) url = r.group(1).trim();
        Matcher m = Pattern.compile("http://[^:/]+:(\\d+)(/.*)").matcher(url);
        if (!m.matches()) throw new IllegalArgumentException("not an http://host:port/path URL: " + url);
        DigitalLockerServer server = new DigitalLockerServer(Integer.parseInt(m.group(1)), m.group(2));
        for (String a : args.length > 0 ? args : new String[] {"user@example.com:password"}) {
            server.addAccount(a.substring(0, a.indexOf(':')), a.substring(a.indexOf(':') + 1));
            System.out.println("account " + a);
        }
        server.start();
        System.out.println("serving " + server.getBaseUrl());
    }

    public synchronized void addAccount(String user, String password) {
        Account a = new Account(); a.user = user; a.password = password;
        accounts.put(user.toLowerCase(Locale.US), a);
    }
    /** Puts a file into the user's locker as an upload would (for tests that fill the server first); returns its id. */
    public synchronized String putFile(String user, String name, byte[] bytes) {
        Account acc = accounts.get(user.toLowerCase(Locale.US));
        Item item = new Item();
        item.id = UUID.randomUUID().toString().replace("-", "");
        item.name = name; item.bytes = bytes; item.created = new Date();
        String mime = URLConnection.guessContentTypeFromName(name);
        item.mime = mime == null ? "application/octet-stream" : mime;
        acc.items.put(item.id, item);
        content.put(item.id, item);
        return item.id;
    }

    /** The names of the files in the user's locker. */
    public synchronized List<String> fileNames(String user) {
        List<String> names = new ArrayList<>();
        for (Item i : accounts.get(user.toLowerCase(Locale.US)).items.values()) names.add(i.name);
        return names;
    }

    /** The names of the user's albums, playlists or folders (kind "album", "playlist", "folder"). */
    public synchronized List<String> groupNames(String user, String kind) {
        List<String> names = new ArrayList<>();
        for (Group g : accounts.get(user.toLowerCase(Locale.US)).groups.values()) if (g.kind.equals(kind)) names.add(g.name);
        return names;
    }

    /** The user's linked social network accounts, each as "snsAppId:snsUserId". */
    public synchronized List<String> snsLinks(String user) {
        List<String> links = new ArrayList<>();
        for (JsonObject o : snsAccounts.getOrDefault(accounts.get(user.toLowerCase(Locale.US)).user, new ArrayList<>())) links.add(str(o, "snsAppId") + ":" + str(o, "snsUserId"));
        return links;
    }

    /** The recipient type of each share the user made (EMAIL, or the social network's id), oldest first. */
    public synchronized List<String> shareTypes(String user) {
        List<String> types = new ArrayList<>();
        for (JsonObject e : accounts.get(user.toLowerCase(Locale.US)).shares) types.add(str(e, "recipientType"));
        return types;
    }

    public void start() { http.start(); }
    public void stop() { http.stop(0); }
    public String getBaseUrl() { return base; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getRawPath().substring(path.length());
            String method = ex.getRequestMethod();
            if (p.isEmpty() || p.equals("/")) {
                String action = ex.getRequestHeaders().getFirst(ACTION_HEADER);
                byte[] body = read(ex.getRequestBody());
                JsonObject req;
                try {
                    JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    req = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    send(ex, 500, error(106, "Malformed message")); return;
                }
                JsonObject res;
                try {
                    synchronized (this) { res = signInAgain(action == null ? "" : action, req); }
                } catch (RuntimeException e) {
                    res = error(304, "Unhandled internal exception: " + e);
                }
                send(ex, res.has("error") && !res.has("sessionError") ? 500 : 200, res);
            } else if (p.equals("/upload") && method.equals("POST")) {
                upload(ex);
            } else if (p.startsWith("/upload/partial/")) {
                partial(ex, method, URLDecoder.decode(p.substring("/upload/partial/".length()), "UTF-8"));
            } else if (p.startsWith("/oauth") && method.equals("GET")) {
                oauthPage(ex, p, ex.getRequestURI().getRawQuery());
            } else if (p.startsWith("/validate/") && method.equals("GET")) {
                boolean done;
                synchronized (this) { done = validate(p.substring(10)); }
                sendRaw(ex, done ? 200 : 404, (done ? "Email address validated" : "Unknown link").getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (p.startsWith("/content/") && method.equals("GET")) {
                Item item;
                synchronized (this) { item = content.get(p.substring(9).split("/")[0]); }
                if (item == null) { sendRaw(ex, 404, new byte[0], null); return; }
                ex.getResponseHeaders().set("Content-Type", item.mime);
                sendRaw(ex, 200, item.bytes, null);
            } else {
                sendRaw(ex, 404, new byte[0], null);
            }
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ actions
    private JsonObject action(String action, JsonObject req) {
        JsonObject early = accountAction(action, req);
        if (early != null) return early;
        switch (action) {
            case "security.LoginWithUserId": return login(req);
            case "app.GetConfiguration": { JsonObject r = new JsonObject(); r.add("configuration", map(configuration)); return r; }
            case "app.GetProperties": return getProperties();
            case "metrics.LogMetrics": return new JsonObject();
            case "registration.GetTermsAndConditions": { JsonObject r = new JsonObject(); r.addProperty("tcId", "1"); r.addProperty("tcContent", "Terms of the stand-in service."); return r; }
            case "registration.GetCaptcha": return captcha();
            case "registration.RegisterUser": return register(req);
            default: break;
        }
        String token = str(req, "sessionToken");
        Account acc = token == null ? null : sessions.get(token);
        if (acc == null) return sessionError(action.equals("security.LoginWithToken") ? "Session expired" : "Not signed in");
        switch (action) {
            case "security.LoginWithToken": { JsonObject r = new JsonObject(); r.addProperty("sessionToken", token); r.addProperty("userStatus", "ACTIVE"); return r; }
            case "security.Logout": sessions.remove(token); return new JsonObject();
            case "files.ListAllFiles": return listItems(acc, "files", req, null);
            case "media.ListAllMedia": return listItems(acc, "media", req, null);
            case "music.ListAllTracks": return listItems(acc, "tracks", req, null);
            case "search.SearchFiles": return listItems(acc, "files", req, str(req, "queryString"));
            case "search.SearchMedia": return listItems(acc, "media", req, str(req, "queryString"));
            case "search.SearchTracks": return listItems(acc, "tracks", req, str(req, "queryString"));
            case "timeline.GetTimeline": return timeline(acc);
            case "files.UpdateFile": return updateItem(acc, req, "file");
            case "media.UpdateMediaObject": return updateItem(acc, req, "media");
            case "music.UpdateTrack": return updateItem(acc, req, "track");
            case "data.DeleteFile": return deleteItem(acc, str(req, "fileId"));
            case "files.CreateFolder": return createGroup(acc, "folder", obj(req, "folder"));
            case "media.CreateAlbum": return createGroup(acc, "album", obj(req, "album"));
            case "music.CreatePlaylist": return createGroup(acc, "playlist", obj(req, "playlist"));
            case "files.RetrieveAllFolders": return listGroups(acc, "folder", "folders");
            case "media.ListAlbums": return listGroups(acc, "album", "albums");
            case "music.ListPlaylists": return listGroups(acc, "playlist", "playlists");
            case "files.ListFolderContents": return groupContents(acc, str(req, "folderId"), "files", req);
            case "media.ListAlbumContents": return groupContents(acc, str(req, "albumId"), "media", req);
            case "music.ListPlaylistContents": return groupContents(acc, str(req, "playlistId"), "tracks", req);
            case "files.AddFiles": return changeGroup(acc, str(req, "folderId"), req.get("files"), true);
            case "files.RemoveFiles": return changeGroup(acc, str(req, "folderId"), req.get("files"), false);
            case "media.AddMediaObjects": return changeGroup(acc, str(req, "albumId"), req.get("media"), true);
            case "media.RemoveAlbumMediaObjects": return changeGroup(acc, str(req, "albumId"), req.get("media"), false);
            case "music.AddTracksToPlaylist": return changeGroup(acc, str(req, "playlistId"), req.get("tracks"), true);
            case "music.RemoveTracks": return changeGroup(acc, str(req, "playlistId"), req.get("tracks"), false);
            case "files.UpdateFolder": return updateGroup(acc, obj(req, "folder"));
            case "media.UpdateAlbum": return updateGroup(acc, obj(req, "album"));
            case "music.UpdatePlaylist": return updateGroup(acc, obj(req, "playlist"));
            case "files.DeleteFolder": return deleteGroup(acc, str(req, "folderId"));
            case "media.DeleteAlbum": return deleteGroup(acc, str(req, "albumId"));
            case "music.DeletePlaylist": return deleteGroup(acc, str(req, "playlistId"));
            case "data.CreateBrowserUploadTicket": return ticket(acc, req);
            case "account.GetAccountUsage": return usage(acc);
            case "registration.GetUserProfile":
            case "registration.GetRestrictedUserProfile": return profile(acc);
            case "sharing.ShareContentViaEmail":
            case "sharing.ShareContentViaSNS": return share(acc, obj(req, "_share"));
            case "sharing.RetrieveShareHistory": return shareHistory(acc, str(req, "recipientType"), str(req, "emailAddress"));
            case "sharing.RemoveShare": return removeShare(acc, str(req, "shareCode"), str(req, "shareEventId"));
            case "sharing.GetSharingRecipients": return recipients(acc);
            case "account.SaveSNSAccount": return saveSnsAccount(acc, obj(req, "snsAccount"));
            case "account.GetOAuthUrl": return oauthUrl(acc, str(req, "snsAppId"));
            case "registration.UpdateUserProfile": return updateProfile(acc, obj(req, "profile"));
            case "registration.UpdateUserRequiredInfo": return updateRequiredInfo(acc, req);
            case "registration.UpdateUserPrimaryEmail": return updatePrimaryEmail(acc, str(req, "emailAddress"));
            case "registration.SendValidationEmail": return sendValidationEmail(acc, str(req, "emailAddress"));
            case "account.GetSNSAccounts": { JsonObject r = new JsonObject(); JsonArray l = new JsonArray(); snsAccounts.getOrDefault(acc.user, new ArrayList<>()).forEach(l::add); r.add("snsAccounts", l); return r; }
            case "billing.GetPaymentInfo": return paymentInfo(acc, str(req, "filter"));
            case "subscription.UpdateSubscription": return updateSubscription(acc, obj(req, "subscription"));
            case "subscription.CancelSubscription": return cancelSubscription(acc, req);
            default: return error(102, "Method not supported: " + action);
        }
    }

    private JsonObject login(JsonObject req) {
        String user = str(req, "user"), password = str(req, "password");
        if (user == null || user.trim().isEmpty() || password == null || password.isEmpty()) return error(105, "User id and password are required");
        Account acc = accounts.get(user.trim().toLowerCase(Locale.US));
        if (acc == null || !acc.password.equals(password)) return sessionError("Invalid user id or password");
        String token = UUID.randomUUID().toString();
        sessions.put(token, acc);
        JsonObject r = new JsonObject();
        r.addProperty("sessionToken", token);
        r.addProperty("userStatus", "ACTIVE");
        return r;
    }

    /** A new captcha: a PNG of a random phrase, kept by its id until one registration answers it. */
    private JsonObject captcha() {
        String id = UUID.randomUUID().toString(), phrase = id.substring(0, 6);
        captchas.put(id, phrase);
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics(); g.drawString(phrase, 10, 25); g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", png); } catch (IOException e) { throw new UncheckedIOException(e); }
        JsonObject r = new JsonObject(); r.addProperty("captchaId", id); r.addProperty("contentType", "image/png");
        r.addProperty("content", Base64.getEncoder().encodeToString(png.toByteArray())); return r;
    }

    /** The phrase that the captcha's image shows (what a person reads off it), or null once answered. */
    public synchronized String getCaptchaPhrase(String captchaId) { return captchas.get(captchaId); }

    /** Creates the account that the request's userInfo names, once its captcha is answered and the terms accepted, and signs it in. */
    private JsonObject register(JsonObject req) {
        JsonObject u = obj(req, "userInfo");
        String user = str(u, "userId"), password = str(u, "password"), phrase = captchas.remove(String.valueOf(str(u, "captchaId")));
        if (phrase == null || !phrase.equalsIgnoreCase(str(u, "captchaPhrase"))) return error(201, "Captcha phrase did not match");
        if (user == null || user.trim().isEmpty()) return error(203, "Invalid user id");
        if (accounts.containsKey(user.trim().toLowerCase(Locale.US))) return error(202, "User id already taken");
        if (password == null || password.isEmpty()) return error(204, "Invalid password");
        if (!"ACCEPT".equals(str(req, "tcAction"))) return error(108, "Missing call parameter: tcAction");
        addAccount(user.trim(), password);
        JsonObject login = new JsonObject(); login.addProperty("user", user); login.addProperty("password", password);
        return login(login);
    }

    private JsonObject getProperties() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            JsonObject p = new JsonObject(); p.addProperty("name", e.getKey()); p.addProperty("value", e.getValue()); list.add(p);
        }
        JsonObject r = new JsonObject(); r.add("properties", list); return r;
    }

    private JsonObject listItems(Account acc, String kind, JsonObject req, String query) {
        List<Item> items = new ArrayList<>();
        for (Item i : acc.items.values()) {
            if (i.kind().equals(kind) && (query == null || i.name.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US)))) items.add(i);
        }
        return page(acc, items, kind, req);
    }

    /** Sorts by name or creation date ("asc"/"dsc") and returns the page from marker, at most limit long. */
    private JsonObject page(Account acc, List<Item> items, String field, JsonObject req) {
        Comparator<Item> c = "name".equalsIgnoreCase(str(req, "sort"))
                ? Comparator.comparing((Item i) -> i.name.toLowerCase(Locale.US)) : Comparator.comparing((Item i) -> i.created);
        items.sort("dsc".equalsIgnoreCase(str(req, "order")) ? c.reversed() : c);
        int marker = Math.max(0, num(req, "marker", 0)), limit = num(req, "limit", 0);
        int end = limit > 0 ? Math.min(items.size(), marker + limit) : items.size();
        JsonArray list = new JsonArray();
        for (int i = marker; i < end; i++) list.add(itemJson(acc, items.get(i)));
        JsonObject r = new JsonObject();
        r.addProperty("total", items.size());
        r.addProperty("count", list.size());
        r.add(field, list);
        return r;
    }

    private JsonObject timeline(Account acc) {
        JsonObject r = new JsonObject();
        for (String kind : new String[] {"media", "tracks", "files"}) r.add(kind, new JsonArray());
        List<Item> items = new ArrayList<>(acc.items.values());
        items.sort(Comparator.comparing((Item i) -> i.created).reversed());
        for (Item i : items) r.getAsJsonArray(i.kind()).add(itemJson(acc, i));
        r.addProperty("count", items.size());
        return r;
    }

    private JsonObject updateItem(Account acc, JsonObject req, String field) {
        JsonObject o = obj(req, field);
        Item item = o == null ? null : acc.items.get(str(o, "id"));
        if (item == null) return error(107, "Invalid id");
        String name = str(o, "name");
        if (name != null) {
            if (name.trim().isEmpty() || name.contains("/")) return error(109, "Invalid object name");
            item.name = name;
        }
        if (str(o, "description") != null) item.description = str(o, "description");
        JsonObject r = new JsonObject(); r.add(field, itemJson(acc, item)); return r;
    }

    private JsonObject deleteItem(Account acc, String id) {
        Item item = id == null ? null : acc.items.remove(id);
        if (item == null) return error(107, "Invalid id");
        content.remove(id);
        for (Group g : acc.groups.values()) g.itemIds.remove(id);
        for (JsonObject e : acc.shares)
            for (String kind : new String[] {"media", "tracks", "files"}) e.getAsJsonArray(kind).asList().removeIf(o -> id.equals(str(o.getAsJsonObject(), "id")));
        return new JsonObject();
    }

    private JsonObject createGroup(Account acc, String kind, JsonObject o) {
        String name = o == null ? null : str(o, "name");
        if (name == null || name.trim().isEmpty()) return error(109, "Invalid object name");
        for (Group g : acc.groups.values()) if (g.kind.equals(kind) && g.name.equalsIgnoreCase(name)) return error(111, "Object already exists");
        Group g = new Group(); g.id = UUID.randomUUID().toString(); g.kind = kind; g.name = name; g.description = str(o, "description");
        acc.groups.put(g.id, g);
        JsonObject r = new JsonObject(); r.add(kind, groupJson(acc, g)); return r;
    }

    private JsonObject listGroups(Account acc, String kind, String field) {
        JsonObject map = new JsonObject();
        for (Group g : acc.groups.values()) if (g.kind.equals(kind)) map.add(g.id, groupJson(acc, g));
        JsonObject r = new JsonObject();
        r.addProperty("total", map.size()); r.addProperty("count", map.size()); r.add(field, map);
        return r;
    }

    private JsonObject groupContents(Account acc, String id, String field, JsonObject req) {
        Group g = id == null ? null : acc.groups.get(id);
        if (g == null) return error(107, "Invalid id");
        List<Item> items = new ArrayList<>();
        for (String i : g.itemIds) items.add(acc.items.get(i));
        return page(acc, items, field, req);
    }

    private JsonObject changeGroup(Account acc, String id, JsonElement objects, boolean add) {
        Group g = id == null ? null : acc.groups.get(id);
        if (g == null) return error(107, "Invalid id");
        List<String> ids = new ArrayList<>();
        if (objects != null && objects.isJsonArray()) for (JsonElement e : objects.getAsJsonArray()) ids.add(str(e.getAsJsonObject(), "id"));
        for (String i : ids) if (!acc.items.containsKey(i)) return error(107, "Invalid id: " + i);
        for (String i : ids) {
            g.itemIds.remove(i);
            if (add) g.itemIds.add(i);
        }
        return new JsonObject();
    }

    private JsonObject updateGroup(Account acc, JsonObject o) {
        Group g = o == null ? null : acc.groups.get(str(o, "id"));
        if (g == null) return error(107, "Invalid id");
        String name = str(o, "name");
        if (name != null) {
            if (name.trim().isEmpty()) return error(109, "Invalid object name");
            for (Group other : acc.groups.values())
                if (other != g && other.kind.equals(g.kind) && other.name.equalsIgnoreCase(name)) return error(111, "Object already exists");
            g.name = name;
        }
        if (str(o, "description") != null) g.description = str(o, "description");
        return new JsonObject();
    }

    private JsonObject deleteGroup(Account acc, String id) {
        return id != null && acc.groups.remove(id) != null ? new JsonObject() : error(107, "Invalid id");
    }

    private JsonObject ticket(Account acc, JsonObject req) {
        Ticket t = new Ticket();
        int ttl = num(req, "ttl", 0) > 0 ? num(req, "ttl", 0) : (int) (TICKET_MILLIS / 1000);
        t.account = acc; t.expires = System.currentTimeMillis() + ttl * 1000L;
        String id = UUID.randomUUID().toString();
        tickets.put(id, t);
        JsonObject r = new JsonObject();
        r.addProperty("ticket", id);
        r.addProperty("lifetime", ttl);
        r.addProperty("ucmUrl", base + "/upload");
        r.addProperty("partialUploadUrl", base + "/upload/partial/");
        return r;
    }

    private JsonObject usage(Account acc) {
        long usage = 0; Map<String, Long> bytes = new HashMap<>(); Map<String, Integer> counts = new HashMap<>();
        for (Item i : acc.items.values()) {
            String k = i.mime.startsWith("image/") ? "images" : i.mime.startsWith("video/") ? "movies" : i.mime.startsWith("audio/") ? "music" : "files";
            usage += i.bytes.length;
            bytes.merge(k, (long) i.bytes.length, Long::sum);
            counts.merge(k, 1, Integer::sum);
        }
        JsonObject r = new JsonObject();
        r.addProperty("usage", usage); r.addProperty("quota", Long.parseLong(str(obj(subscriptionOf(acc), "offer"), "quota")));
        for (String k : new String[] {"images", "movies", "music", "files"}) r.addProperty(k, bytes.getOrDefault(k, 0L));
        r.addProperty("imageCount", counts.getOrDefault("images", 0)); r.addProperty("videoCount", counts.getOrDefault("movies", 0));
        r.addProperty("trackCount", counts.getOrDefault("music", 0)); r.addProperty("fileCount", counts.getOrDefault("files", 0));
        return r;
    }

    private JsonObject profile(Account acc) {
        JsonObject kept = profileOf(acc);
        JsonObject p = kept.deepCopy(); p.remove("email"); p.remove("emailValidated"); p.remove("tcId");
        if (str(kept, "email") != null) {
            JsonObject email = new JsonObject();
            email.addProperty("id", "1"); email.addProperty("type", "PRIMARY"); email.addProperty("isPreferred", true);
            email.addProperty("emailAddress", str(kept, "email")); email.addProperty("isValidated", kept.get("emailValidated").getAsBoolean());
            JsonArray emails = new JsonArray(); emails.add(email);
            p.add("emailAddresses", emails);
        }
        JsonObject r = new JsonObject(); r.add("profile", p); return r;
    }

    /** Records a share event of the named items and groups, marking each shared item with the share code. */
    private JsonObject share(Account acc, JsonObject s) {
        if (s == null) return error(108, "Missing call parameter");
        JsonObject event = new JsonObject();
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        event.addProperty("shareEventId", UUID.randomUUID().toString());
        event.addProperty("shareCode", code);
        event.addProperty("shareTime", dates.format(new Date()));
        if (str(s, "shareMessage") != null) event.addProperty("shareMessage", str(s, "shareMessage"));
        JsonArray to = obj(s, "email") != null && obj(s, "email").has("to") ? obj(s, "email").getAsJsonArray("to") : new JsonArray();
        String type = "EMAIL";
        JsonElement sns = s.get("sns");
        if (to.size() == 0 && sns != null && sns.isJsonArray() && sns.getAsJsonArray().size() > 0) type = str(sns.getAsJsonArray().get(0).getAsJsonObject(), "snsAppId");
        if (type == null || (type.equals("EMAIL") && to.size() == 0)) return error(108, "No recipients");
        if (!type.equals("EMAIL") && !snsLinks(acc.user).contains(type + ":" + str(sns.getAsJsonArray().get(0).getAsJsonObject(), "snsUserId"))) return error(109, "No linked account");
        event.addProperty("recipientType", type);
        event.add("recipientEmails", to);
        int count = 0;
        for (String kind : new String[] {"media", "tracks", "files"}) {
            JsonArray list = new JsonArray();
            JsonElement ids = s.get(kind);
            if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
                Item item = acc.items.get(id.getAsString());
                if (item == null) return error(107, "Invalid id: " + id.getAsString());
                item.shareCodes.add(code);
                list.add(itemJson(acc, item));
            }
            count += list.size();
            event.add(kind, list);
        }
        for (String[] kind : new String[][] {{"albums", "album"}, {"playlists", "playlist"}, {"folders", "folder"}}) {
            JsonArray list = new JsonArray();
            JsonElement ids = s.get(kind[0]);
            if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
                Group g = acc.groups.get(id.getAsString());
                if (g == null || !g.kind.equals(kind[1])) return error(107, "Invalid id: " + id.getAsString());
                list.add(groupJson(acc, g));
            }
            count += list.size();
            event.add(kind[0], list);
        }
        if (count == 0) return error(108, "Nothing to share");
        event.addProperty("count", count);
        event.addProperty("total", count);
        acc.shares.add(event);
        return new JsonObject();
    }

    /** recipientType is "FROM/ALL" or "FROM/{type}"; an email address narrows it to shares sent there. */
    private JsonObject shareHistory(Account acc, String recipientType, String email) {
        String type = recipientType == null || !recipientType.contains("/") ? "ALL" : recipientType.substring(recipientType.indexOf('/') + 1);
        JsonArray list = new JsonArray();
        for (JsonObject e : acc.shares) {
            if (!type.equals("ALL") && !type.equals(str(e, "recipientType"))) continue;
            if (email != null && !e.getAsJsonArray("recipientEmails").contains(new JsonPrimitive(email))) continue;
            list.add(e);
        }
        JsonObject r = new JsonObject();
        r.addProperty("total", list.size()); r.addProperty("count", list.size()); r.add("shareHistory", list);
        return r;
    }

    private JsonObject removeShare(Account acc, String code, String eventId) {
        for (JsonObject e : acc.shares) {
            if ((code != null && code.equals(str(e, "shareCode"))) || (eventId != null && eventId.equals(str(e, "shareEventId")))) {
                acc.shares.remove(e);
                for (Item i : acc.items.values()) i.shareCodes.remove(str(e, "shareCode"));
                return new JsonObject();
            }
        }
        return error(107, "Invalid id");
    }

    private JsonObject recipients(Account acc) {
        LinkedHashSet<String> emails = new LinkedHashSet<>();
        for (JsonObject e : acc.shares) for (JsonElement to : e.getAsJsonArray("recipientEmails")) emails.add(to.getAsString());
        JsonArray list = new JsonArray();
        for (String e : emails) { JsonObject r = new JsonObject(); r.addProperty("recipientType", "EMAIL"); r.addProperty("emailAddress", e); list.add(r); }
        JsonObject r = new JsonObject(); r.add("recipients", list); return r;
    }

    private JsonObject itemJson(Account acc, Item i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("name", i.name);
        o.addProperty("creationDate", dates.format(i.created));
        if (i.description != null) o.addProperty("description", i.description);
        JsonArray codes = new JsonArray(); for (String c : i.shareCodes) codes.add(c);
        o.add("shareCodes", codes);
        o.addProperty("shared", !i.shareCodes.isEmpty());
        String url = base + "/content/" + i.id + "/" + enc(i.name);
        o.addProperty("url", url);
        o.addProperty("mimeType", i.mime);
        o.addProperty("contentSize", (long) i.bytes.length);
        int dot = i.name.lastIndexOf('.');
        if (dot > 0) { o.addProperty("extension", i.name.substring(dot + 1)); o.addProperty("format", i.name.substring(dot + 1).toLowerCase(Locale.US)); }
        if (!i.kind().equals("files")) o.addProperty("streamUrl", url);
        if (i.mime.startsWith("video/") && o.has("format") && (o.get("format").getAsString().equals("mp4") || o.get("format").getAsString().equals("3gp"))) {
            // a video that plays on the phone as it is is its own preview (the stand-in transcodes nothing)
            JsonObject preview = new JsonObject(); preview.addProperty("url", url); preview.addProperty("format", o.get("format").getAsString());
            JsonArray previews = new JsonArray(); previews.add(preview); o.add("previews", previews);
        }
        if (i.kind().equals("tracks")) { JsonObject tags = songTags(i.bytes); if (tags.size() > 0) o.add("metadata", tags); }
        if (i.mime.startsWith("image/")) {
            JsonObject preview = new JsonObject(); preview.addProperty("url", url); preview.addProperty("format", o.has("format") ? o.get("format").getAsString() : "jpg");
            JsonArray previews = new JsonArray(); previews.add(preview); o.add("previews", previews);
        }
        JsonArray collections = new JsonArray();
        for (Group g : acc.groups.values()) if (g.itemIds.contains(i.id)) { JsonObject c = new JsonObject(); c.addProperty("id", g.id); c.addProperty("name", g.name); collections.add(c); }
        o.add("collections", collections);
        return o;
    }

    private JsonObject groupJson(Account acc, Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        if (g.description != null) o.addProperty("description", g.description);
        o.addProperty("creationDate", dates.format(g.created));
        long size = 0;
        for (String i : g.itemIds) size += acc.items.get(i).bytes.length;
        o.addProperty("count", g.itemIds.size());
        o.addProperty("size", size);
        if (g.kind.equals("album") && !g.itemIds.isEmpty()) {
            JsonObject first = itemJson(acc, acc.items.get(g.itemIds.get(0)));
            if (first.has("previews")) o.add("previews", first.get("previews"));
        }
        return o;
    }

    /** A song's ID3 tags (version 2 text frames, else the version 1 block at the end) as metadata TITLE, ARTIST, ALBUM. */
    static JsonObject songTags(byte[] b) {
        JsonObject tags = new JsonObject();
        String[][] names = {{"TIT2", "TITLE"}, {"TPE1", "ARTIST"}, {"TALB", "ALBUM"}};
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            int end = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            for (int at = 10; at + 10 <= Math.min(end, b.length) && b[at] != 0; ) {
                String id = new String(b, at, 4, StandardCharsets.ISO_8859_1);
                int size = b[3] == 4 ? (b[at + 4] & 0x7f) << 21 | (b[at + 5] & 0x7f) << 14 | (b[at + 6] & 0x7f) << 7 | (b[at + 7] & 0x7f)
                        : (b[at + 4] & 0xff) << 24 | (b[at + 5] & 0xff) << 16 | (b[at + 6] & 0xff) << 8 | (b[at + 7] & 0xff);
                if (size <= 0 || at + 10 + size > b.length) break;
                for (String[] n : names) if (n[0].equals(id)) {
                    java.nio.charset.Charset cs = b[at + 10] == 1 ? StandardCharsets.UTF_16 : b[at + 10] == 2 ? StandardCharsets.UTF_16BE
                            : b[at + 10] == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
                    String v = new String(b, at + 11, size - 1, cs).replace("\u0000", "").trim();
                    if (!v.isEmpty()) tags.addProperty(n[1], v);
                }
                at += 10 + size;
            }
        } else if (b.length >= 128 && b[b.length - 128] == 'T' && b[b.length - 127] == 'A' && b[b.length - 126] == 'G') {
            for (int k = 0; k < 3; k++) {
                String v = new String(b, b.length - 125 + 30 * k, 30, StandardCharsets.ISO_8859_1).replace("\u0000", "").trim();
                if (!v.isEmpty()) tags.addProperty(names[k][1], v);
            }
        }
        return tags;
    }

    // ------------------------------------------------------------------ social networks
    /** Links a social network account given by its user id and password (the network itself is not asked). */
    private JsonObject saveSnsAccount(Account acc, JsonObject a) {
        String app = str(a, "snsAppId"), user = str(a, "snsUserId"), password = str(a, "snsPassword");
        if (app == null || user == null || user.trim().isEmpty() || password == null || password.isEmpty()) return error(105, "User id and password are required");
        linkSns(acc, app, user.trim());
        return new JsonObject();
    }

    private void linkSns(Account acc, String app, String user) {
        List<JsonObject> list = snsAccounts.computeIfAbsent(acc.user, k -> new ArrayList<>());
        list.removeIf(o -> app.equals(str(o, "snsAppId")));
        JsonObject o = new JsonObject(); o.addProperty("appId", "3S"); o.addProperty("snsAppId", app); o.addProperty("snsUserId", user);
        list.add(o);
    }

    /** The address of the sign-in page for a network that links by OAuth: {base}/oauth?snsAppId=..&state=.. */
    private JsonObject oauthUrl(Account acc, String app) {
        if (app == null) return error(108, "Missing call parameter: snsAppId");
        String state = UUID.randomUUID().toString();
        oauthStates.put(state, acc);
        JsonObject r = new JsonObject(); r.addProperty("oauthUrl", base + "/oauth?snsAppId=" + enc(app) + "&state=" + state); return r;
    }

    /**
     * A plain page in place of the network's own: /oauth asks for the network's user name and allows; /oauth/allow
     * links the account to the locker user of the state and says to go back, which ends the app's sign-in screen.
     */
    private void oauthPage(HttpExchange ex, String p, String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (query != null) for (String kv : query.split("&")) { int eq = kv.indexOf('='); if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8")); }
        String page;
        synchronized (this) {
            Account acc = q.get("state") == null ? null : oauthStates.get(q.get("state"));
            if (acc == null) page = "<p>This sign-in link is no longer valid.</p>";
            else if (p.equals("/oauth")) page = "<form action=\"" + path + "/oauth/allow\"><input type=\"hidden\" name=\"snsAppId\" value=\"" + q.get("snsAppId")
                    + "\"><input type=\"hidden\" name=\"state\" value=\"" + q.get("state") + "\">User name <input name=\"user\"> <input type=\"submit\" value=\"Allow\"></form>";
            else if (q.get("user") == null || q.get("user").trim().isEmpty() || q.get("snsAppId") == null) page = "<p>Enter your user name.</p>";
            else { oauthStates.remove(q.get("state")); linkSns(acc, q.get("snsAppId"), q.get("user").trim()); page = "<p>Connected. Press Back to return.</p>"; }
        }
        sendRaw(ex, 200, ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    // ------------------------------------------------------------------ account jobs
    /** For a test: an outage of the whole service (every action but the app's configuration answers IS_OUTAGE), or its end. */
    public synchronized void setOutage(boolean on) { outage = on; configuration.put("is_outage", on ? "Y" : "N"); }

    /**
     * For a test: the account's state that its next sign-in meets: UPDATED_TC (new terms to accept),
     * VALIDATE_EMAIL (its email address awaits validation), CANCELLED (reactivated by accepting the
     * terms), or null for none.
     */
    public synchronized void setAccountState(String user, String state) {
        Account acc = accounts.get(user.toLowerCase(Locale.US));
        if (state == null) states.remove(acc.user); else states.put(acc.user, state);
        if ("VALIDATE_EMAIL".equals(state)) profileOf(acc).addProperty("emailValidated", false);
        if ("CANCELLED".equals(state)) subscriptionOf(acc).addProperty("status", "CANCELLED");
    }

    public synchronized String getAccountState(String user) { return states.get(accounts.get(user.toLowerCase(Locale.US)).user); }

    /** For a test: ends every session of the account, as a session that times out. */
    public synchronized void endSessions(String user) { sessions.values().removeIf(a -> a.user.equalsIgnoreCase(user)); }

    /** For a test: the account's profile has no email address (an ID that is no email address). */
    public synchronized void removeEmail(String user) { profileOf(accounts.get(user.toLowerCase(Locale.US))).remove("email"); }

    /** For a test: an offer on sale, its quota in bytes, its price "0.0" when free. */
    public synchronized void addOffer(String id, String name, String price, long quota, String period) {
        JsonObject o = new JsonObject();
        o.addProperty("offerId", id); o.addProperty("offerName", name); o.addProperty("offerDescription", name + " storage");
        o.addProperty("price", price); o.addProperty("quota", String.valueOf(quota)); o.addProperty("period", period);
        offers.add(o);
    }

    /** For a test: a payment method on file, "card" (shown by its profile name) or "ctn" (a phone number). */
    public synchronized void addPaymentMethod(String user, String method, String instrumentType, String nameOrNumber) {
        JsonObject b = new JsonObject();
        b.addProperty("paymentMethod", method); b.addProperty("instrumentType", instrumentType); b.addProperty("isCurrentlyBilled", false);
        b.addProperty(method.equals("card") ? "profileName" : "ctn", nameOrNumber);
        paymentMethods.computeIfAbsent(accounts.get(user.toLowerCase(Locale.US)).user, k -> new ArrayList<>()).add(b);
    }

    /** For a test: a social network account (snsAppId FB, TW, ...) linked to the user's account. */
    public synchronized void linkSocialAccount(String user, String snsAppId, String snsUserId, String accountName) {
        JsonObject a = new JsonObject();
        a.addProperty("appId", snsAppId); a.addProperty("snsAppId", snsAppId); a.addProperty("snsUserId", snsUserId);
        a.addProperty("snsAccountName", accountName); a.addProperty("passwordAlwaysRequired", false);
        snsAccounts.computeIfAbsent(accounts.get(user.toLowerCase(Locale.US)).user, k -> new ArrayList<>()).add(a);
    }

    /** The profile fields kept for the user (names, birth date, email, accepted terms). */
    public synchronized JsonObject getProfile(String user) { return profileOf(accounts.get(user.toLowerCase(Locale.US))).deepCopy(); }

    public synchronized JsonObject getSubscription(String user) { return subscriptionOf(accounts.get(user.toLowerCase(Locale.US))).deepCopy(); }

    /** The subscription cancellations recorded (user, offerId, reasonCode, reasonComments, date). */
    public synchronized List<JsonObject> getCancellations() { return new ArrayList<>(cancellations); }

    /** The mails sent to the address, each {subject, body}. */
    public synchronized List<String[]> getMails(String to) {
        List<String[]> list = new ArrayList<>();
        for (String[] m : mails) if (m[0].equalsIgnoreCase(to)) list.add(new String[] {m[1], m[2]});
        return list;
    }

    private JsonObject profileOf(Account acc) {
        return profiles.computeIfAbsent(acc.user, k -> {
            JsonObject p = new JsonObject();
            if (acc.user.contains("@")) { p.addProperty("email", acc.user); p.addProperty("emailValidated", true); }
            return p;
        });
    }

    private JsonObject subscriptionOf(Account acc) {
        JsonObject s = subscriptions.computeIfAbsent(acc.user, k -> {
            JsonObject n = new JsonObject();
            n.addProperty("serviceName", "locker"); n.addProperty("status", "ACTIVE"); n.addProperty("creationDate", dates.format(new Date()));
            n.add("offer", offers.get(0).deepCopy());
            return n;
        });
        long used = 0;
        for (Item i : acc.items.values()) used += i.bytes.length;
        s.addProperty("currentStorage", String.valueOf(used));
        return s;
    }

    /** Outage; the account states that a sign-in meets; terms accepted in a session; mails asked for without one. Null for other actions. */
    private JsonObject accountAction(String action, JsonObject req) {
        if (outage && !action.startsWith("app.") && !action.startsWith("metrics.")) return stateError("IS_OUTAGE", null, null, "Service outage");
        if (action.equals("registration.ResetPassword")) return resetPassword(str(req, "userId"));
        if (action.equals("registration.SendUserId")) return sendUserId(str(req, "emailAddress"));
        Account acc = sessions.get(String.valueOf(str(req, "sessionToken")));
        if (action.equals("security.LoginWithUserId")) {
            JsonObject r = login(req);
            return r.has("sessionToken") ? loginState(sessions.get(str(r, "sessionToken")), str(r, "sessionToken")) : r;
        }
        if (action.equals("security.LoginWithToken") && acc != null) return loginState(acc, str(req, "sessionToken"));
        if (action.equals("registration.RegisterUser") && obj(req, "userInfo") == null && acc != null) return acceptTerms(acc, req);
        return null;
    }

    /** A session's answer: its token, or the session error of the account's state along with the token. */
    private JsonObject loginState(Account acc, String token) {
        String state = states.get(acc.user);
        if (state == null) { JsonObject r = new JsonObject(); r.addProperty("sessionToken", token); r.addProperty("userStatus", "ACTIVE"); return r; }
        if (state.equals("VALIDATE_EMAIL")) return stateError("VALIDATE_EMAIL", token, "ACTIVE", "Email address not validated");
        return stateError("UPDATED_TC", token, state.equals("UPDATED_TC") ? "ACTIVE" : "CANCELLED", "Terms and conditions to accept");
    }

    private static JsonObject stateError(String type, String token, String userStatus, String msg) {
        JsonObject r = sessionError(msg);
        r.getAsJsonObject("sessionError").addProperty("type", type);
        if (token != null) r.addProperty("sessionToken", token);
        if (userStatus != null) r.addProperty("userStatus", userStatus);
        return r;
    }

    /**
     * The terms accepted in a session. A cancelled account first accepts the terms and hears that it
     * is cancelled; accepting again reactivates it. An email address awaiting validation stops both.
     */
    private JsonObject acceptTerms(Account acc, JsonObject req) {
        String token = str(req, "sessionToken"), state = states.get(acc.user);
        if (!"ACCEPT".equals(str(req, "tcAction"))) return error(108, "Missing call parameter: tcAction");
        if ("VALIDATE_EMAIL".equals(state)) return stateError("VALIDATE_EMAIL", token, "ACTIVE", "Email address not validated");
        profileOf(acc).addProperty("tcId", str(req, "tcId") == null ? "1" : str(req, "tcId"));
        if ("CANCELLED".equals(state)) { states.put(acc.user, "REACTIVATE"); return stateError("UPDATED_TC", token, "CANCELLED", "Account cancelled"); }
        states.remove(acc.user);
        if ("REACTIVATE".equals(state)) subscriptionOf(acc).addProperty("status", "ACTIVE");
        JsonObject r = new JsonObject(); r.addProperty("sessionToken", token); r.addProperty("userStatus", "ACTIVE"); return r;
    }

    /** A request that carries the user's password (a sign-in again after a session ended) runs in a new session, whose token it answers. */
    private JsonObject signInAgain(String action, JsonObject req) {
        if (str(req, "password") == null || action.startsWith("security.") || outage) return action(action, req);
        JsonObject login = login(req);
        if (!login.has("sessionToken")) return login;
        req.addProperty("sessionToken", str(login, "sessionToken"));
        JsonObject r = action(action, req);
        r.addProperty("sessionToken", str(login, "sessionToken"));
        return r;
    }

    private JsonObject updateProfile(Account acc, JsonObject p) {
        if (p == null) return error(108, "Missing call parameter: profile");
        JsonObject kept = profileOf(acc);
        for (String f : new String[] {"firstName", "middleName", "lastName", "birthYear", "birthMonth", "birthDay", "gender", "aboutMe"})
            if (str(p, f) != null) kept.addProperty(f, str(p, f));
        return new JsonObject();
    }

    /** The email address (awaiting validation) and birth date that an account without them must give. */
    private JsonObject updateRequiredInfo(Account acc, JsonObject req) {
        String email = str(req, "emailAddress");
        if (!isEmail(email)) return error(210, "Invalid email address");
        JsonObject kept = profileOf(acc);
        kept.addProperty("email", email); kept.addProperty("emailValidated", false);
        for (String f : new String[] {"birthYear", "birthMonth", "birthDay"}) if (str(req, f) != null) kept.addProperty(f, str(req, f));
        return new JsonObject();
    }

    private static boolean isEmail(String s) { return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    /** A new primary email address, which awaits validation. */
    private JsonObject updatePrimaryEmail(Account acc, String email) {
        if (!isEmail(email)) return error(210, "Invalid email address");
        JsonObject kept = profileOf(acc);
        kept.addProperty("email", email); kept.addProperty("emailValidated", false);
        return new JsonObject();
    }

    /** Mails a validation link ({base}/validate/{code}) for the account's email address. */
    private JsonObject sendValidationEmail(Account acc, String email) {
        JsonObject kept = profileOf(acc);
        if (email == null) email = str(kept, "email");
        if (email == null || !email.equalsIgnoreCase(str(kept, "email"))) return error(210, "Invalid email address");
        String code = UUID.randomUUID().toString().replace("-", "");
        validations.put(code, acc.user);
        mails.add(new String[] {email, "Validate your email address", "Open " + base + "/validate/" + code + " to validate " + email + "."});
        return new JsonObject();
    }

    /** The validation link of a mail: the account's email address is validated. */
    private boolean validate(String code) {
        String user = validations.remove(code);
        if (user == null) return false;
        profiles.get(user).addProperty("emailValidated", true);
        if ("VALIDATE_EMAIL".equals(states.get(user))) states.remove(user);
        return true;
    }

    /** A new password for the user id, mailed to the account's email address. */
    private JsonObject resetPassword(String userId) {
        Account acc = userId == null ? null : accounts.get(userId.trim().toLowerCase(Locale.US));
        if (acc == null) return error(203, "Invalid user id");
        String email = str(profileOf(acc), "email");
        if (email == null) return error(210, "No email address on file");
        acc.password = UUID.randomUUID().toString().substring(0, 8);
        mails.add(new String[] {email, "Your new password", "The new password of " + acc.user + " is " + acc.password + "."});
        return new JsonObject();
    }

    /** Mails the user ids whose email address is the one given. */
    private JsonObject sendUserId(String email) {
        List<String> ids = new ArrayList<>();
        for (Account a : accounts.values()) if (email != null && email.equalsIgnoreCase(str(profileOf(a), "email"))) ids.add(a.user);
        if (ids.isEmpty()) return error(210, "No account with this email address");
        mails.add(new String[] {email, "Your user ID", "The user ID for " + email + ": " + String.join(", ", ids) + "."});
        return new JsonObject();
    }

    /** filter: "offer|subscription|billingctns" or a part of it; all three when absent. */
    private JsonObject paymentInfo(Account acc, String filter) {
        List<String> parts = java.util.Arrays.asList((filter == null ? "offer|subscription|billingctns" : filter).split("\\|"));
        JsonObject r = new JsonObject();
        if (parts.contains("offer")) { JsonArray l = new JsonArray(); offers.forEach(o -> l.add(o.deepCopy())); r.add("offers", l); }
        if (parts.contains("subscription")) r.add("subscription", subscriptionOf(acc).deepCopy());
        if (parts.contains("billingctns")) { JsonArray l = new JsonArray(); paymentMethods.getOrDefault(acc.user, new ArrayList<>()).forEach(l::add); r.add("billingInstruments", l); }
        return r;
    }

    /** A free offer is taken at once; no payment service stands behind the stand-in, so a paid one is declined. */
    private JsonObject updateSubscription(Account acc, JsonObject s) {
        JsonObject chosen = s == null ? null : obj(s, "offer"), offer = null;
        for (JsonObject o : offers) if (chosen != null && o.get("offerId").getAsString().equals(str(chosen, "offerId"))) offer = o;
        if (offer == null) return error(107, "Invalid offer id");
        if (Double.parseDouble(str(offer, "price")) != 0) {
            JsonObject instrument = obj(s, "billingInstrument");
            boolean phone = instrument != null && "ctn".equalsIgnoreCase(str(instrument, "paymentMethod"));
            return error(phone ? 317 : 318, phone ? "Payment declined: insufficient balance" : "Payment declined: invalid credit card");
        }
        JsonObject sub = subscriptionOf(acc);
        sub.add("offer", offer.deepCopy()); sub.addProperty("status", "ACTIVE"); sub.remove("billingInstrument");
        return new JsonObject();
    }

    /** Records the cancellation with its reason; the account is cancelled (its next sign-in offers to reactivate it). */
    private JsonObject cancelSubscription(Account acc, JsonObject req) {
        JsonObject sub = subscriptionOf(acc);
        String offerId = str(req, "offerId");
        if (offerId != null && !offerId.equals(str(obj(sub, "offer"), "offerId"))) return error(107, "Invalid offer id");
        JsonObject c = new JsonObject();
        c.addProperty("user", acc.user); c.addProperty("offerId", str(obj(sub, "offer"), "offerId"));
        c.addProperty("reasonCode", str(req, "reasonCode")); c.addProperty("reasonComments", str(req, "reasonComments"));
        c.addProperty("date", dates.format(new Date()));
        cancellations.add(c);
        sub.addProperty("status", "CANCELLED");
        states.put(acc.user, "CANCELLED");
        return new JsonObject();
    }

    // ------------------------------------------------------------------ uploads
    /** One multipart POST: fields Upload-Token, Object-Name, X-Duplicate, Created-Date and the File part. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) { ucmError(ex, 108, "Not a multipart upload"); return; }
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String all = new String(read(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!n.find()) continue;
            if (headers.contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        String id;
        synchronized (this) {
            Account acc = useTicket(ex, fields.get("Upload-Token"), true);
            if (acc == null) return;
            if (file == null || fields.get("Object-Name") == null) { ucmError(ex, 108, "Missing call parameter"); return; }
            id = store(ex, acc, fields.get("Object-Name"), file, parseDate(fields.get("Created-Date")), !"false".equals(fields.get("X-Duplicate")));
        }
        if (id == null) return;
        ex.getResponseHeaders().set("Content-Id", id);
        sendRaw(ex, 200, new byte[0], null);
    }

    /** POST {name}?length=n opens an upload, PUT {uploadId} sends a content-range chunk, GET {uploadId} tells the bytes held. */
    private void partial(HttpExchange ex, String method, String name) throws IOException {
        String token = ex.getRequestHeaders().getFirst("x-upload-token");
        byte[] chunk = read(ex.getRequestBody());
        synchronized (this) {
            if (method.equals("POST")) {
                Account acc = useTicket(ex, token, false);
                if (acc == null) return;
                Matcher m = Pattern.compile("(?:^|&)length=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
                if (name.isEmpty() || !m.find()) { ucmError(ex, 108, "Missing call parameter"); return; }
                Partial p = new Partial(); p.account = acc; p.name = name; p.length = Long.parseLong(m.group(1));
                p.created = parseDate(ex.getRequestHeaders().getFirst("X-Created-Date"));
                String id = UUID.randomUUID().toString();
                partials.put(id, p);
                ex.getResponseHeaders().set("Upload-id", id);
                sendRaw(ex, 204, null, null);
                return;
            }
            Partial p = partials.get(name);
            Account acc = useTicket(ex, token, method.equals("PUT"));
            if (acc == null) return;
            if (p == null || p.account != acc) { ucmError(ex, 148, "Unknown upload id"); return; }
            if (method.equals("GET")) {
                sendRaw(ex, 200, ("{\"bytes\":" + p.data.size() + "}").getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (!method.equals("PUT")) { ucmError(ex, 108, "Method not supported"); return; }
            Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("content-range")));
            if (!m.matches() || Long.parseLong(m.group(3)) != p.length || Long.parseLong(m.group(1)) > p.data.size()
                    || Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != chunk.length) { ucmError(ex, 150, "Bad content range"); return; }
            byte[] held = p.data.toByteArray();
            p.data.reset();
            p.data.write(held, 0, (int) Long.parseLong(m.group(1)));
            p.data.write(chunk, 0, chunk.length);
            if (p.data.size() >= p.length) {
                partials.remove(name);
                String id = store(ex, acc, p.name, p.data.toByteArray(), p.created, !"false".equals(ex.getRequestHeaders().getFirst("X-Duplicate")));
                if (id == null) return;
                ex.getResponseHeaders().set("Content-Id", id);
            }
            sendRaw(ex, 204, null, null);
        }
    }

    /** The ticket's account, or null after answering with the upload error; content-carrying requests use a ticket up. */
    private Account useTicket(HttpExchange ex, String token, boolean consume) throws IOException {
        Ticket t = token == null ? null : tickets.get(token);
        if (t == null) { ucmError(ex, token == null ? 108 : 120, token == null ? "Missing upload token" : "Upload token already used"); return null; }
        if (t.expires < System.currentTimeMillis()) { tickets.remove(token); ucmError(ex, 119, "Upload token expired"); return null; }
        if (consume) tickets.remove(token);
        return t.account;
    }

    private String store(HttpExchange ex, Account acc, String name, byte[] bytes, Date created, boolean duplicates) throws IOException {
        long used = 0;
        for (Item i : acc.items.values()) {
            used += i.bytes.length;
            if (!duplicates && i.name.equals(name)) { ucmError(ex, 133, "Duplicate object"); return null; }
        }
        if (used + bytes.length > QUOTA) { ucmError(ex, 125, "Over quota"); return null; }
        Item item = new Item();
        item.id = UUID.randomUUID().toString().replace("-", "");
        item.name = name; item.bytes = bytes; item.created = created;
        String mime = URLConnection.guessContentTypeFromName(name);
        item.mime = mime == null ? "application/octet-stream" : mime;
        acc.items.put(item.id, item);
        content.put(item.id, item);
        return item.id;
    }

    // ------------------------------------------------------------------ helpers
    private static Date parseDate(String s) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try { return s == null ? new Date() : f.parse(s); } catch (ParseException e) { return new Date(); }
    }

    private static JsonObject error(int code, String msg) {
        JsonObject e = new JsonObject(); e.addProperty("errorCode", code); e.addProperty("errorMsg", msg);
        JsonObject r = new JsonObject(); r.add("error", e); return r;
    }

    private static JsonObject sessionError(String msg) {
        JsonObject r = error(15001, msg);
        JsonObject s = new JsonObject(); s.addProperty("type", "INVALID_CREDENTIALS");
        r.add("sessionError", s);
        return r;
    }

    private void ucmError(HttpExchange ex, int code, String msg) throws IOException {
        JsonObject o = new JsonObject(); o.addProperty("code", code); o.addProperty("message", msg);
        sendRaw(ex, code == 119 || code == 120 ? 401 : 400, o.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static JsonObject map(Map<String, String> m) {
        JsonObject o = new JsonObject(); for (Map.Entry<String, String> e : m.entrySet()) o.addProperty(e.getKey(), e.getValue()); return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key, int def) {
        try { return str(o, key) == null ? def : Integer.parseInt(str(o, key)); } catch (NumberFormatException e) { return def; }
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        sendRaw(ex, status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static void sendRaw(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) { ex.sendResponseHeaders(status, -1); return; }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
