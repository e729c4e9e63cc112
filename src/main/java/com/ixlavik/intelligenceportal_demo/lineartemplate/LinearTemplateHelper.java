package com.ixlavik.intelligenceportal_demo.lineartemplate;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一页首页模板(LinearTemplateParser 的结果)：登记模板中的各项和绑定的文字/图片，
 * 数据到来(setData)时按 "%路径%"/"$路径$" 从数据取值填入(路径以 prefix 开头时去掉前缀，如 "body.person.x" 取数据的 person.x)；
 * 取不到的按本地字典(PreferenceStore)取值。
 */
public class LinearTemplateHelper {

    private static final Pattern TOKEN = Pattern.compile("[$%]([^$%]+)[$%]");

    public BaseActivity activity;
    /** 模板中数据路径的前缀，如 "body."(取值时去掉) */
    public String prefix = "";
    /** 已实名登录(个人页模板) */
    public boolean loggedIn;
    /** 取不到值时显示的文字 */
    public String defaultValue = "";
    public String templateName;
    /** 最近一次的数据；置空后 setData 重新绑定 */
    public Object cachedData;
    /** 模块红点已按未读数刷新过 */
    public boolean moduleReady;
    /** 编辑页接收分组点击(what 1, obj 为 LinearItem) */
    public Handler handler;

    public final List<LinearItem> menuItems = new ArrayList<LinearItem>();
    public final Map<String, List<LinearItem>> itemsByKey = new LinkedHashMap<String, List<LinearItem>>();
    public final List<LinearItem> updatableItems = new ArrayList<LinearItem>();
    public final List<LinearItem> bindableItems = new ArrayList<LinearItem>();
    /** 编辑模式下可更换模块的位置，与 moduleIds 一一对应 */
    public final List<LinearItem> operateItems = new ArrayList<LinearItem>();
    public final List<String> moduleIds = new ArrayList<String>();
    /** 分组编辑页读取的各位置模块 id(即 moduleIds) */
    public final List<String> itemKeys = moduleIds;
    /** 分组编辑页：已选模块数、还需添加数；位置变化时向 refreshHandler 发 what 2 */
    public int previousCount;
    public int addedCount;
    public Handler refreshHandler;
    /** 可选模块 */
    public final List<LinearItem> sourceItems = new ArrayList<LinearItem>();
    public final Map<View, String> imageUrlMap = new HashMap<View, String>();
    private final Map<TextView, String> textMap = new LinkedHashMap<TextView, String>();

    // 绿色出行等级图标
    public String greenLevelA = "";
    public String greenLevelB = "";
    public String greenLevelC = "";
    public final Map<String, Bitmap> greenLevelIcons = new HashMap<String, Bitmap>();
    public final List<LinearLayout> greenScoreLayouts = new ArrayList<LinearLayout>();

