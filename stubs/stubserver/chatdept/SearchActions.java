// Replacement of the chat module's "BOC" full-text search (SearchActivity: GET /BOC/Search on the
// setting gp_boc_base, the chat HTTP replacement's port): finds the keyword in a small seed of
// notices, news, performance reports, knowledge entries and exams, ten at a time from "start".
package stubserver.chatdept;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SearchActions {

    static final int PAGE = 10;

    /** {ledgeId, type, ledgeContent} */
    static final String[][] SEED = {
            {"N1", "INFORM", "关于开展年度安全生产检查的通知"},
            {"N2", "INFORM", "元旦放假安排的通知"},
            {"N3", "NEWS", "我局召开年度工作总结会议"},
            {"N4", "NEWS", "安全生产月活动圆满结束"},
            {"N5", "PERFORMANCE", "第三季度绩效考核结果公示"},
            {"N6", "KNOWLEDGE", "公文写作规范应知应会"},
            {"N7", "KNOWLEDGE", "安全生产法律法规应知应会"},
            {"N8", "EXAM", "安全生产知识在线考试"},
            {"N9", "EXAM", "保密知识考试"},
    };

    private SearchActions() {
    }

    public static boolean handle(HttpExchange ex, String path) throws Exception {
        if (!"/BOC/Search".equals(path)) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        String key = p.getOrDefault("keyword", "");
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        JSONArray list = new JSONArray();
        int hit = 0;
        for (String[] doc : SEED) {
            if (!key.isEmpty() && doc[2].contains(key) && hit++ >= start && list.length() < PAGE) {
                list.put(new JSONObject().put("ledgeId", doc[0]).put("type", doc[1]).put("ledgeContent", doc[2]));
            }
        }
        byte[] body = new JSONObject().put("result", "success").put("list", list).toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return true;
    }
}
