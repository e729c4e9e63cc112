// Part of the portal backend replacement (see PortalServer): the start part's actions (issue 4): the
// version check the launcher and DataSyncManager send (544). The current release is in start.json.
package stubserver.portal;

import org.json.JSONObject;

public class StartActions implements Actions {
    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        if ("version/getCurVersionByType.action".equals(action) || "/version/getCurVersionByType.action".equals(action)) {
            JSONObject release = PortalServer.seed("start.json").getJSONObject("release");
            for (String k : new String[] {"curVersion", "versionName", "remark", "downloadpath", "upgradeFlag"}) {
                body.put(k, release.get(k));
            }
            return true;
        }
        return false;
    }
}
