// A stand-in for the app's sharing service (below /cs/), kept in memory: shares with members and resources.
package stubs.syncdrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * The sharing service as the app's share client reaches it (XML of the share media type in the share
 * namespace): a user creates shares of resources for members (user/{uid}/shares), lists and counts the
 * shares that are theirs or that name them (shares, shares/count; filter=groupspace: the group spaces), reads one,
 * changes its members (in XML or, as a group space's member update sends them, JSON), resources and visibility, sends its notification again; members read its resources, view,
 * accept, decline and leave it. A share token (auth, or several at once: auth/multi, JSON) lets a member act on one
 * share, and on a group space's repository and usage in the storage service (to change it, with more than read
 * permissions). Public shares get a link below public/, where reports of abuse (public/abuse, JSON) are also kept. A group
 * space is one of the owner's repositories (created through the storage service), shared under its name once its
 * members are first set; its one resource is the repository (type repo, its name as resource id).
 */
public class ShareService implements SyncDriveServer.Service {

    static final String NS = "http://cloud.share.bridato.com/ns/1.0";
    static final String TYPE = "application/vnd.bridato.cloud.share-1.0+xml";
    static final String JSON_TYPE = "application/vnd.bridato.cloud.share-1.1+json";

    /** share uid -> share */
    final Map<String, Share> shares = new LinkedHashMap<String, Share>();
    /** share token -> {share uid, lcid} */
    final Map<String, String[]> shareTokens = new TreeMap<String, String[]>();
    /** the reports of abuse received, each the JSON document as sent */
    final List<String> abuseReports = new ArrayList<String>();

    static final class Share {
        final String uid;
        final String inviteKey = Long.toHexString(UUID.randomUUID().getMostSignificantBits());
        final long created = System.currentTimeMillis();
        long modified = created;
        String owner;
        String name;
        String visibility = "private";
        String message;
        String permissions;
        String expiresIn;
        final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
        final List<Map<String, String>> resources = new ArrayList<Map<String, String>>();

        Share(String uid) {
            this.uid = uid;
        }
    }

    static final String[] MEMBER_FIELDS = {"uid", "userUid", "firstName", "lastName", "phoneNumber", "email", "contactId",
            "groupId", "permissions", "viewedSinceShareLastModified", "membershipStatus", "inviteKey"};
    static final String[] RESOURCE_FIELDS = {"uid", "name", "type", "subType", "mimeType", "resourceId", "location",
            "contentToken", "checksum", "size", "lastModifiedDate"};

