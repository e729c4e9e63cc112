// Part of the portal backend replacement (see PortalServer): the core part's actions (configs, module
// list, behaviour-log upload) and the plain pages that the seed's configs and web modules name (seed.json "pages":
// title and text of each).
package stubserver.portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CoreActions implements Actions {
    /** Log rows received through log/uploadClientLog.action. */
    static final List<String> uploadedLogs = new ArrayList<String>();

    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        JSONObject seed = PortalServer.seed("seed.json");
        if ("config/queryConfig.action".equals(action)) {
            body.put("allConfig", seed.getJSONArray("configs"));
        } else if ("configure/getAllConfig.action".equals(action)) {
            body.put("ConfigList", seed.getJSONArray("configs"));
            body.put("guideList", seed.getJSONArray("guideList"));
            body.put("plugList", seed.getJSONArray("plugList"));
            body.put("privacyAgreement", seed.getJSONObject("privacyAgreement").toString());
            body.put("versionCt", PortalServer.seed("start.json").getJSONObject("release"));
            for (String k : new String[] {"configUpId", "versionUpId", "cityUpdateId", "myUpdateId"}) {
                body.put(k, seed.getString(k));
            }
        } else if ("menu/queryMenuList.action".equals(action)) {
            body.put("menuVersion", seed.getString("menuVersion"));
            body.put("moduleList", seed.getJSONArray("moduleList"));
        } else if ("log/uploadClientLog.action".equals(action)) {
            JSONArray rows = params.optJSONArray("logList");
            synchronized (uploadedLogs) {
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    uploadedLogs.add(rows.getString(i));
                }
            }
        } else if (seed.getJSONObject("pages").has(action)) {
            JSONArray page = seed.getJSONObject("pages").getJSONArray(action);
            String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + page.getString(0) + "</title></head><body><h1>"
                    + page.getString(0) + "</h1><p>" + page.getString(1) + "</p></body></html>";
            body.put(PortalServer.RAW, java.util.Base64.getEncoder().encodeToString(html.getBytes("UTF-8")));
        } else {
            return false;
        }
        return true;
    }
}
