// Replacement of the chat module's friend-circle service, served by stubserver.chathttp.ChatHttpServer:
// form posts to /api/shareList, addShare, delShare, addShareLike, delShareLike, addShareDisscuss,
// delShareDisscuss and queryShareDisscuss (each with the poster's user_id, name and head) keep the
// shares, likes and discussion in memory and answer JSON; GET /BOC/GetContent?content_id=<sid> gives
// a long share's whole text (the list carries its first 140 characters).
package stubserver.chatscreens;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareActions {

    private static final int SHORT = 140;
    private static final List<Map<String, String>> shares = new ArrayList<>();
    private static final List<Map<String, String>> likes = new ArrayList<>();
    private static final List<Map<String, String>> discusses = new ArrayList<>();
    private static long lastTime;
    private static int lastId;

    private ShareActions() {
    }

    /** Answers the exchange when it is the friend circle's; false for any other path. */
    public static boolean handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"/BOC/GetContent".equals(path) && !(path.startsWith("/api/") && path.toLowerCase().contains("share"))) {
            return false;
        }
        String form = "/BOC/GetContent".equals(path) ? ex.getRequestURI().getRawQuery() : read(ex.getRequestBody());
        Map<String, String> p = new HashMap<>();
        for (String kv : String.valueOf(form).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject r;
        synchronized (ShareActions.class) {
            try {
                r = answer(path.substring(path.lastIndexOf('/') + 1), p);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        byte[] body = r.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    private static JSONObject answer(String action, Map<String, String> p) throws Exception {
        String user = p.get("user_id");
        String sid = p.get("sid");
        Map<String, String> share = null;
        for (Map<String, String> s : shares) {
            if (s.get("sid").equals(sid) || s.get("sid").equals(p.get("content_id"))) {
                share = s;
            }
        }
        JSONObject r = new JSONObject().put("result", "success");
        switch (action) {
            case "GetContent":
                return share == null ? fail("分享不存在") : r.put("content", share.get("text"));
            case "shareList": {
                String before = p.get("time");
                int count = Integer.parseInt(p.getOrDefault("count", "10"));
                JSONArray list = new JSONArray();
                List<String> sids = new ArrayList<>();
                for (int i = shares.size() - 1; i >= 0 && list.length() < count; i--) {
                    Map<String, String> s = shares.get(i);
                    if (before == null || before.isEmpty() || Long.parseLong(s.get("time")) < Long.parseLong(before)) {
                        JSONObject o = new JSONObject(s);
                        if (s.get("text").length() > SHORT) {
                            o.put("text", s.get("text").substring(0, SHORT)).put("text_id", s.get("sid"));
                        }
                        list.put(o);
                        sids.add(s.get("sid"));
                    }
                }
                return r.put("shares", list).put("likes", of(likes, sids, 0)).put("discusses", of(discusses, sids, 0));
            }
            case "addShare": {
                Map<String, String> s = item(p, "S");
                s.put("person_id", user);
                s.put("text", p.getOrDefault("content", ""));
                s.put("images", p.getOrDefault("images", ""));
                s.put("address", p.getOrDefault("address", ""));
                shares.add(s);
                return r.put("sid", s.get("sid")).put("time", s.get("time"));
            }
            default:
                break;
        }
        if (share == null) {
            return fail("分享不存在");
        }
        List<String> one = new ArrayList<>();
        one.add(sid);
        switch (action) {
            case "delShare":
                if (!share.get("person_id").equals(user)) {
                    return fail("只能删除自己的分享");
                }
                shares.remove(share);
                likes.removeIf(l -> l.get("sid").equals(sid));
                discusses.removeIf(d -> d.get("sid").equals(sid));
                return r;
            case "addShareLike":
                if (likes.stream().noneMatch(l -> l.get("sid").equals(sid) && l.get("like_id").equals(user))) {
                    Map<String, String> l = item(p, "L");
                    l.put("sid", sid);
                    l.put("like_id", user);
                    likes.add(l);
                }
                return r;
            case "delShareLike":
                likes.removeIf(l -> l.get("sid").equals(sid) && l.get("like_id").equals(user));
                return r;
            case "addShareDisscuss": {
                Map<String, String> d = item(p, "D");
                d.put("sid", sid);
                d.put("discuss_id", user);
                d.put("content", p.getOrDefault("content", ""));
                String target = p.getOrDefault("target", "");
                d.put("person_id", target);
                d.put("person_name", "");
                for (Map<String, String> other : discusses) {
                    if (other.get("sid").equals(sid) && other.get("discuss_id").equals(target)) {
                        d.put("person_name", other.get("name"));
                    }
                }
                if (!target.isEmpty() && share.get("person_id").equals(target) && d.get("person_name").isEmpty()) {
                    d.put("person_name", share.get("name"));
                }
                discusses.add(d);
                return r.put("discusses", new JSONArray().put(new JSONObject(d)));
            }
            case "delShareDisscuss":
                boolean gone = discusses.removeIf(d -> d.get("sid").equals(sid) && d.get("id").equals(p.get("id"))
                        && d.get("discuss_id").equals(user));
                return gone ? r : fail("只能删除自己的评论");
            case "queryShareDisscuss": {
                long after = Long.parseLong(p.getOrDefault("time", "0"));
                return r.put("likes", of(likes, one, after)).put("discusses", of(discusses, one, after));
            }
            default:
                return fail("未知操作");
        }
    }

    /** A new entry by the poster, with its id and a time later than every earlier one. */
    private static Map<String, String> item(Map<String, String> p, String prefix) {
        Map<String, String> m = new HashMap<>();
        lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
        String id = prefix + (++lastId);
        m.put("S".equals(prefix) ? "sid" : "id", id);
        m.put("name", p.getOrDefault("name", ""));
        m.put("head", p.getOrDefault("head", ""));
        m.put("time", Long.toString(lastTime));
        return m;
    }

    private static JSONArray of(List<Map<String, String>> items, List<String> sids, long after) {
        JSONArray a = new JSONArray();
        for (Map<String, String> m : items) {
            if (sids.contains(m.get("sid")) && Long.parseLong(m.get("time")) > after) {
                a.put(new JSONObject(m));
            }
        }
        return a;
    }

    private static JSONObject fail(String reason) throws Exception {
        return new JSONObject().put("result", "fail").put("reason", reason);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
