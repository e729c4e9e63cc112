// Part of the portal backend replacement (see PortalServer): the start screens' actions: the
// version check the launcher and DataSyncManager send (544), the current release in start.json and its
// package (placeholder bytes: no real package can be had); the
// guide's guest entry (514); the
// home template and its module grid (2987, start.json; its reset 2328), the home's weather, banners and
// search word (2985, start.json); the "my" tab's template (2988, start.json; sent only to an app whose copy
// is of another version; its person data, 2986, is MeActions');
// the gesture password a user sets (4129) and the "my apps" of the more screen (2991/2992), kept per user;
// the group editor's layouts and modules (2313, the modules from the menu list) and the groups a user rebuilds
// with them (2314), which the user's home template then carries; the sign-in of the third-party authorisation
// screen (37 with loginType 7, the password's plain MD5), which names the account's holder and signs no one in.
package stubserver.portal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class StartActions implements Actions {
    /** The gesture pattern each user (header userId) last set. */
    private static final Map<String, String> squared = new HashMap<String, String>();
    /** The module keys ("a,b,c") each user keeps as "my apps". */
    private static final Map<String, String> userApps = new HashMap<String, String>();

    /** The slots of each group layout, by template type "1".."4". */
    private static final int[] SLOTS = {4, 2, 3, 3};
    /** The groups each user rebuilt (2314): group id to the saved group (title, colour, type, modules). */
    private static final Map<String, Map<String, JSONObject>> userGroups = new HashMap<String, Map<String, JSONObject>>();
    /** How many times each user saved a group: the user's template version. */
    private static final Map<String, Integer> userVersions = new HashMap<String, Integer>();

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
        if ("app/znmh.apk".equals(action)) { // the release's package (its downloadpath): placeholder bytes naming the version
            JSONObject release = PortalServer.seed("start.json").getJSONObject("release");
            byte[] pack = new byte[8000];
            byte[] head = ("znmh " + release.get("versionName") + " (" + release.get("curVersion") + ")").getBytes("UTF-8");
            System.arraycopy(head, 0, pack, 0, head.length);
            body.put(PortalServer.RAW, java.util.Base64.getEncoder().encodeToString(pack));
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
            String user = PortalServer.userId(header);
            synchronized (StartActions.class) {
                Map<String, JSONObject> groups = userGroups.get(user);
                boolean own = groups != null && !groups.isEmpty();
                body.put("version", home.getString("version"));
                body.put("userversion", own ? String.valueOf(userVersions.get(user)) : "");
                body.put("templateData", own ? withGroups(home.getString("templateData"), groups) : home.getString("templateData"));
            }
            body.put("moduleList", home.getJSONArray("moduleList"));
            return true;
        }
        if ("template/queryAllLayoutAndMoudle.action".equals(action)) {
            JSONArray layouts = new JSONArray();
            for (int t = 1; t <= SLOTS.length; t++) {
                StringBuilder content = new StringBuilder("<Linears><Linear orientation=\"H\">");
                for (int i = 0; i < SLOTS[t - 1]; i++) {
                    content.append("<Linear allowMoudle=\"A\" moudleType=\"A\"/>");
                }
                String pic = "http://127.0.0.1:" + PortalServer.PORT + "/znmh_FEP/static/template" + t;
                layouts.put(new JSONObject().put("templateType", String.valueOf(t)).put("rowHeight", "1")
                        .put("content", content.append("</Linear></Linears>")).put("selected", pic + "on").put("unselected", pic));
            }
            JSONArray modules = new JSONArray();
            JSONArray menu = PortalServer.seed("seed.json").getJSONArray("moduleList");
            for (int i = 0; i < menu.length(); i++) {
                modules.put(module(menu.getJSONObject(i)));
            }
            body.put("layoutList", layouts).put("templateList", modules).put("version", "1");
            return true;
        }
        if ("template/modifyTemplate.action".equals(action)) {
            String user = PortalServer.userId(header);
            if (user.length() == 0) {
                throw new PortalServer.Refused(2, "请先登录");
            }
            int type = params.optString("templateType").matches("[1-4]") ? Integer.parseInt(params.getString("templateType")) : 0;
            JSONArray chosen = new JSONArray(params.optString("moudleList", "[]"));
            if (type == 0 || chosen.length() != SLOTS[type - 1]) {
                throw new PortalServer.Refused(1, "模块数量与模板不符");
            }
            JSONArray modules = new JSONArray();
            JSONArray menu = PortalServer.seed("seed.json").getJSONArray("moduleList");
            for (int i = 0; i < chosen.length(); i++) {
                String id = chosen.getJSONObject(i).optString("moudleId");
                for (int m = 0; m < menu.length() && modules.length() == i; m++) {
                    if (id.equals(menu.getJSONObject(m).optString("MODULEID"))) {
                        modules.put(module(menu.getJSONObject(m)));
                    }
                }
                if (modules.length() == i) {
                    throw new PortalServer.Refused(1, "模块不存在");
                }
            }
            synchronized (StartActions.class) {
                if (!userGroups.containsKey(user)) {
                    userGroups.put(user, new LinkedHashMap<String, JSONObject>());
                }
                userGroups.get(user).put(params.optString("id"), new JSONObject(params.toString()).put("moudles", modules));
                userVersions.put(user, userVersions.containsKey(user) ? userVersions.get(user) + 1 : 1);
            }
            return true;
        }
        if ("user/userLogin.action".equals(action) && "7".equals(params.optString("loginType"))) {
            JSONObject user = MeActions.user(params.optString("loginName")); // null before MeActions took a request: the seed's
            JSONArray seeded = PortalServer.seed("me.json").getJSONArray("users");
            for (int i = 0; user == null && i < seeded.length(); i++) {
                user = params.optString("loginName").equals(seeded.getJSONObject(i).optString("loginName")) ? seeded.getJSONObject(i) : null;
            }
            if (user == null) {
                body.put("resultFlag", 2);
            } else if (!params.optString("password").equals(com.ixlavik.intelligenceportal.utils.Md5Util.md5(user.optString("password")))) {
                body.put("resultFlag", 3);
            } else {
                body.put("resultFlag", 1);
                for (String k : new String[] {"userName", "mobile", "idNumber"}) {
                    body.put(k, user.optString(k));
                }
            }
            return true;
        }
        if ("template/getPersonTemplate.action".equals(action)) {
            JSONObject template = PortalServer.seed("start.json").getJSONObject("personTemplate");
            body.put("version", template.getString("version"));
            if (!template.getString("version").equals(params.optString("templateVer"))) {
                body.put("templateData", template.getJSONObject("templateData").toString());
            }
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
            synchronized (StartActions.class) {
                userGroups.remove(PortalServer.userId(header)); // back to the seed template
            }
            return true;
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

    /** A module of the menu list as a template module (type A: name, key, id, class). */
    private static JSONObject module(JSONObject menuItem) throws Exception {
        return new JSONObject().put("moudle", "A").put("moudleType", "A").put("moudleKey", menuItem.getString("KEY"))
                .put("moudleId", menuItem.getString("MODULEID")).put("secTitle", menuItem.getString("VALUE"))
                .put("cityClass", menuItem.optString("CLASSID"));
    }

    /** The template with each group the user rebuilt (by id) in place of the seed's. */
    private static String withGroups(String template, Map<String, JSONObject> groups) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(template.getBytes("UTF-8")));
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            JSONObject saved = n instanceof Element ? groups.get(((Element) n).getAttribute("id")) : null;
            if (saved == null) {
                continue;
            }
            Element group = (Element) n;
            while (group.getFirstChild() != null) {
                group.removeChild(group.getFirstChild());
            }
            for (String k : new String[] {"title", "titleColor", "editable", "templateType", "rowHeight"}) {
                group.setAttribute(k, saved.optString(k));
            }
            Element row = doc.createElement("Linear");
            row.setAttribute("orientation", "H");
            group.appendChild(row);
            JSONArray modules = saved.getJSONArray("moudles");
            for (int i = 0; i < modules.length(); i++) {
                Element item = doc.createElement("Linear");
                for (java.util.Iterator<String> k = modules.getJSONObject(i).keys(); k.hasNext();) {
                    String key = k.next();
                    item.setAttribute(key, modules.getJSONObject(i).getString(key));
                }
                row.appendChild(item);
            }
        }
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
