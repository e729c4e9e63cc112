// Replacement of the chat module's IM server (cn.velnonia, over Tencent Mars): listens on 127.0.0.1,
// the long link on one port (Mars' 20-byte frame header {headLen, clientVersion, cmdId, seq, bodyLen},
// replies echo the seq, pushes have seq 0, heartbeat cmd 6) and the short link (HTTP POST /im/cmd) on
// another, as res/values/strings_velnonia_core.xml names them. Bodies are the module's nano-protobuf
// DataPacketRequest / DataPacketListResponse. It keeps users (an account is made on its first login,
// the portal having checked the person), friends, groups with members and roles, sessions with their
// messages, per-user unread counts and options, and each user's pushes numbered for Sync (106); it tells
// friends who comes on line or leaves (70) and whose details changed (40), and masks mobile numbers in
// texts, telling the sender (111). Companies with their work modules and work notices are seeded by a test.
package stubserver.chat;

import cn.velnonia.data.trans.Packet;

import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImServer {

    static final String OWNER = "2";
    static final String ADMIN = "1";
    static final String MEMBER = "0";

    static class User {
        String id, loginName, password, name, head = "", mobile = "", workaddress = "", profession = "";
        final Set<String> friends = new LinkedHashSet<>();
        final List<Packet.DataPacket> pushes = new ArrayList<>(); // numbered by randomNum
        int syncNumber;
        long contactTime;
        Conn conn;
        String sessionId;
    }

    static class Group {
        String id, name, notice = "", head = "", gType = "G", inviteCode;
        long time;
        double lat = Double.NaN, lng = Double.NaN;
        final Map<String, String> roles = new LinkedHashMap<>(); // member id -> role
        final Set<String> invited = new LinkedHashSet<>();
    }

    static class Session {
        final String name;
        final List<Packet.DataPacket> messages = new ArrayList<>(); // seq = index + 1
        final Map<String, int[]> state = new HashMap<>(); // user -> {unread, noDisturb, top, atSelf}

        Session(String name) {
            this.name = name;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byLogin = new HashMap<>();
    private final Map<String, User> bySession = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** company id -> {name, members...} and its work modules (the InitUpdate "M" fields 3 to 13) */
    private final Map<String, List<String>> companies = new LinkedHashMap<>();
    private final Map<String, List<String[]>> modules = new HashMap<>();
    static class Notice {
        String id, groupId, publisherId, publisherName, text;
        long time;
        int validityHours;
        String needFeedback, needReply;
        boolean remind;
        final Map<String, Long> read = new LinkedHashMap<>(); // user -> read time
        final List<String[]> replies = new ArrayList<>(); // {replyId, userId, text, time, parentReplyId}
    }

    static class Room {
        String id, groupId, manager, kind;
        long start;
        final Map<String, String> members = new LinkedHashMap<>(); // id -> state: 0 invited, 1 in
    }

    private final Map<String, Notice> notices = new LinkedHashMap<>();
    private final Map<String, List<String>> faceRooms = new HashMap<>(); // number -> user ids
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, List<String>> lives = new HashMap<>(); // group -> "url|name|start|end|head"
    private final Map<String, String[]> liveNow = new HashMap<>(); // url -> {group, user, start}
    private int nextNotice = 1;
    private int nextRoom = 1;
    private int nextUser = 10001;
    private int nextGroup = 20001;

    private ServerSocket longLink;
    private HttpServer shortLink;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private volatile boolean running;

    private static ImServer started;

    /** Starts the server once per process (the start and the chat tests share it); later calls return it. */
    public static synchronized ImServer start(int longPort, int shortPort) throws IOException {
        if (started == null) {
            ImServer server = new ImServer();
            server.open(longPort, shortPort);
            started = server;
        }
        return started;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18021, args.length > 1 ? Integer.parseInt(args[1]) : 18022);
    }

    private void open(int longPort, int shortPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        longLink = new ServerSocket();
        longLink.setReuseAddress(true);
        longLink.bind(new InetSocketAddress(local, longPort));
        shortLink = HttpServer.create(new InetSocketAddress(local, shortPort), 0);
        shortLink.createContext("/im/cmd", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            byte[] reply;
            try {
                reply = handle(null, body);
            } catch (Exception e) {
                reply = null;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(reply == null && body.length == 0 ? 400 : 200, -1);
            } else {
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
            exchange.close();
        });
        shortLink.setExecutor(pool);
        shortLink.start();
        running = true;
        pool.execute(() -> {
            while (running) {
                try {
                    Socket s = longLink.accept();
                    Conn c = new Conn(s);
                    pool.execute(c);
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() {
        running = false;
        try {
            longLink.close();
        } catch (IOException e) {
            // closing
        }
        shortLink.stop(0);
        synchronized (this) {
            for (User u : users.values()) {
                if (u.conn != null) {
                    u.conn.close();
                }
            }
        }
        pool.shutdownNow();
    }

    /** Long-link connection: frames in, replies and pushes out. */
    class Conn implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        User user;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int headLen = in.readInt();
                    int version = in.readInt();
                    int cmdId = in.readInt();
                    int seq = in.readInt();
                    int bodyLen = in.readInt();
                    in.skipBytes(headLen - 20);
                    byte[] body = new byte[bodyLen];
                    in.readFully(body);
                    if (cmdId == 6) {
                        send(6, seq, new byte[0]);
                        continue;
                    }
                    byte[] reply = handle(this, body);
                    if (reply != null) {
                        send(cmdId, seq, reply);
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
            close();
        }

        void send(int cmdId, int seq, byte[] body) {
            try {
                synchronized (out) {
                    out.writeInt(20);
                    out.writeInt(0);
                    out.writeInt(cmdId);
                    out.writeInt(seq);
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
            synchronized (ImServer.this) {
                if (user != null && user.conn == this) {
                    user.conn = null;
                }
            }
        }
    }

    // ---- packets ----

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Packet.DataPacket packet(int cmd, int flow, String origin, String target, String... fields) {
        Packet.DataPacket p = new Packet.DataPacket();
        p.type = 0;
        p.flow = flow;
        p.cmdCode = cmd;
        p.originId = origin == null ? "" : origin;
        p.targetId = target == null ? "" : target;
        p.msgTime = (int) now();
        p.subField = new Packet.SubField();
        p.subField.fields = fields;
        return p;
    }

    private static byte[] list(List<Packet.DataPacket> packets) {
        Packet.DataPacketListResponse r = new Packet.DataPacketListResponse();
        r.result = "S";
        r.list = packets.toArray(new Packet.DataPacket[0]);
        return MessageNano.toByteArray(r);
    }

    private static byte[] one(Packet.DataPacket p) {
        return list(Arrays.asList(p));
    }

    private static String field(Packet.DataPacket p, int i) {
        String[] fields = p.subField == null ? new String[0] : p.subField.fields;
        return fields.length > i && fields[i] != null ? fields[i] : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** Session of a message, as the client names it (CommonUtil.MessageSessionName). */
    static String sessionName(int flow, String origin, String target) {
        if (flow == 8 || flow == 16) {
            return origin.compareTo(target) < 0 ? "F2F_" + origin + "_" + target : "F2F_" + target + "_" + origin;
        }
        char c = target.isEmpty() ? ' ' : target.charAt(0);
        return c == 'D' || c == 'Z' || c == 'P' || c == 'N' ? target : "G" + target;
    }

    /** Whether this user has a session (logged on and not logged out). */
    public synchronized boolean loggedOn(String userId) {
        User u = users.get(userId);
        return u != null && u.sessionId != null;
    }

    /** Stores a push for the user's Sync, numbered by randomNum, and sends it on their long link. */
    private void push(User to, Packet.DataPacket p) {
        if (p.flow == 8 || p.flow == 12) {
            p.randomNum = ++to.syncNumber;
            to.pushes.add(p);
        }
        if (to.conn != null) {
            to.conn.send(p.cmdCode, 0, one(p));
        }
    }

    /** Online ("A") or away ("Z"): told to the friends on line (70). */
    private void presence(User u, String state) {
        for (String id : u.friends) {
            User x = users.get(id);
            if (x.conn != null) {
                x.conn.send(70, 0, one(packet(70, 8, u.id, id, state)));
            }
        }
    }

    private Packet.DataPacket copy(Packet.DataPacket p) {
        try {
            return Packet.DataPacket.parseFrom(MessageNano.toByteArray(p));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- dispatch ----

    synchronized byte[] handle(Conn conn, byte[] body) throws Exception {
        Packet.DataPacketRequest req = Packet.DataPacketRequest.parseFrom(body);
        Packet.DataPacket p = req.dp;
        if (p == null) {
            return null;
        }
        if (p.cmdCode == 21) {
            return login(conn, p);
        }
        User u = bySession.get(req.session);
        if (u == null && conn != null) {
            u = conn.user;
        }
        if (u == null) {
            return one(packet(p.cmdCode, 4, "00001", p.originId, "F", "未登录"));
        }
        switch (p.cmdCode) {
            case 22:
                return init(u);
            case 23:
            case 106:
                return sync(u, p);
            case 24:
                // logged out: pushes wait for the next login's Sync
                presence(u, "Z");
                bySession.remove(u.sessionId);
                u.sessionId = null;
                if (u.conn != null) {
                    u.conn.user = null;
                    u.conn = null;
                }
                return null;
            case 40:
                // the user's own details changed: the friends' contact lists follow
                u.name = field(p, 0);
                u.head = field(p, 1);
                u.mobile = field(p, 2);
                u.workaddress = field(p, 3);
                for (String id : u.friends) {
                    push(users.get(id), packet(40, 8, u.id, id, u.name, u.head, u.mobile, u.workaddress));
                }
                return one(packet(40, 4, "00001", u.id, "S"));
            case 70:
                presence(u, "Z");
                return null;
            case 71:
            case 101:
                if (p.cmdCode == 101) {
                    Session s = sessions.get(field(p, 0));
                    if (s != null) {
                        state(s, u)[0] = 0;
                    }
                }
                return null;
            case 100:
                return sendText(u, p);
            case 102:
                return querySessions(u);
            case 103:
                sessions.getOrDefault(field(p, 0), new Session("")).state.remove(u.id);
                return one(packet(103, 4, "00001", u.id, "S", field(p, 0)));
            case 104:
                return sessionMessages(u, p);
            case 107:
                return sessionOpt(u, p);
            case 117:
                return initUpdate(u);
            case 25:
            case 26:
            case 27:
                return friends(u, p);
            case 33:
                return queryPerson(p);
            case -54:
                return groupNotice(u, p);
            case -96:
                return faceToFace(u, p);
            case -95:
            case -98:
            case -99:
            case -100:
            case -101:
                return calls(u, p);
            case -102:
                return live(u, p);
            default:
                return groups(u, p);
        }
    }

    private byte[] login(Conn conn, Packet.DataPacket p) {
        String loginName = field(p, 0);
        String password = field(p, 1);
        if (loginName.isEmpty()) {
            return one(packet(21, 4, "00001", "00000", "F", "用户名为空"));
        }
        User u = byLogin.get(loginName);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUser++);
            u.loginName = loginName;
            u.password = password;
            u.name = loginName;
            u.contactTime = now();
            users.put(u.id, u);
            byLogin.put(loginName, u);
        } else if (!u.password.equals(password)) {
            return one(packet(21, 4, "00001", "00000", "F", "密码错误"));
        }
        if (u.sessionId == null) {
            u.sessionId = "S" + u.id + "-" + Long.toHexString(System.nanoTime());
            bySession.put(u.sessionId, u);
        }
        if (conn != null) {
            conn.user = u;
            u.conn = conn;
        }
        presence(u, "A");
        // sync flag "2": the client fetches contacts and groups (Init) and its missed pushes (Sync)
        return one(packet(21, 4, "00001", u.id, "S", u.id, u.name, u.head, u.mobile, "2", u.workaddress,
                u.sessionId, u.profession));
    }

    private byte[] init(User u) {
        List<Packet.DataPacket> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.roles.containsKey(u.id)) {
                out.add(packet(22, 4, "00001", u.id, "S", "GPM", "N", g.id, g.name, g.notice, String.valueOf(g.time),
                        g.gType, g.head, g.inviteCode));
            }
        }
        for (String fid : u.friends) {
            User fr = users.get(fid);
            out.add(packet(22, 4, "00001", u.id, "S", "FDS", "N", fr.id, fr.name, fr.head, fr.conn != null ? "A" : "Z",
                    fr.mobile, fr.workaddress, String.valueOf(fr.contactTime)));
        }
        return list(out);
    }

    /** Sync ("SYNC", after) answers the pushes numbered above; FIN (after) drops the delivered ones. */
    private byte[] sync(User u, Packet.DataPacket p) {
        if ("FIN".equals(field(p, 0))) {
            int done = Integer.parseInt(field(p, 1));
            u.pushes.removeIf(x -> x.randomNum <= done);
            return null;
        }
        int after = p.cmdCode == 23 ? 0 : Integer.parseInt(field(p, 1).isEmpty() ? "0" : field(p, 1));
        List<Packet.DataPacket> out = new ArrayList<>();
        for (Packet.DataPacket x : u.pushes) {
            if (x.randomNum > after) {
                out.add(x);
            }
        }
        if (out.isEmpty()) {
            out.add(packet(106, 4, "00001", u.id, "S"));
        }
        return list(out);
    }

    private int[] state(Session s, User u) {
        return s.state.computeIfAbsent(u.id, k -> new int[4]);
    }

    private Session session(String name) {
        return sessions.computeIfAbsent(name, Session::new);
    }

    private byte[] sendText(User u, Packet.DataPacket p) {
        boolean toGroup = p.flow == 12;
        Group g = toGroup ? groups.get(p.targetId) : null;
        User peer = toGroup ? null : users.get(p.targetId);
        if ((toGroup && (g == null || !g.roles.containsKey(u.id))) || (!toGroup && peer == null)) {
            return one(packet(100, 4, "00001", u.id, "F", "", "0"));
        }
        String name = sessionName(p.flow, u.id, p.targetId);
        Session s = session(name);
        Packet.DataPacket msg = copy(p);
        java.util.regex.Matcher mobile = java.util.regex.Pattern.compile("(?<!\\d)(1\\d{2})\\d{4}(\\d{4})(?!\\d)").matcher(field(p, 0));
        if (msg.subField.subType == 0 && mobile.find()) {
            // mobile numbers are filtered out of texts; the sender is told (111)
            String number = mobile.group();
            msg.subField.fields[0] = mobile.replaceAll("$1****$2");
            push(u, packet(111, 8, "00001", u.id, "消息中的手机号码已隐藏：" + number));
        }
        msg.originId = u.id;
        msg.msgTime = (int) now();
        msg.randomNum = 0;
        if (msg.subField == null) {
            msg.subField = new Packet.SubField();
        }
        msg.subField.seq = s.messages.size() + 1;
        msg.flow = toGroup ? 20 : 16;
        s.messages.add(msg);
        state(s, u);
        List<User> to = new ArrayList<>();
        if (toGroup) {
            for (String id : g.roles.keySet()) {
                if (!id.equals(u.id)) {
                    to.add(users.get(id));
                }
            }
        } else {
            to.add(peer);
        }
        String content = field(p, 0);
        for (User r : to) {
            int[] st = state(s, r);
            st[0]++;
            if (content.contains("<@" + r.id + ">")) {
                st[3] = 1;
            }
            Packet.DataPacket out = copy(msg);
            out.flow = toGroup ? 12 : 8;
            push(r, out);
        }
        return one(packet(100, 4, "00001", u.id, "S", name, String.valueOf(msg.subField.seq)));
    }

    private String[] sessionTitle(User u, String name) {
        if (name.startsWith("F2F_")) {
            String[] ids = name.substring(4).split("_");
            User other = users.get(ids[0].equals(u.id) ? ids[1] : ids[0]);
            return new String[]{other.id, other.head, other.name};
        }
        Group g = groups.get(name.substring(1));
        return g == null ? new String[]{name, "", name} : new String[]{name, g.head, g.name};
    }

    private byte[] querySessions(User u) {
        List<Packet.DataPacket> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            int[] st = s.state.get(u.id);
            if (st == null || s.messages.isEmpty()) {
                continue;
            }
            Packet.DataPacket last = s.messages.get(s.messages.size() - 1);
            String[] t = sessionTitle(u, s.name);
            out.add(packet(102, 4, "00001", u.id, s.name, t[0], t[1], t[2], "", String.valueOf(st[0]),
                    String.valueOf(last.msgTime), field(last, 0), String.valueOf(st[1]), String.valueOf(st[2]),
                    String.valueOf(last.subField.seq), String.valueOf(st[3])));
        }
        return list(out);
    }

    private byte[] sessionMessages(User u, Packet.DataPacket p) {
        Session s = sessions.get(field(p, 0));
        int max = Integer.parseInt(field(p, 1));
        int min = Math.max(1, Integer.parseInt(field(p, 2)));
        List<Packet.DataPacket> out = new ArrayList<>();
        if (s != null && s.state.containsKey(u.id)) {
            for (int seq = min; seq <= Math.min(max, s.messages.size()); seq++) {
                out.add(s.messages.get(seq - 1));
            }
        }
        if (out.isEmpty()) {
            out.add(packet(104, 4, "00001", u.id, "S"));
        }
        return list(out);
    }

    private byte[] sessionOpt(User u, Packet.DataPacket p) {
        String type = field(p, 0);
        String name = field(p, 1);
        Session s = sessions.get(name);
        if (s == null) {
            return one(packet(107, 4, "00001", u.id, "F", name, type));
        }
        int[] st = state(s, u);
        String setting = field(p, 2);
        if ("DISTURB".equals(type)) {
            st[1] = Integer.parseInt(setting);
        } else if ("TOP".equals(type)) {
            st[2] = Integer.parseInt(setting);
        } else if ("UNREAD".equals(type)) {
            st[0] = Integer.parseInt(setting);
        } else if ("CLEAR".equals(type)) {
            st[0] = 0;
        } else if ("UNDO".equals(type)) {
            int seq = Integer.parseInt(setting);
            Packet.DataPacket m = seq >= 1 && seq <= s.messages.size() ? s.messages.get(seq - 1) : null;
            if (m == null || !m.originId.equals(u.id)) {
                return one(packet(107, 4, "00001", u.id, "F", name, type));
            }
            m.subField.subType = 7;
            m.subField.fields = new String[]{"消息已撤回"};
            for (String id : s.state.keySet()) {
                if (!id.equals(u.id)) {
                    push(users.get(id), packet(107, 8, u.id, id, "UNDO", name, setting));
                }
            }
            return one(packet(107, 4, "00001", u.id, "S", name, type, setting));
        }
        return one(packet(107, 4, "00001", u.id, "S", name, type));
    }

    private byte[] friends(User u, Packet.DataPacket p) {
        User peer = users.get(p.targetId);
        if (peer == null) {
            return one(packet(p.cmdCode, 4, "00001", u.id, "F", "用户不存在"));
        }
        if (p.cmdCode == 25) {
            push(peer, packet(25, 8, u.id, peer.id, field(p, 0)));
        } else if (p.cmdCode == 26) {
            if ("S".equals(field(p, 0))) {
                u.friends.add(peer.id);
                peer.friends.add(u.id);
            }
            push(peer, packet(26, 8, u.id, peer.id, field(p, 0), field(p, 1), field(p, 2)));
        } else {
            u.friends.remove(peer.id);
            peer.friends.remove(u.id);
            push(peer, packet(27, 8, u.id, peer.id));
        }
        return one(packet(p.cmdCode, 4, "00001", u.id, "S"));
    }

    private static String[] person(User x) {
        return new String[]{"S", x.id, x.name, x.head, x.mobile, x.conn != null ? "A" : "Z", x.workaddress};
    }

    private byte[] queryPerson(Packet.DataPacket p) {
        String how = field(p, 0);
        List<Packet.DataPacket> out = new ArrayList<>();
        for (User x : users.values()) {
            boolean hit;
            if ("A".equals(how)) {
                hit = x.id.equals(field(p, 1));
            } else if ("Q".equals(how)) {
                hit = (!field(p, 1).isEmpty() && x.name.equals(field(p, 1))) || (!field(p, 2).isEmpty() && x.mobile.equals(field(p, 2)))
                        || x.loginName.equals(field(p, 2));
            } else {
                String c = field(p, 1);
                hit = !c.isEmpty() && (x.name.contains(c) || x.mobile.contains(c) || x.loginName.contains(c));
            }
            if (hit) {
                out.add(packet(33, 4, "00001", p.originId, person(x)));
            }
        }
        if (out.isEmpty()) {
            out.add(packet(33, 4, "00001", p.originId, "F", "未找到"));
        }
        return list(out);
    }

    // ---- groups ----

    private Group newGroup(User owner, String name, String head) {
        Group g = new Group();
        g.id = String.valueOf(nextGroup++);
        g.name = name;
        g.head = head;
        g.time = now();
        g.inviteCode = String.valueOf(100000 + Integer.parseInt(g.id) % 900000);
        g.roles.put(owner.id, OWNER);
        groups.put(g.id, g);
        // the maker joins the group made, told as the members a group takes in are
        push(owner, packet(30, 12, owner.id, g.id, g.id, owner.id));
        return g;
    }

    private String member(Group g, String id) {
        User x = users.get(id);
        return id + "|" + g.roles.get(id) + "|" + x.name + "|" + x.head + "|" + (x.conn != null ? "A" : "Z") + "|"
                + x.mobile + "|" + x.workaddress + "|1";
    }

    private void toMembers(Group g, Packet.DataPacket p, String except) {
        for (String id : new ArrayList<>(g.roles.keySet())) {
            if (!id.equals(except)) {
                Packet.DataPacket c = copy(p);
                if (c.flow == 8) {
                    c.targetId = id;
                }
                push(users.get(id), c);
            }
        }
    }

    /** Adds people to a group and tells them (flow 8) and the members (flow 12). */
    private void addMembers(Group g, User by, List<String> ids, String joinType) {
        List<String> added = new ArrayList<>();
        for (String id : ids) {
            if (users.containsKey(id) && !g.roles.containsKey(id)) {
                g.roles.put(id, MEMBER);
                added.add(id);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        g.time = now();
        toMembers(g, packet(30, 12, by.id, g.id, g.id, String.join("|", added)), by.id);
        for (String id : added) {
            push(users.get(id), packet(30, 8, by.id, id, g.id, id, joinType, by.name, g.name, g.head, g.notice, g.gType, g.inviteCode));
        }
    }

    /** Invites people ("IN"): they join when they accept (AddUserToGroup with their own id). */
    private void invite(Group g, User by, List<String> ids) {
        for (String id : ids) {
            if (users.containsKey(id) && !g.roles.containsKey(id)) {
                g.invited.add(id);
                push(users.get(id), packet(30, 8, by.id, id, g.id, id, "IN", by.name, g.name, g.head, g.notice, g.gType, g.inviteCode));
            }
        }
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : joined.split("\\|")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private byte[] groups(User u, Packet.DataPacket p) {
        int cmd = p.cmdCode;
        String ok = "S";
        switch (cmd) {
            case 28: {
                Group g = newGroup(u, field(p, 0), field(p, 2));
                g.gType = field(p, 1).isEmpty() ? "G" : field(p, 1);
                if (p.subField.fields.length >= 5) {
                    g.lat = Double.parseDouble(field(p, 3));
                    g.lng = Double.parseDouble(field(p, 4));
                }
                return one(packet(28, 4, "00001", u.id, ok, g.id, g.name, g.gType, g.head, g.inviteCode));
            }
            case 29: {
                Group g = groups.get(field(p, 0));
                if (g == null || !OWNER.equals(g.roles.get(u.id))) {
                    return one(packet(29, 4, "00001", u.id, "F", "无权限"));
                }
                toMembers(g, packet(29, 8, u.id, "", g.id), u.id);
                groups.remove(g.id);
                return one(packet(29, 4, "00001", u.id, ok));
            }
            case 30:
                return memberOps(u, p);
            case 31: {
                Group g = groups.get(field(p, 0));
                String mid = field(p, 1);
                if (g == null || !g.roles.containsKey(mid) || (!mid.equals(u.id) && MEMBER.equals(g.roles.get(u.id)))) {
                    return one(packet(31, 4, "00001", u.id, "F", "无权限"));
                }
                toMembers(g, packet(31, 12, u.id, g.id, g.id, mid), u.id);
                g.roles.remove(mid);
                g.time = now();
                return one(packet(31, 4, "00001", u.id, ok));
            }
            case 32:
            case 42: {
                Group g = groups.get(field(p, 0));
                if (g == null) {
                    return one(packet(cmd, 4, "00001", u.id, "F", "群不存在"));
                }
                List<String> fields = new ArrayList<>(Arrays.asList(ok, g.id, String.valueOf(g.time), String.valueOf(g.roles.size())));
                for (String id : g.roles.keySet()) {
                    fields.add(cmd == 42 ? "N|" + member(g, id) : member(g, id));
                }
                Packet.DataPacket r = packet(cmd, 4, "00001", u.id, fields.toArray(new String[0]));
                r.msgTime = (int) g.time;
                return one(r);
            }
            case 41: {
                List<String> fields = new ArrayList<>();
                fields.add(ok);
                for (Group g : groups.values()) {
                    if (g.roles.containsKey(u.id)) {
                        fields.add("N|" + g.id + "|" + g.name + "|" + g.head + "|" + g.notice + "|" + g.gType + "|" + g.time + "|" + g.inviteCode);
                    }
                }
                return one(packet(41, 4, "00001", u.id, fields.toArray(new String[0])));
            }
            case 47: {
                if ("INVITE".equals(field(p, 0))) {
                    for (Group g : groups.values()) {
                        if (g.inviteCode.equals(field(p, 1))) {
                            return one(packet(47, 4, "00001", u.id, ok, "INVITE", g.inviteCode, g.id, g.name, g.head, g.notice, g.gType));
                        }
                    }
                    return one(packet(47, 4, "00001", u.id, "F", "邀请码无效"));
                }
                Group g = groups.get(field(p, 1));
                List<String> fields = new ArrayList<>(Arrays.asList(ok, "SEARCHMEMBER", g == null ? "" : g.id));
                if (g != null) {
                    for (String id : g.roles.keySet()) {
                        User x = users.get(id);
                        if (x.name.contains(field(p, 2)) || x.mobile.contains(field(p, 2))) {
                            fields.add(member(g, id));
                        }
                    }
                }
                return one(packet(47, 4, "00001", u.id, fields.toArray(new String[0])));
            }
            case 50: {
                Group g = groups.get(field(p, 0));
                if (g == null || MEMBER.equals(g.roles.get(u.id))) {
                    return one(packet(50, 4, "00001", u.id, "F", "无权限"));
                }
                g.name = field(p, 1);
                g.notice = field(p, 2);
                g.head = field(p, 3);
                g.time = now();
                toMembers(g, packet(50, 12, u.id, g.id, g.id, g.name, g.notice, g.head), u.id);
                return one(packet(50, 4, "00001", u.id, ok));
            }
            case 51: {
                Group g = groups.get(field(p, 1));
                String mid = field(p, 2);
                if (g == null || !g.roles.containsKey(mid)) {
                    return one(packet(51, 4, "00001", u.id, "F", "成员不存在"));
                }
                if ("ROLE".equals(field(p, 0))) {
                    if (!OWNER.equals(g.roles.get(u.id))) {
                        return one(packet(51, 4, "00001", u.id, "F", "无权限"));
                    }
                    if (OWNER.equals(field(p, 3))) {
                        g.roles.put(u.id, MEMBER);
                    }
                    g.roles.put(mid, field(p, 3));
                    toMembers(g, packet(51, 12, u.id, g.id, "ROLE", g.id, mid, field(p, 3)), u.id);
                } else {
                    User x = users.get(mid);
                    toMembers(g, packet(51, 12, u.id, g.id, "GPM", g.id, mid, x.name, x.head, x.mobile, x.workaddress), u.id);
                }
                return one(packet(51, 4, "00001", u.id, ok, ""));
            }
            case 55: {
                Group g = groups.get(field(p, 0));
                if (g == null) {
                    return one(packet(55, 4, "00001", u.id, "F", "群不存在"));
                }
                for (Map.Entry<String, String> e : g.roles.entrySet()) {
                    if (!MEMBER.equals(e.getValue())) {
                        push(users.get(e.getKey()), packet(55, 8, u.id, e.getKey(), g.id, field(p, 1)));
                    }
                }
                return one(packet(55, 4, "00001", u.id, ok));
            }
            default:
                return one(packet(cmd, 4, "00001", u.id, "F", "不支持的命令"));
        }
    }

    private byte[] memberOps(User u, Packet.DataPacket p) {
        String first = field(p, 0);
        if ("NEW".equals(first)) {
            List<String> members = ids(field(p, 1));
            StringBuilder name = new StringBuilder(u.name);
            for (String id : members) {
                if (users.containsKey(id) && name.length() < 20) {
                    name.append("、").append(users.get(id).name);
                }
            }
            Group g = newGroup(u, name.toString(), "");
            g.gType = "IN".equals(field(p, 2)) ? "G" : "D";
            addMembers(g, u, members, field(p, 2));
            if ("IN".equals(field(p, 2))) {
                return one(packet(30, 4, "00001", u.id, "S", g.id, g.name, "", g.gType, g.head, g.inviteCode));
            }
            return one(packet(30, 4, "00001", u.id, "S", g.id, g.name, "", g.head, g.gType, g.inviteCode));
        }
        Group g = groups.get(first);
        if (g == null) {
            return one(packet(30, 4, "00001", u.id, "F", "群不存在"));
        }
        String type = field(p, 2);
        if (p.subField.fields.length == 4 && field(p, 3).isEmpty()) {
            // refuse a join application: tell the applicant
            User x = users.get(field(p, 1));
            if (x != null) {
                push(x, packet(30, 8, u.id, x.id, g.id, x.id, "IR", u.name, g.name, g.head, g.notice, g.gType));
            }
            return one(packet(30, 4, "00001", u.id, "S"));
        }
        List<String> who = ids(field(p, 1));
        boolean accepting = who.size() == 1 && who.get(0).equals(u.id) && g.invited.remove(u.id);
        if (!accepting && !g.roles.containsKey(u.id)) {
            return one(packet(30, 4, "00001", u.id, "F", "无权限"));
        }
        if ("IN".equals(type)) {
            invite(g, u, who);
        } else {
            addMembers(g, u, who, type);
        }
        return one(packet(30, 4, "00001", u.id, "S"));
    }

    // ---- group notices (published here or by the module's HTTP service through publishNotice) ----

    /**
     * A notice of the group: stored for the notice list (-54 "GN") and sent into the group chat as
     * a notice message (subType 16) that names it.
     */
    public synchronized String publishNotice(String groupId, String publisherId, String text, int validityHours,
                                             boolean needFeedback, boolean needReply) throws Exception {
        Group g = groups.get(groupId);
        User by = users.get(publisherId);
        Notice n = new Notice();
        n.id = String.valueOf(nextNotice++);
        n.groupId = groupId;
        n.publisherId = publisherId;
        n.publisherName = by.name;
        n.text = text;
        n.time = now();
        n.validityHours = validityHours;
        n.needFeedback = needFeedback ? "1" : "0";
        n.needReply = needReply ? "1" : "0";
        n.remind = needFeedback;
        notices.put(n.id, n);
        Packet.DataPacket msg = packet(100, 12, publisherId, groupId, "N|" + n.id + "|" + publisherId + "|" + by.name + "|"
                + java.net.URLEncoder.encode(text, "UTF-8") + "|" + n.time + "|" + validityHours + "|" + g.roles.size()
                + "|0|0|" + n.needFeedback + "|" + n.needReply);
        msg.type = 32;
        msg.subField.subType = 16;
        msg.subField.name = by.name;
        sendText(by, msg);
        return n.id;
    }

    private byte[] groupNotice(User u, Packet.DataPacket p) {
        String op = field(p, 0);
        if ("GN".equals(op)) {
            List<Packet.DataPacket> out = new ArrayList<>();
            for (Notice n : notices.values()) {
                if (n.groupId.equals(field(p, 1))) {
                    boolean expired = n.validityHours > 0 && now() > n.time + n.validityHours * 3600L;
                    out.add(packet(-54, 4, "00001", u.id, "S", "GN", n.groupId, n.id, n.publisherId, n.publisherName, n.text,
                            String.valueOf(n.time), String.valueOf(n.validityHours),
                            String.valueOf(groups.containsKey(n.groupId) ? groups.get(n.groupId).roles.size() : 0),
                            String.valueOf(n.read.size()), String.valueOf(n.replies.size()), n.needFeedback, n.needReply,
                            expired ? "1" : "0"));
                }
            }
            if (out.isEmpty()) {
                out.add(packet(-54, 4, "00001", u.id, "F", "GN", "没有通知"));
            }
            return list(out);
        }
        Notice n = notices.get(field(p, 1));
        if ("CL".equals(op)) {
            notices.values().removeIf(x -> x.groupId.equals(field(p, 1)) && x.publisherId.equals(u.id));
        } else if (n == null) {
            return one(packet(-54, 4, "00001", u.id, "F", op, "通知不存在"));
        } else if ("R".equals(op) || "RR".equals(op)) {
            n.read.putIfAbsent(u.id, now());
            n.replies.add(new String[] {String.valueOf(n.replies.size() + 1), u.id, "RR".equals(op) ? field(p, 3) : field(p, 2),
                    String.valueOf(now()), "RR".equals(op) ? field(p, 2) : ""});
        } else if ("NR".equals(op)) {
            n.remind = false;
        }
        return one(packet(-54, 4, "00001", u.id, "S", op));
    }

    // ---- the module's HTTP group API (/api/*, through ChatHttpServer): answers as JSON ----

    /** Topic labels of the group circle: the server's own list. */
    private static final String[][] HOT_LABELS = {{"同城", "社区", "志愿者", "亲子"}, {"兴趣", "摄影", "跑步", "读书"}, {"工作", "政务", "招聘"}};

    public synchronized org.json.JSONObject api(String action, Map<String, String> p) throws org.json.JSONException {
        org.json.JSONObject r = new org.json.JSONObject().put("result", "success");
        User u = users.get(p.containsKey("user_id") && !p.get("user_id").isEmpty() ? p.get("user_id") : p.get("request_userid"));
        if ("queryHotGroupLable".equals(action)) {
            org.json.JSONArray labels = new org.json.JSONArray();
            for (String[] l : HOT_LABELS) {
                org.json.JSONArray small = new org.json.JSONArray();
                for (int i = 1; i < l.length; i++) {
                    small.put(new org.json.JSONObject().put("lableName", l[i]));
                }
                labels.put(new org.json.JSONObject().put("lableName", l[0]).put("lableImg", "").put("smallLables", small));
            }
            return r.put("hotLables", labels);
        }
        if ("searchGroup".equals(action) || "searchGroupInCircle".equals(action)) {
            String key = p.containsKey("keyword") ? p.get("keyword") : "";
            boolean near = "searchGroupInCircle".equals(action);
            List<Object[]> found = new ArrayList<>();
            for (Group g : groups.values()) {
                if (!"G".equals(g.gType) || !(g.name.contains(key) || g.notice.contains(key) || g.inviteCode.equals(key))
                        || near && Double.isNaN(g.lat)) {
                    continue;
                }
                double d = near ? distance(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")), g.lat, g.lng) : 0;
                found.add(new Object[] {g, d});
            }
            found.sort((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
            if (found.isEmpty()) {
                return r.put("result", "fail").put("reason", "无结果");
            }
            org.json.JSONArray list = new org.json.JSONArray();
            for (Object[] o : found) {
                Group g = (Group) o[0];
                org.json.JSONObject j = new org.json.JSONObject().put("group_id", g.id).put("group_name", g.name)
                        .put("group_image", g.head).put("group_note", g.notice).put("group_type", g.gType);
                list.put(near ? j.put("group_distance", String.valueOf(o[1])) : j);
            }
            return r.put("group_list", list);
        }
        if ("queryGroupNoticeList".equals(action)) {
            Group g = groups.get(p.get("group_id"));
            if (g == null || u == null || !g.roles.containsKey(u.id)) {
                return r.put("result", "fail").put("reason", "群不存在");
            }
            boolean sent = "0".equals(p.get("notice_type"));
            List<Notice> mine = new ArrayList<>();
            for (Notice n : notices.values()) {
                if (n.groupId.equals(g.id) && sent == n.publisherId.equals(u.id)) {
                    mine.add(0, n);
                }
            }
            int page = Integer.parseInt(p.get("page"));
            org.json.JSONArray list = new org.json.JSONArray();
            for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) {
                Notice n = mine.get(i);
                list.put(new org.json.JSONObject().put("notice_id", n.id).put("notice_abstract", n.text.length() > 20 ? n.text.substring(0, 20) : n.text)
                        .put("pub_userName", n.publisherName).put("pub_time", String.valueOf(n.time))
                        .put("read_users", String.valueOf(n.read.size())).put("unread_users", String.valueOf(unread(n).size()))
                        .put("reply_users", String.valueOf(n.replies.size())));
            }
            return r.put("all_num", String.valueOf(mine.size())).put("notice_infos", list);
        }
        Notice n = notices.get(p.get("notice_id"));
        if (n == null || u == null) {
            return r.put("result", "fail").put("reason", "通知不存在");
        }
        if (!u.id.equals(n.publisherId)) {
            n.read.putIfAbsent(u.id, now());
        }
        if ("queryGroupNoticeContent".equals(action)) {
            return r.put("notice_content", n.text);
        }
        if ("queryGroupNoticeDetailInfo".equals(action)) {
            org.json.JSONArray replies = new org.json.JSONArray();
            for (String[] x : n.replies) {
                if (x[4].isEmpty()) {
                    org.json.JSONArray sub = new org.json.JSONArray();
                    for (String[] y : n.replies) {
                        if (y[4].equals(x[0])) {
                            sub.put(reply(y));
                        }
                    }
                    replies.put(reply(x).put("reply_infos", sub));
                }
            }
            return r.put("notice_content", n.text).put("pub_userName", n.publisherName).put("pub_time", String.valueOf(n.time))
                    .put("read_users", String.valueOf(n.read.size())).put("unread_users", String.valueOf(unread(n).size()))
                    .put("reply_users", String.valueOf(n.replies.size())).put("need_remind", n.remind ? "1" : "0")
                    .put("reply_infos", replies);
        }
        if ("queryGroupNoticeReadInfo".equals(action)) {
            org.json.JSONArray read = new org.json.JSONArray();
            for (Map.Entry<String, Long> e : n.read.entrySet()) {
                User x = users.get(e.getKey());
                read.put(new org.json.JSONObject().put("user_id", x.id).put("user_name", x.name).put("user_image", x.head)
                        .put("read_time", String.valueOf(e.getValue())));
            }
            org.json.JSONArray unread = new org.json.JSONArray();
            for (String id : unread(n)) {
                User x = users.get(id);
                unread.put(new org.json.JSONObject().put("user_id", x.id).put("user_name", x.name).put("user_image", x.head));
            }
            return r.put("read_num", String.valueOf(read.length())).put("unread_num", String.valueOf(unread.length()))
                    .put("read_users", read).put("unread_users", unread);
        }
        return null;
    }

    private List<String> unread(Notice n) {
        List<String> ids = new ArrayList<>();
        Group g = groups.get(n.groupId);
        if (g != null) {
            for (String id : g.roles.keySet()) {
                if (!id.equals(n.publisherId) && !n.read.containsKey(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private org.json.JSONObject reply(String[] x) throws org.json.JSONException {
        User by = users.get(x[1]);
        return new org.json.JSONObject().put("reply_id", x[0]).put("user_name", by.name).put("user_image", by.head)
                .put("reply_content", x[2]).put("reply_time", x[3]);
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- face to face groups: people who enter the same four digits ----

    private byte[] faceToFace(User u, Packet.DataPacket p) {
        String state = field(p, 0);
        String number = field(p, 3);
        List<String> room = faceRooms.computeIfAbsent(number, k -> new ArrayList<>());
        boolean first = room.isEmpty();
        if ("S".equals(state)) {
            for (String id : room) {
                User x = users.get(id);
                push(x, packet(-96, 8, u.id, id, "S", number, "", u.id + "|" + u.name + "|" + u.head));
                push(u, packet(-96, 8, id, u.id, "S", number, "", id + "|" + x.name + "|" + x.head));
            }
            if (!room.contains(u.id)) {
                room.add(u.id);
            }
        } else if ("L".equals(state)) {
            room.remove(u.id);
            for (String id : room) {
                push(users.get(id), packet(-96, 8, u.id, id, "L", number, "", "", u.id));
            }
        } else if ("E".equals(state)) {
            if (!room.contains(u.id)) {
                return one(packet(-96, 4, "00001", u.id, "F", "未进入"));
            }
            Group g = newGroup(u, "面对面群" + number, "");
            for (String id : room) {
                g.roles.putIfAbsent(id, MEMBER);
            }
            for (String id : room) {
                push(users.get(id), packet(-96, 8, u.id, id, "E", number, "", "", g.id, g.name, "", g.notice, g.head, g.gType,
                        g.inviteCode));
            }
            faceRooms.remove(number);
            // the one who enters reads the group from the answer: id, name, notice, head, invite code
            return one(packet(-96, 4, "00001", u.id, "S", "E", number, "", "", g.id, g.name, "", g.notice, g.head, g.inviteCode));
        }
        if ("S".equals(state)) {
            // the entry screen reads at [5] whether this user came first (its owner)
            return one(packet(-96, 4, "00001", u.id, "S", "S", number, field(p, 1), field(p, 2), first ? "1" : "0"));
        }
        return one(packet(-96, 4, "00001", u.id, "S"));
    }

    /** A conference invitation as the invite screen reads it: group, its name, room, host and members. */
    private Packet.DataPacket confInvite(Room r, User by, String to) {
        Group g = groups.get(r.groupId);
        return packet(-101, 8, by.id, to, r.groupId, g == null ? "" : g.name, "", r.id, r.groupId, by.head, by.name,
                String.valueOf(r.members.size()));
    }

    // ---- calls and conferences: the rooms and who is in them (the media go elsewhere) ----

    private byte[] calls(User u, Packet.DataPacket p) {
        int cmd = p.cmdCode;
        if (cmd == -95 && "CREATE".equals(field(p, 0))) {
            User peer = users.get(field(p, 1));
            if (peer == null) {
                return one(packet(cmd, 4, "00001", u.id, "F", "用户不存在"));
            }
            Room r = new Room();
            // the call screens read the caller after the 5-character prefix, the time at [3] and
            // the room host last
            r.id = "CALL_" + u.id + "_" + peer.id + "_" + now() + "_127.0.0.1";
            r.manager = u.id;
            r.kind = "VIDEOCALL";
            r.start = now();
            r.members.put(u.id, "1");
            r.members.put(peer.id, "0");
            rooms.put(r.id, r);
            push(peer, packet(-95, 8, u.id, peer.id, "CREATE", r.id, u.head, u.name, r.kind));
            return one(packet(cmd, 4, "00001", u.id, "S", "CREATE", r.id));
        }
        if (cmd == -101) {
            Room r = new Room();
            r.id = "VM_" + u.id + "_" + field(p, 0) + "_0_" + (nextRoom++);
            r.groupId = field(p, 0);
            r.manager = u.id;
            r.kind = "VIDEOMEETING";
            r.start = now();
            r.members.put(u.id, "1");
            for (String id : ids(field(p, 1))) {
                if (users.containsKey(id)) {
                    r.members.putIfAbsent(id, "0");
                }
            }
            rooms.put(r.id, r);
            String memberIds = String.join("|", r.members.keySet());
            for (String id : r.members.keySet()) {
                if (!id.equals(u.id)) {
                    push(users.get(id), confInvite(r, u, id));
                }
            }
            return one(packet(cmd, 4, "00001", u.id, "S", "", r.id, r.groupId));
        }
        Room r = rooms.get(cmd == -95 ? field(p, 1) : field(p, 0));
        if (r == null) {
            return one(packet(cmd, 4, "00001", u.id, "F", "房间不存在"));
        }
        if (cmd == -99) {
            List<String> fields = new ArrayList<>(Arrays.asList("S", r.id, r.manager));
            for (Map.Entry<String, String> e : r.members.entrySet()) {
                fields.add(e.getKey());
                fields.add("1".equals(e.getValue()) ? "IN" : "INVITE");
            }
            return one(packet(cmd, 4, "00001", u.id, fields.toArray(new String[0])));
        }
        String memberIds = String.join("|", r.members.keySet());
        if (cmd == -95) {
            String type = field(p, 0);
            if ("END".equals(type)) {
                rooms.remove(r.id);
                for (String id : r.members.keySet()) {
                    if (!id.equals(u.id)) {
                        push(users.get(id), packet(-95, 8, u.id, id, "END", r.id, u.head, u.name));
                    }
                }
            } else {
                if ("ENTER".equals(type)) {
                    r.members.put(u.id, "1");
                }
                for (String id : r.members.keySet()) {
                    if (!id.equals(u.id)) {
                        push(users.get(id), packet(-95, 8, u.id, id, type, r.id));
                    }
                }
            }
            return one(packet(cmd, 4, "00001", u.id, "S", type, r.id));
        }
        if (cmd == -98) {
            String op = field(p, 1);
            if ("JOIN".equals(op)) {
                r.members.put(u.id, "1");
            } else if ("LEAVE".equals(op)) {
                r.members.put(u.id, "0");
            } else if ("END".equals(op) || "TRANS".equals(op)) {
                if (!u.id.equals(r.manager)) {
                    return one(packet(cmd, 4, "00001", u.id, "F", "无权限"));
                }
                if ("END".equals(op)) {
                    rooms.remove(r.id);
                } else {
                    r.manager = field(p, 2);
                }
                for (String id : r.members.keySet()) {
                    if (!id.equals(u.id)) {
                        push(users.get(id), packet(-98, 12, u.id, r.id, r.id, op, "END".equals(op) ? u.id : r.manager, memberIds));
                    }
                }
                return one(packet(cmd, 4, "00001", u.id, "S"));
            }
            for (String id : r.members.keySet()) {
                if (!id.equals(u.id)) {
                    push(users.get(id), packet(-98, 12, u.id, r.id, r.id, op, u.id));
                }
            }
            return one(packet(cmd, 4, "00001", u.id, "S"));
        }
        // -100: invite ("0") or remove ("1") people
        String type = field(p, 1);
        List<String> who = ids(field(p, 2));
        for (String id : who) {
            if (!users.containsKey(id)) {
                continue;
            }
            if ("0".equals(type)) {
                r.members.putIfAbsent(id, "0");
                push(users.get(id), confInvite(r, u, id));
            } else {
                r.members.remove(id);
                push(users.get(id), packet(-100, 8, u.id, id, r.id));
            }
        }
        for (String id : r.members.keySet()) {
            if (!id.equals(u.id) && !who.contains(id)) {
                push(users.get(id), packet(-100, 12, u.id, r.id, r.id, type, String.join("|", who)));
            }
        }
        return one(packet(cmd, 4, "00001", u.id, "S"));
    }

    // ---- live video of a group: where to push the stream, and the recorded ones ----

    private byte[] live(User u, Packet.DataPacket p) {
        String type = field(p, 0);
        String groupId = field(p, 1);
        Group g = groups.get(groupId);
        if ("C".equals(type)) {
            if (g == null) {
                return one(packet(-102, 4, "00001", u.id, "F", "群不存在"));
            }
            String url = "rtmp://127.0.0.1/live/" + groupId + "_" + u.id + "_" + now();
            liveNow.put(url, new String[]{groupId, u.id, String.valueOf(now())});
            toMembers(g, packet(-102, 12, u.id, groupId, "C", groupId, url), u.id);
            return one(packet(-102, 4, "00001", u.id, "S", "C", groupId, url, "G" + groupId));
        }
        if ("F".equals(type)) {
            String url = field(p, 2);
            String[] now = liveNow.remove(url);
            if (now != null) {
                // the recording is kept on demand ("vod") under the live stream's name
                lives.computeIfAbsent(groupId, k -> new ArrayList<>()).add(url.replace("/live/", "/vod/") + "|" + u.name + "|" + now[2] + "|" + now()
                        + (field(p, 3).isEmpty() ? "" : "|" + field(p, 3)));
                if (g != null) {
                    toMembers(g, packet(-102, 12, u.id, groupId, "F", groupId, url), u.id);
                }
            }
            return one(packet(-102, 4, "00001", u.id, "S", "F"));
        }
        if ("Q".equals(type)) {
            List<String> all = lives.getOrDefault(groupId, new ArrayList<>());
            // pages count from 1
            int page = field(p, 2).isEmpty() ? 1 : Integer.parseInt(field(p, 2));
            List<String> fields = new ArrayList<>(Arrays.asList("S", "Q", groupId));
            for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
                fields.add(all.get(i));
            }
            return one(packet(-102, 4, "00001", u.id, fields.toArray(new String[0])));
        }
        return one(packet(-102, 4, "00001", u.id, "S", type));
    }

    /** InitUpdate: the companies the user works for ("COMP") and their work modules ("M"). */
    private byte[] initUpdate(User u) {
        List<Packet.DataPacket> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> c : companies.entrySet()) {
            if (c.getValue().indexOf(u.id) > 0) {
                out.add(packet(117, 4, "00001", u.id, "S", "COMP", c.getKey(), c.getValue().get(0), ""));
                for (String[] m : modules.get(c.getKey())) {
                    List<String> f = new ArrayList<>(Arrays.asList("S", "M", c.getKey()));
                    f.addAll(Arrays.asList(m));
                    out.add(packet(117, 4, "00001", u.id, f.toArray(new String[0])));
                }
            }
        }
        return out.isEmpty() ? one(packet(117, 4, "00001", u.id, "F")) : list(out);
    }

    /**
     * A company with its members and its work modules (each: group, id, deadline, sort, type, name,
     * icon, URL, module name, remind type, unread): like the org chart, a test seeds it.
     */
    public synchronized void company(String id, String name, List<String[]> workModules, String... memberIds) {
        List<String> c = new ArrayList<>();
        c.add(name);
        c.addAll(Arrays.asList(memberIds));
        companies.put(id, c);
        modules.put(id, workModules);
    }

    /** A work notice of the company's to one member: its session "N<company>|<member>" (flow 12). */
    public synchronized void workNotice(String companyId, String userId, String text) {
        Session s = session("N" + companyId + "|" + userId);
        Packet.DataPacket msg = packet(100, 12, companyId, s.name, text);
        msg.type = 32;
        msg.subField.name = companies.get(companyId).get(0);
        msg.subField.seq = s.messages.size() + 1;
        s.messages.add(msg);
        state(s, users.get(userId))[0]++;
        push(users.get(userId), copy(msg));
    }

    /**
     * A department (id "D…") with its members: the org chart does not come through the app's
     * protocol, so a test seeds it. It is kept as a group of that id, so what the department chat
     * sends to it (SendText, flow 12) reaches its members as a group's messages do.
     */
    public synchronized void department(String id, String name, String... memberIds) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.gType = "D";
        g.time = now();
        for (String m : memberIds) {
            g.roles.put(m, MEMBER);
        }
        groups.put(id, g);
    }
}