    /** The abuse reports received so far, each the JSON document as it came. */
    public final synchronized List<String> abuseReports() {
        return new ArrayList<String>(abuseReports);
    }

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        String method = ex.getRequestMethod();
        String[] p = path.split("/");
        Map<String, List<String>> params = "GET".equals(method) || "DELETE".equals(method) ? query
                : body.length > 0 && body[0] == '<' ? query : SyncDriveServer.form(new String(body, StandardCharsets.UTF_8));
        if ("public/abuse".equals(path) && "POST".equals(method)) {
            server.userOf(ex);
            String json = new String(body, StandardCharsets.UTF_8);
            if (!json.contains("\"shareUid\"") || !json.contains("\"reason\"")) {
                throw new SyncDriveServer.Failure(400, 4001, "a report needs the share and a reason");
            }
            abuseReports.add(json);
            SyncDriveServer.sendJson(ex, 201, "{\"status\":\"received\"}");
        } else if ("auth".equals(path) && "POST".equals(method)) {
            String lcid = server.userOf(ex);
            Share s = shares.get(SyncDriveServer.one(params, "username"));
            if (s == null || role(s, lcid) == null) {
                throw new SyncDriveServer.Failure(404, 4044, "no share " + SyncDriveServer.one(params, "username"));
            }
            sendAuth(ex, s, lcid);
        } else if ("auth/multi".equals(path) && "POST".equals(method)) {
            // share tokens of several shares at once (JSON), in the order asked
            String lcid = server.userOf(ex);
            StringBuilder sb = new StringBuilder("{\"shareAuths\":[");
            List<String> uids = params.get("shareUid");
            for (int i = 0; uids != null && i < uids.size(); i++) {
                Share s = shares.get(uids.get(i));
                if (s == null || role(s, lcid) == null) {
                    throw new SyncDriveServer.Failure(404, 4044, "no share " + uids.get(i));
                }
                sb.append(i > 0 ? "," : "").append("{\"shareUid\":\"").append(s.uid).append("\",\"shareToken\":\"")
                        .append(newToken(s, lcid)).append("\",\"permissions\":\"").append(permissionsOf(s, lcid)).append("\"}");
            }
            SyncDriveServer.sendJson(ex, 200, sb.append("]}").toString());
        } else if ("auth/refresh".equals(path) && "POST".equals(method)) {
            String[] old = shareTokens.remove(SyncDriveServer.one(params, "refresh_token"));
            if (old == null || !shares.containsKey(old[0])) {
                throw new SyncDriveServer.Failure(401, 4013, "unknown share token");
            }
            sendAuth(ex, shares.get(old[0]), old[1]);
        } else if (p.length == 3 && "user".equals(p[0]) && "shares".equals(p[2]) && "POST".equals(method)) {
            String lcid = server.userOf(ex);
            if (!lcid.equals(SyncDriveServer.decode(p[1]))) {
                throw new SyncDriveServer.Failure(403, 4030, "shares of another user");
            }
            Element e = SyncDriveServer.parse(body);
            Share s = new Share(UUID.randomUUID().toString());
            s.owner = lcid;
            s.name = SyncDriveServer.text(e, "name");
            s.message = SyncDriveServer.text(e, "notificationMessage");
            s.permissions = SyncDriveServer.text(e, "permissions");
            s.expiresIn = SyncDriveServer.text(e, "expiresIn");
            if (SyncDriveServer.text(e, "visibility") != null) {
                s.visibility = SyncDriveServer.text(e, "visibility");
            }
            s.members.addAll(children(e, "member", MEMBER_FIELDS));
            s.resources.addAll(children(e, "resource", RESOURCE_FIELDS));
            if (s.resources.isEmpty()) {
                throw new SyncDriveServer.Failure(400, 4003, "a share needs a resource");
            }
            for (Map<String, String> m : s.members) {
                joined(server, m);
            }
            shares.put(s.uid, s);
            sendXml(ex, 201, shareXml(server, s, lcid, true));
        } else if (p.length == 4 && "user".equals(p[0]) && "shares".equals(p[2]) && "GET".equals(method)) {
            String lcid = server.userOf(ex);
            Share s = mine(server, ex, p[3]);
            sendXml(ex, 200, shareXml(server, s, lcid, true));
        } else if (p.length == 1 && "shares".equals(p[0]) && "GET".equals(method)) {
            String lcid = server.userOf(ex);
            String filter = SyncDriveServer.one(query, "filter");
            int count = SyncDriveServer.number(SyncDriveServer.one(query, "count"), 0);
            StringBuilder sb = new StringBuilder("<shares xmlns=\"" + NS + "\">");
            int n = 0;
            for (Share s : matching(lcid, filter)) {
                if (count > 0 && n++ >= count) {
                    break;
                }
                sb.append(shareXml(server, s, lcid, false));
            }
            sendXml(ex, 200, sb.append("</shares>").toString());
        } else if (p.length == 2 && "shares".equals(p[0]) && "count".equals(p[1]) && "GET".equals(method)) {
            String lcid = server.userOf(ex);
            sendXml(ex, 200, "<count xmlns=\"" + NS + "\"><value>" + matching(lcid, SyncDriveServer.one(query, "filter")).size()
                    + "</value></count>");
        } else if (p.length >= 2 && "shares".equals(p[0])) {
            String[] who = caller(server, ex);
            Share s = shares.get(SyncDriveServer.decode(p[1]));
            if (s == null && who[0] == null && server.repos.containsKey(who[1])
                    && server.repos.get(who[1]).containsKey(SyncDriveServer.decode(p[1]))) {
                // a group space: one of the owner's repositories, shared under its name
                s = new Share(SyncDriveServer.decode(p[1]));
                s.owner = who[1];
                s.name = s.uid;
                Map<String, String> repository = new LinkedHashMap<String, String>();
                repository.put("uid", UUID.randomUUID().toString());
                repository.put("name", s.uid);
                repository.put("type", "repo");
                repository.put("resourceId", s.uid);
                repository.put("location", server.getAddress() + "/dv/user/" + SyncDriveServer.enc(who[1]) + "/repository/"
                        + SyncDriveServer.enc(s.uid));
                repository.put("lastModifiedDate", SyncDriveServer.iso(s.created));
                s.resources.add(repository);
                shares.put(s.uid, s);
            }
            if (s == null || (who[0] != null && !who[0].equals(s.uid))) {
                throw new SyncDriveServer.Failure(404, 4044, "no share " + SyncDriveServer.decode(p[1]));
            }
            String lcid = who[1];
            String role = role(s, lcid);
            if (role == null) {
                throw new SyncDriveServer.Failure(403, 4031, "not a member of the share");
            }
            String op = p.length > 2 ? p[2] : "";
            if (op.isEmpty() && "GET".equals(method)) {
                sendXml(ex, 200, shareXml(server, s, lcid, true));
            } else if ("members".equals(op) && "GET".equals(method)) {
                sendXml(ex, 200, membersXml(s, query.get("uid")));
            } else if ("members".equals(op) && "PUT".equals(method) && "owner".equals(role)) {
                // the members as XML, or as JSON ({"members": [...]}, the form a group space's member update sends)
                boolean json = body.length > 0 && body[0] == '{';
                Element e = json ? null : SyncDriveServer.parse(body);
                List<Map<String, String>> given = json ? jsonMembers(body) : children(e, "member", MEMBER_FIELDS);
                for (Map<String, String> m : given) {
                    // a member is known by its uid, else by its e-mail address or number
                    Map<String, String> old = find(s.members, m.get("uid"));
                    for (Map<String, String> o : s.members) {
                        if (old == null && ((m.get("email") != null && m.get("email").equals(o.get("email")))
                                || (m.get("phoneNumber") != null && m.get("phoneNumber").equals(o.get("phoneNumber"))))) {
                            old = o;
                        }
                    }
                    if (old != null) {
                        old.putAll(m);
                    } else {
                        joined(server, m);
                        s.members.add(m);
                    }
                }
                if (e != null && SyncDriveServer.text(e, "notificationMessage") != null) {
                    s.message = SyncDriveServer.text(e, "notificationMessage");
                }
                s.modified = System.currentTimeMillis();
                if (json) {
                    SyncDriveServer.send(ex, 200, JSON_TYPE, new Gson().toJson(Collections.singletonMap("members", s.members))
                            .getBytes(StandardCharsets.UTF_8));
                } else {
                    sendXml(ex, 200, membersXml(s, null));
                }
            } else if ("resources".equals(op) && "GET".equals(method)) {
                sendXml(ex, 200, resourcesXml(s));
            } else if ("resources".equals(op) && "PUT".equals(method) && "owner".equals(role)) {
                for (Map<String, String> r : children(SyncDriveServer.parse(body), "resource", RESOURCE_FIELDS)) {
                    Map<String, String> old = find(s.resources, r.get("uid"));
                    if (old != null) {
                        old.putAll(r);
                    } else {
                        s.resources.add(r);
                    }
                }
                s.modified = System.currentTimeMillis();
                sendXml(ex, 200, resourcesXml(s));
            } else if ("resources".equals(op) && "DELETE".equals(method) && "owner".equals(role)) {
                List<String> uids = query.get("uid");
                s.resources.removeIf(r -> uids != null && uids.contains(r.get("uid")));
                s.modified = System.currentTimeMillis();
                SyncDriveServer.send(ex, 204, null, null);
            } else if ("notifications".equals(op) && "PUT".equals(method) && "owner".equals(role)) {
                Element e = SyncDriveServer.parse(body);
                if (SyncDriveServer.text(e, "message") != null) {
                    s.message = SyncDriveServer.text(e, "message");
                }
                for (Map<String, String> m : s.members) {
                    m.put("viewedSinceShareLastModified", "false");
                }
                SyncDriveServer.send(ex, 204, null, null);
            } else if ("visibility".equals(op) && "PUT".equals(method) && "owner".equals(role)) {
                s.visibility = SyncDriveServer.one(params, "visibility");
                s.modified = System.currentTimeMillis();
                SyncDriveServer.send(ex, 204, null, null);
            } else if ("view".equals(op) && "GET".equals(method)) {
                Map<String, String> m = memberOf(s, lcid);
                if (m != null) {
                    m.put("viewedSinceShareLastModified", "true");
                }
                sendXml(ex, 200, shareXml(server, s, lcid, true));
            } else if (("accept".equals(op) || "decline".equals(op)) && "POST".equals(method) && "member".equals(role)) {
                memberOf(s, lcid).put("membershipStatus", "accept".equals(op) ? "accepted" : "declined");
                SyncDriveServer.send(ex, 204, null, null);
            } else if ("leave".equals(op) && "POST".equals(method) && "member".equals(role)) {
                s.members.remove(memberOf(s, lcid));
                for (Iterator<String[]> i = shareTokens.values().iterator(); i.hasNext();) {
                    String[] t = i.next();
                    if (t[0].equals(s.uid) && t[1].equals(lcid)) {
                        i.remove();
                    }
                }
                SyncDriveServer.send(ex, 204, null, null);
            } else {
                throw new SyncDriveServer.Failure(405, 4050, method + " " + path + " as " + role);
            }
        } else {
            throw new SyncDriveServer.Failure(404, 4040, "no share operation " + method + " " + path);
        }
    }

    /**
     * The group space (the owner's repository) whose share token the request carries, held by its owner or a member
     * (to change it, one with more than read or viewer permissions); else null.
     */
    String groupSpaceOf(HttpExchange ex, String owner, boolean change) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        int i = header == null ? -1 : header.indexOf("token=\"");
        String[] t = i < 0 ? null : shareTokens.get(header.substring(i + 7, Math.max(i + 7, header.indexOf('"', i + 7))));
        Share s = t == null ? null : shares.get(t[0]);
        if (s == null || !s.owner.equals(owner) || role(s, t[1]) == null
                || (change && ("read".equals(permissionsOf(s, t[1])) || "viewer".equals(permissionsOf(s, t[1]))))) {
            return null;
        }
        for (Map<String, String> r : s.resources) {
            if ("repo".equals(r.get("type"))) {
                return r.get("resourceId");
            }
        }
        return null;
    }

    /** The caller: {share uid, lcid} of a share token, or {null, lcid} of a sign-in token. */
    private String[] caller(SyncDriveServer server, HttpExchange ex) throws SyncDriveServer.Failure {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.contains("token=\"")) {
            int i = header.indexOf("token=\"") + 7;
            String[] t = shareTokens.get(header.substring(i, header.indexOf('"', i)));
            if (t != null) {
                return t;
            }
        }
        return new String[] {null, server.userOf(ex)};
    }

    private Share mine(SyncDriveServer server, HttpExchange ex, String uid) throws SyncDriveServer.Failure {
        Share s = shares.get(SyncDriveServer.decode(uid));
        if (s == null || !s.owner.equals(server.userOf(ex))) {
            throw new SyncDriveServer.Failure(404, 4044, "no share " + SyncDriveServer.decode(uid));
        }
        return s;
    }

    private void sendAuth(HttpExchange ex, Share s, String lcid) throws IOException {
        String token = newToken(s, lcid);
        sendXml(ex, 200, "<shareAuth xmlns=\"" + NS + "\"><shareUid>" + s.uid + "</shareUid><shareToken>" + token
                + "</shareToken><inviteKey>" + s.inviteKey + "</inviteKey><permissions>" + SyncDriveServer.esc(
                        permissionsOf(s, lcid)) + "</permissions></shareAuth>");
    }

    /** A new share token of the user for the share. */
    private String newToken(Share s, String lcid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        shareTokens.put(token, new String[] {s.uid, lcid});
        return token;
    }

    private static String permissionsOf(Share s, String lcid) {
        return "owner".equals(role(s, lcid)) ? "owner" : permissionsOf(memberOf(s, lcid));
    }

    private static String permissionsOf(Map<String, String> member) {
        return member == null || member.get("permissions") == null ? "read" : member.get("permissions");
    }

    /** "owner", "member" or null. */
    private static String role(Share s, String lcid) {
        return s.owner.equals(lcid) ? "owner" : memberOf(s, lcid) != null ? "member" : null;
    }

    private static Map<String, String> memberOf(Share s, String lcid) {
        for (Map<String, String> m : s.members) {
            if (lcid.equals(m.get("userUid"))) {
                return m;
            }
        }
        return null;
    }

    /** Gives a new member its uid, and the user whose name is the member's e-mail address or number. */
    private static void joined(SyncDriveServer server, Map<String, String> m) {
        m.put("uid", UUID.randomUUID().toString());
        m.put("inviteKey", Long.toHexString(UUID.randomUUID().getLeastSignificantBits()));
        m.putIfAbsent("membershipStatus", "pending");
        m.put("viewedSinceShareLastModified", "false");
        for (String user : server.passwords.keySet()) {
            if (user.equals(m.get("email")) || user.equals(m.get("phoneNumber"))) {
                m.put("userUid", SyncDriveServer.lcidOf(user));
            }
        }
    }

    /** The shares of the user that the filter names: outbound (own), inbound, unviewed (inbound not viewed), groupspace (own or inbound group spaces), or both. */
    private List<Share> matching(String lcid, String filter) {
        List<Share> list = new ArrayList<Share>();
        for (Share s : shares.values()) {
            boolean own = s.owner.equals(lcid);
            Map<String, String> m = memberOf(s, lcid);
            if ("groupspace".equals(filter) ? (own || m != null) && s.resources.stream().anyMatch(r -> "repo".equals(r.get("type")))
                    : "outbound".equals(filter) ? own
                    : "inbound".equals(filter) ? m != null
                    : "unviewed".equals(filter) ? m != null && !"true".equals(m.get("viewedSinceShareLastModified"))
                    : own || m != null) {
                list.add(0, s);
            }
        }
        return list;
    }

    /** The members of a JSON members document, with the fields of MEMBER_FIELDS that they have. */
    private static List<Map<String, String>> jsonMembers(byte[] body) {
        Map<String, List<Map<String, Object>>> doc = new Gson().fromJson(new String(body, StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, Object> m : doc.getOrDefault("members", new ArrayList<Map<String, Object>>())) {
            Map<String, String> member = new LinkedHashMap<String, String>();
            for (String f : MEMBER_FIELDS) {
                if (m.get(f) != null) {
                    member.put(f, String.valueOf(m.get(f)));
                }
            }
            list.add(member);
        }
        return list;
    }

    private static Map<String, String> find(List<Map<String, String>> list, String uid) {
        for (Map<String, String> m : list) {
            if (uid != null && uid.equals(m.get("uid"))) {
                return m;
            }
        }
        return null;
    }

    private static List<Map<String, String>> children(Element e, String name, String[] fields) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && name.equals(c.getLocalName())) {
                Map<String, String> m = new LinkedHashMap<String, String>();
                for (String f : fields) {
                    String v = SyncDriveServer.text((Element) c, f);
                    if (v != null) {
                        m.put(f, v);
                    }
                }
                if ("resource".equals(name) && m.get("uid") == null) {
                    m.put("uid", UUID.randomUUID().toString());
                }
                if ("resource".equals(name)) {
                    m.putIfAbsent("resourceId", m.get("uid"));
                    m.putIfAbsent("lastModifiedDate", SyncDriveServer.iso(System.currentTimeMillis()));
                }
                list.add(m);
            }
        }
        return list;
    }

    private String shareXml(SyncDriveServer server, Share s, String lcid, boolean namespace) {
        StringBuilder sb = new StringBuilder("<share").append(namespace ? " xmlns=\"" + NS + "\"" : "").append('>');
        String self = server.getAddress() + "/cs/shares/" + s.uid;
        sb.append("<link><rel>self</rel><href>").append(self).append("</href></link>");
        if ("public".equals(s.visibility)) {
            sb.append("<link><rel>public</rel><href>").append(server.getAddress()).append("/cs/public/").append(s.inviteKey)
                    .append("</href></link>");
        }
        sb.append("<uid>").append(s.uid).append("</uid>");
        if (s.name != null) {
            sb.append("<name>").append(SyncDriveServer.esc(s.name)).append("</name>");
        }
        if (s.owner.equals(lcid)) {
            sb.append("<owner><uid>").append(SyncDriveServer.esc(s.owner)).append("</uid></owner>");
        } else {
            // a member sees who shared it by name (a user's name is their e-mail address or number), not by uid, but
            // for a group space, whose owner it names by uid too
            boolean groupSpace = s.resources.stream().anyMatch(r -> "repo".equals(r.get("type")));
            for (String user : server.passwords.keySet()) {
                if (SyncDriveServer.lcidOf(user).equals(s.owner)) {
                    sb.append("<owner>").append(groupSpace ? "<uid>" + SyncDriveServer.esc(s.owner) + "</uid>" : "")
                            .append("<email>").append(SyncDriveServer.esc(user)).append("</email></owner>");
                }
            }
        }
        for (Map<String, String> r : s.resources) {
            sb.append(fields("resource", r));
        }
        sb.append("<totalResourceCount>").append(s.resources.size()).append("</totalResourceCount>");
        for (Map<String, String> m : s.members) {
            sb.append(fields("member", m));
        }
        sb.append("<totalMemberCount>").append(s.members.size()).append("</totalMemberCount>");
        if (s.message != null) {
            sb.append("<notificationMessage>").append(SyncDriveServer.esc(s.message)).append("</notificationMessage>");
        }
        Map<String, String> m = memberOf(s, lcid);
        sb.append("<permissions>").append(s.owner.equals(lcid) ? "owner" : SyncDriveServer.esc(permissionsOf(m)))
                .append("</permissions>");
        if (s.expiresIn != null) {
            sb.append("<expiresIn>").append(SyncDriveServer.esc(s.expiresIn)).append("</expiresIn>");
        }
        sb.append("<creationDate>").append(SyncDriveServer.iso(s.created)).append("</creationDate><lastModifiedDate>")
                .append(SyncDriveServer.iso(s.modified)).append("</lastModifiedDate><inboundLastModifiedDate>")
                .append(SyncDriveServer.iso(s.modified)).append("</inboundLastModifiedDate><visibility>")
                .append(SyncDriveServer.esc(s.visibility)).append("</visibility><publicInviteKey>").append(s.inviteKey)
                .append("</publicInviteKey>");
        // the resources summed up per type and subtype, each group with its count and its first resource as sample
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
        for (Map<String, String> r : s.resources) {
            groups.computeIfAbsent(r.get("type") + "/" + r.get("subType"), k -> new ArrayList<Map<String, String>>()).add(r);
        }
        for (List<Map<String, String>> group : groups.values()) {
            Map<String, String> first = group.get(0);
            sb.append("<resourceSummaryGroup>").append(first.get("type") == null ? "" : "<type>" + SyncDriveServer.esc(first.get("type")) + "</type>")
                    .append(first.get("subType") == null ? "" : "<subType>" + SyncDriveServer.esc(first.get("subType")) + "</subType>")
                    .append("<count>").append(group.size()).append("</count>").append(fields("sample", first))
                    .append("</resourceSummaryGroup>");
        }
        sb.append("<viewedSinceShareLastModified>")
                .append(m == null || "true".equals(m.get("viewedSinceShareLastModified")))
                .append("</viewedSinceShareLastModified>");
        return sb.append("</share>").toString();
    }

    private static String membersXml(Share s, List<String> uids) {
        StringBuilder sb = new StringBuilder("<members xmlns=\"" + NS + "\">");
        for (Map<String, String> m : s.members) {
            if (uids == null || uids.contains(m.get("uid"))) {
                sb.append(fields("member", m));
            }
        }
        if (s.message != null) {
            sb.append("<notificationMessage>").append(SyncDriveServer.esc(s.message)).append("</notificationMessage>");
        }
        return sb.append("</members>").toString();
    }

    private static String resourcesXml(Share s) {
        StringBuilder sb = new StringBuilder("<resources xmlns=\"" + NS + "\">");
        for (Map<String, String> r : s.resources) {
            sb.append(fields("resource", r));
        }
        return sb.append("</resources>").toString();
    }

    private static String fields(String element, Map<String, String> values) {
        StringBuilder sb = new StringBuilder("<").append(element).append('>');
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getValue() != null) {
                sb.append('<').append(e.getKey()).append('>').append(SyncDriveServer.esc(e.getValue())).append("</")
                        .append(e.getKey()).append('>');
            }
        }
        return sb.append("</").append(element).append('>').toString();
    }

    private static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
        SyncDriveServer.send(ex, status, TYPE, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }
}
