// Part of the portal backend replacement (see PortalServer): the start part's actions (issue 4): the
// version check the launcher and DataSyncManager send (544), the current release in start.json; the
// guide's guest entry (514); the
// home template and its module grid (2987, start.json; its reset 2328), the home's weather, banners and
// search word (2985, start.json);
// the gesture password a user sets (4129) and the "my apps" of the more screen (2991/2992), kept per user.
package stubserver.portal;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StartActions implements Actions {
    /** The gesture pattern each user (header userId) last set. */
    private static final Map<String, String> squared = new HashMap<String, String>();
    /** The module keys ("a,b,c") each user keeps as "my apps". */
    private static final Map<String, String> userApps = new HashMap<String, String>();

    /** The gesture pattern the server keeps for {@code userId} (null when none). */
    public static synchronized String squared(String userId) {
        return squared.get(userId);
    }

    /** The "my apps" the server keeps for {@code userId} (null when none). */
    public static synchronized String userApps(String userId) {
        return userApps.get(userId);
    }

    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        if ("version/getCurVersionByType.action".equals(action) || "/version/getCurVersionByType.action".equals(action)) {
            JSONObject release = PortalServer.seed("start.json").getJSONObject("release");
            for (String k : new String[] {"curVersion", "versionName", "remark", "downloadpath", "upgradeFlag"}) {
                body.put(k, release.get(k));
            }
            return true;
        }
        if ("login/login.action".equals(action)) { // the guide's guest entry (514)
            body.put("resultFlag", "guest".equals(params.optString("password")) ? 1 : 2);
            return true;
        }
        if ("user/squaredUpdate.action".equals(action)) {
            String user = PortalServer.userId(header);
            if (user.length() == 0) {
                throw new PortalServer.Refused(2, "请先登录");
            }
            synchronized (StartActions.class) {
                squared.put(user, params.optString("squared"));
            }
            return true;
        }
        if ("template/getHomeTemplate.action".equals(action)) {
            JSONObject home = PortalServer.seed("start.json").getJSONObject("homeTemplate");
            body.put("version", home.getString("version"));
            body.put("userversion", "");
            body.put("templateData", home.getString("templateData"));
            body.put("moduleList", home.getJSONArray("moduleList"));
            return true;
        }
        if ("data/getHomeInfo.action".equals(action)) {
            JSONObject info = PortalServer.seed("start.json").getJSONObject("homeInfo");
            for (java.util.Iterator<String> keys = info.keys(); keys.hasNext();) {
                String k = keys.next();
                body.put(k, info.get(k));
            }
            return true;
        }
        if ("template/reSetHomeTemplate.action".equals(action)) {
            return true; // every user has the seed template: nothing of the user's to drop
        }
        if ("menu/queryUserApp.action".equals(action) || "menu/uploadUserApp.action".equals(action)) {
            String user = PortalServer.userId(header);
            if (user.length() == 0) {
                throw new PortalServer.Refused(2, "请先登录");
            }
            synchronized (StartActions.class) {
                if ("menu/uploadUserApp.action".equals(action)) {
                    userApps.put(user, params.optString("menuKey"));
                }
                body.put("menuKey", userApps.containsKey(user) ? userApps.get(user) : "");
            }
            return true;
        }
        return false;
    }
}