    public final void bindActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** 按 "a.b.c" 路径从 JSON 取值 */
    private static String valueAt(Object data, String path) {
        Object node = data;
        for (String part : path.split("\\.")) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(part);
            } else if (node instanceof JSONArray) {
                try {
                    node = ((JSONArray) node).opt(Integer.parseInt(part));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return node == null || node == JSONObject.NULL ? null : String.valueOf(node);
    }

    /** 模板中的 "$key$" 按本地字典(PreferenceStore)取值 */
    public final String lookupDictionary(String value) {
        return resolveValue(value, null);
    }

    /**
     * 模板中的 "$path$" 先按 path(去掉 prefix)从数据取值，再按本地字典取值，都没有时用 defaultValue。
     * 不含 "$" 的模板按完整路径(去掉 prefix)取值。
     */
    public final String resolveValue(String template, Object data) {
        if (template == null) {
            return defaultValue;
        }
        Matcher m = TOKEN.matcher(template);
        if (!m.find()) {
            String v = data == null ? null : valueAt(data, unprefixed(template));
            return v == null ? template : v;
        }
        StringBuffer sb = new StringBuffer();
        do {
            String key = m.group(1);
            String v = data == null ? null : valueAt(data, unprefixed(key));
            if (v == null && activity != null) {
                v = PreferenceStore.getInstance(activity).getString(key);
            }
            if (v == null || v.length() == 0) {
                v = defaultValue;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        } while (m.find());
        m.appendTail(sb);
        return sb.toString();
    }

    private String unprefixed(String path) {
        return prefix.length() > 0 && path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }

    /** "##...##" 之间的文字着重显示 */
    public final CharSequence buildColoredText(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String[] parts = text.split("##", -1);
        for (int i = 0; i < parts.length; i++) {
            int start = sb.length();
            sb.append(parts[i]);
            if (i % 2 == 1) {
                sb.setSpan(new ForegroundColorSpan(Color.rgb(0xf8, 0x50, 0x39)), start, sb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /** 登记一个随数据变化的文字 */
    public final void bindText(String value, TextView view) {
        textMap.put(view, value);
        view.setText(buildColoredText(resolveValue(value, cachedData)));
    }

    public final void loadImage(String url, ImageView view) {
        if (url == null || url.length() == 0) {
            return;
        }
        IpApplication.getInstance().getAutoFitImageLoader().get(url,
                ImageLoader.getImageListener(view, 0, 0));
    }

    public final void setData(Object data) {
        cachedData = data;
        for (LinearItem item : bindableItems) {
            item.bindData(data);
        }
        for (Map.Entry<View, String> e : imageUrlMap.entrySet()) {
            if (e.getKey() instanceof ImageView) {
                loadImage(resolveValue("$" + e.getValue() + "$", data), (ImageView) e.getKey());
            }
        }
        refreshTexts();
    }

    public final void refreshTexts() {
        for (Map.Entry<TextView, String> e : textMap.entrySet()) {
            e.getKey().setText(buildColoredText(resolveValue(e.getValue(), cachedData)));
        }
    }

    /** 按未读数刷新各模块的红点 */
    public final void updateUnreadCounts() {
        for (LinearItem item : updatableItems) {
            item.recycle();
        }
        moduleReady = true;
    }

    /** 分组中各模块的 id(分组与容器本身没有 id，不计)，以 "|" 连接 */
    public final String getJoinedKeys(String title) {
        StringBuilder sb = new StringBuilder();
        List<LinearItem> items = itemsByKey.get(title);
        if (items != null) {
            for (LinearItem item : items) {
                if (item.getModuleId() == null || item.getModuleId().length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(item.getModuleId());
            }
        }
        return sb.toString();
    }

    /** 模板中某标题分组的模块 key(无 key 的项不计) */
    public final List<String> getMenuKeys(String title) {
        List<String> keys = new ArrayList<String>();
        List<LinearItem> items = itemsByKey.get(title);
        if (items != null) {
            for (LinearItem item : items) {
                String key = item.getModuleKey();
                if (key != null && key.length() > 0 && !keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * 分组编辑页：可选模块为 sources，各位置先放入 selected 中已选的模块(null 为空位)，
     * 并把结果写回 selected，切换模板类型再回来时保留。
     */
    public final void bindSlots(List<LinearItem> sources, List<String> selected, String name) {
        sourceItems.clear();
        sourceItems.addAll(sources);
        templateName = name;
        for (int i = 0; i < moduleIds.size() && i < selected.size(); i++) {
            if (selected.get(i) != null) {
                moduleIds.set(i, selected.get(i));
            }
            selected.set(i, moduleIds.get(i));
        }
        countSlots();
    }

    /** 各位置所选模块的 key(应用标识，统计按它取模块名称与类别；空位不计) */
    public final List<String> getSlotNames() {
        List<String> names = new ArrayList<String>();
        for (String id : moduleIds) {
            for (LinearItem item : sourceItems) {
                if (id != null && id.equals(item.getModuleId())) {
                    names.add(item.getModuleKey());
                    break;
                }
            }
        }
        return names;
    }

    private void countSlots() {
        int empty = 0;
        for (String id : moduleIds) {
            if (id == null || id.length() == 0 || "null".equals(id)) {
                empty++;
            }
        }
        previousCount = moduleIds.size() - empty;
        addedCount = empty;
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(2);
        }
    }

    /** 编辑后的各位置模块，以 "|" 连接保存 */
    public final void saveModuleIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < moduleIds.size(); i++) {
            if (i > 0) {
                sb.append('|');
            }
            sb.append(moduleIds.get(i) == null ? "" : moduleIds.get(i));
        }
        PreferenceStore.getInstance(activity).putString("homeoperatemodules", sb.toString());
        countSlots();
    }

    public final boolean isSameJsonArray(JSONArray a, JSONArray b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    public final boolean isSameJsonObject(JSONObject a, JSONObject b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    /**
     * 等级图标(A、B、C、W)都下载后，按等级文字("person.fileName"，每个字符一个图标)排出一行。
     */
    public final class LevelIconListener implements ImageLoader.ImageListener {
        private final LinearLayout layout;
        private final String urlA, urlB, urlC, urlW;

        public LevelIconListener(LinearLayout layout, String urlA, String urlB, String urlC, String urlW) {
            this.layout = layout;
            this.urlA = urlA;
            this.urlB = urlB;
            this.urlC = urlC;
            this.urlW = urlW;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            layout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response.getBitmap() == null) {
                return;
            }
            greenLevelIcons.put(response.getRequestUrl(), response.getBitmap());
            if (urlA.equals(response.getRequestUrl())) greenLevelA = urlA;
            if (urlB.equals(response.getRequestUrl())) greenLevelB = urlB;
            if (urlC.equals(response.getRequestUrl())) greenLevelC = urlC;
            if (greenLevelA.length() == 0 || greenLevelB.length() == 0 || greenLevelC.length() == 0
                    || greenLevelIcons.get(urlW) == null) {
                return;
            }
            String level = resolveValue("$person.fileName$", cachedData);
            layout.removeAllViews();
            for (char c : level.toCharArray()) {
                String url = c == 'A' ? urlA : c == 'B' ? urlB : c == 'C' ? urlC : c == 'W' ? urlW : null;
                ImageView image = new ImageView(layout.getContext());
                if (url != null) {
                    image.setImageBitmap(greenLevelIcons.get(url));
                }
                layout.addView(image);
            }
            layout.setVisibility(View.VISIBLE);
        }
    }
}
