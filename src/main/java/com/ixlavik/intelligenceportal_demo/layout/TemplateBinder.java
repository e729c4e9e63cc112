/*
 * Fills text and image views from two sources: "$name$" variables read from PreferenceStore, and
 * "%path%" placeholders resolved against the data passed to applyData. bindText expands
 * variable-only templates at once and keeps them for refreshVariables and refreshStepTexts, while
 * templates with "%" wait for applyData. applyData skips work when the new data deep-equals the
 * previous data. Otherwise it loads images, rewrites texts that changed and forwards the data to
 * registered listeners. updateModuleCity and updateModuleMy show or hide module items and unread
 * dots, using IpApplication's module map and unread counts.
 */
package com.ixlavik.intelligenceportal_demo.layout;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.CacheManager;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;
import com.ixlavik.intelligenceportal.utils.ObjectUtils;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_demo.layout.item.SectionItem;
import com.ixlavik.intelligenceportal_demo.layout.item.ModuleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TemplateBinder 绑定和刷新模板文本和图片，将各种数据应用到模板，生成实际文本和图片。<br>
 * 模板替换的规则为：<br>
 * %[auth_birthday]% <br>
 * $[username]$ <br>
 * 其中[]表示路径。<br>
 * 路径以"."分隔。<br>
 * 如： [content[0].data]
 */
public final class TemplateBinder {
    // 模板文本视图
    private Map<TextView, String> textTemplates = new HashMap<TextView, String>();
    // 模板图片视图
    private Map<ImageView, String> imageTemplates = new HashMap<ImageView, String>();

    // 变量引用的文本
    private Map<TextView, String> variableTexts = new HashMap<TextView, String>();

    // 上次的文本内容
    private Map<TextView, String> lastTexts = new HashMap<TextView, String>();
    // 样式的文本内容
    private Map<TextView, CharSequence> styledTexts = new HashMap<TextView, CharSequence>();

    // 更新步数的TextView
    private Map<TextView, String> stepTexts = new HashMap<TextView, String>();

    // 刷新的数据源页面元素
    private List<LayoutNode> updatables = new ArrayList<LayoutNode>();

    // 数据更新监听器
    private List<LayoutNode> dataListeners = new ArrayList<LayoutNode>();

    // 模块变化监听器
    private List<LayoutNode> moduleListeners = new ArrayList<LayoutNode>();

    /**
     * Package-visible so that ImageBindListener can read it. toStyledText and lookupVariable also
     * use it.
     */
    BaseActivity activity;

    // 默认值
    private String defaultValue = "";

    /**
     * Optional leading part that resolveValue strips from paths; null turns the stripping off.
     */
    private String prefix;

    /**
     * When false, bindText neither shows nor registers "$"-only templates.
     */
    private boolean enabled = true;

    /**
     * The update methods set this to true once the module map has entries, and nothing here sets
     * it back to false.
     */
    private boolean moduleReady = false;

    /**
     * Keys whose values equalJsonObjects does not compare, so a change only under these keys does
     * not trigger a refresh in applyData.
     */
    private String[] ignoredKeys = { "data_type_cache" };

    /**
     * Each binder builds its own queue from the application context when it is created.
     */
    private RequestQueue requestQueue = Volley.newRequestQueue(IpApplication.getInstance());

    private ImageLoader imageLoader;

    private Object lastData;

    private ImageView moreDot;

    /**
     * The cache's image type is the package name followed by ".png", and the loader pairs this
     * cache with the binder's queue.
     */
    public TemplateBinder() {
        BitmapCache bitmapImageCache = CacheManager.newBitmapCache();

        bitmapImageCache.setImageType(IpApplication.getInstance().getPackageName() + ".png");
        imageLoader = new ImageLoader(requestQueue, bitmapImageCache);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMoreDot(ImageView imageView) {
        moreDot = imageView;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Routes a template by its markers. Only "$" means it is expanded now and kept for
     * refreshVariables. Any "%" means it is kept for applyData. With neither marker it is dropped.
     * templateStr must be non-null.
     */
    public void bindText(String templateStr, TextView textView) {
        if (templateStr.contains("$") && !templateStr.contains("%")) {
            if (enabled) {
                textView.setText(toStyledText(expandDollarVars(templateStr)));
                variableTexts.put(textView, templateStr);

                if (templateStr != null && templateStr.length() > 0) {
                    // Templates using the todaystep variable are also kept for refreshStepTexts,
                    // so step counts can refresh without redoing every variable.
                    if (templateStr.contains("$todaystep$")) {
                        textView.setText(toStyledText(expandDollarVars(templateStr)));
                        stepTexts.put(textView, templateStr);
                    }
                }
            }
        } else if (templateStr.contains("%")) {
            // Templates that contain "%" and also "$" end up here too; applyData expands the "$"
            // parts before resolving the "%" paths.
            textTemplates.put(textView, templateStr);
        }
    }

    /**
     * Two nulls are equal and a single null is not. JSONObject and JSONArray values are compared
     * recursively by content, and anything else goes through ObjectUtils.isEqual.
     */
    private boolean equalValues(Object data1, Object data2) {
        boolean isEqual = true;

        if (data1 != null || data2 != null) {
            if (data1 == null || data2 == null) {
                isEqual = false;
            } else if (data1 instanceof JSONObject) {
                isEqual = equalJsonObjects((JSONObject) data1, (JSONObject) data2);
            } else if (data1 instanceof JSONArray) {
                isEqual = equalJsonArrays((JSONArray) data1, (JSONArray) data2);
            } else if (!ObjectUtils.isEqual(data1, data2)) {
                isEqual = false;
            }
        }

        return isEqual;
    }

    /**
     * Equal only if both objects have the same number of keys and every non-ignored key of the
     * first has an equal value in the second.
     */
    private boolean equalJsonObjects(JSONObject jsonObject1, JSONObject jsonObject2) {
        try {
            if (jsonObject1.length() == jsonObject2.length()) {
                // 递归判断
                for (Iterator<String> iter = jsonObject1.keys(); iter.hasNext();) {
                    String key = iter.next();
                    // 获取json的值
                    Object data1 = jsonObject1.get(key);
                    // get throws when the key is missing from the second object, and the catch
                    // turns that into false. This happens before the ignore check, so an ignored
                    // key must still exist in both objects.
                    Object data2 = jsonObject2.get(key);

                    boolean isIgnored = false;

                    // 判断是否在忽略列表中
                    for (String ignoredKey : ignoredKeys) {
                        if (ignoredKey.equals(key)) {
                            isIgnored = true;
                            break;
                        }
                    }

                    // 如果不在忽略列表中，判断key对应的值是否相等
                    if (!isIgnored && !equalValues(data1, data2)) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Walks the first array's length element by element. A shorter second array makes get throw,
     * which gives false.
     */
    private boolean equalJsonArrays(JSONArray jsonArray1, JSONArray jsonArray2) {
        try {
            // 递归判断
            for (int i = 0; i < jsonArray1.length(); i++) {
                Object data1 = jsonArray1.get(i);
                Object data2 = jsonArray2.get(i);

                if (!equalValues(data1, data2)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only registers the template; the image is loaded on the next applyData that passes the
     * change check.
     */
    public void bindImageTemplate(String templateStr, ImageView imageView) {
        imageTemplates.put(imageView, templateStr);
    }

    /**
     * Null data always runs the refresh. Any other data runs it only when equalValues finds a
     * difference from lastData.
     */
    public void applyData(Object data) {
        // 数据有更新才会刷新
        if (data == null || !equalValues(data, lastData)) {
            // 设置图片视图的值
            try {
                for (ImageView imageView : imageTemplates.keySet()) {
                    String template = imageTemplates.get(imageView);

                    // The template is a path into data, and the value found there is the image
                    // URL.
                    String imageUrl = resolveValue(template, data);

                    try {
                        loadImage(imageUrl, imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 设置文本值
            try {
                for (TextView textView : textTemplates.keySet()) {
                    String templateStr = textTemplates.get(textView);

                    // Variables are expanded first, so a "$" variable can supply text that
                    // contains "%" paths.
                    templateStr = expandDollarVars(templateStr);
                    String textValue = templateStr;

                    if (templateStr.contains("%")) {
                        if (templateStr != null && templateStr.length() != 0) {
                            // For example, "Age: %user.age%" yields ["user.age"], and with data
                            // {"user":{"age":30}} the text becomes "Age: 30".
                            List<String> pathList = splitByDelimiter(templateStr, "%");

                            for (int i = 0; i < pathList.size(); i++) {
                                String path = pathList.get(i);
                                String pathValue = resolveValue(path, data);
                                templateStr = templateStr.replace("%" + path + "%", pathValue);
                            }

                        }
                        textValue = templateStr;
                    }

                    try {
                        System.out.println("----setTextViewValue------" + textValue);
                        // 如果相等文本不改变,设置一次就可以了，不必重复设置
                        if (lastTexts.containsKey(textView)) {
                            String lastText = lastTexts.get(textView);
                            if (textValue != null && textValue.equals(lastText)) {
                                continue;
                            }
                        }
                        System.out.println("----setTextViewValue11------" + textValue);

                        // 判断是否存在换行符
                        CharSequence charSequence;

                        // Only the first two lines are kept, each styled separately and joined
                        // with a newline.
                        if (textValue.contains("\n")) {
                            String[] arrText = textValue.split("\n");

                            if (arrText.length >= 2) {
                                // 分别解析第一行和第二行的样式
                                CharSequence cs1 = toStyledText(arrText[0]);
                                CharSequence cs2 = toStyledText(arrText[1]);

                                SpannableStringBuilder ssb = new SpannableStringBuilder();
                                charSequence = ssb.append(cs1).append("\n").append(cs2);
                            } else {
                                charSequence = toStyledText(textValue);
                            }

                            // Two styled lines joined by the builder get the 42px size. A value
                            // whose split gives one part (e.g. "abc\n", since trailing empty
                            // strings are dropped) comes back as a SpannableString and gets 48px.
                            if (charSequence instanceof SpannableStringBuilder) {
                                textView.setText(charSequence);
                                textView.setGravity(Gravity.RIGHT);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IpApplication.getInstance()
                                        .getResources().getDimensionPixelSize(R.dimen.main_42px));
                            } else {
                                textView.setText(charSequence);
                                textView.setGravity(Gravity.RIGHT);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IpApplication.getInstance()
                                        .getResources().getDimensionPixelSize(R.dimen.main_48px));
                            }
                        } else {
                            textView.setText(toStyledText(textValue));
                            textView.setGravity(Gravity.RIGHT);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IpApplication.getInstance()
                                    .getResources().getDimensionPixelSize(R.dimen.main_48px));
                        }

                        // Recorded only after a successful set, so a failed view is retried on the
                        // next refresh.
                        lastTexts.put(textView, textValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Listeners run after the views are updated, and lastData is replaced last, so it
            // always holds the data of the most recent refresh that ran.
            notifyDataListeners(data);

            lastData = data;
        }
    }

    /**
     * Each listener's failure is caught, so the listeners after it still get the data.
     */
    private void notifyDataListeners(Object data) {
        for (int i = 0; i < dataListeners.size(); i++) {
            LayoutNode node = dataListeners.get(i);

            try {
                node.setData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips one "%" at each end and then the prefix. JSON objects, arrays and JSON text are read
     * by path, and other objects by field name. A null result becomes defaultValue, while a null
     * or empty path gives "".
     */
    public String resolveValue(String path, Object data) {
        String value;

        if (path != null && path.length() != 0) {
            if (path.startsWith("%")) {
                path = path.substring(1, path.length());
            }

            if (path.endsWith("%")) {
                path = path.substring(0, path.length() - 1);
            }

            if (prefix != null) {
                // The first prefix.length() characters are cut when the path starts with the
                // prefix; with prefix "data.", "data.name" becomes "name".
                if (path.startsWith(prefix)) {
                    path = path.substring(prefix.length(), path.length());
                }
            }

            // 通过路径查询
            if (data instanceof JSONObject || data instanceof JSONArray || data instanceof String) {
                value = getPathValue(data, path);
            } else { // 通过属性查询
                // ObjectUtils reads the field named by the path, and its value is cast to String.
                value = (String) ObjectUtils.getFieldValue(data, path);
            }

            if (value == null) {
                value = defaultValue;
            }
        } else {
            value = "";
        }

        return value;
    }

    // 通过指定路径访问Json对象
    // 如：widget.textbox
    private static String getPathValue(Object data, String path) {
        // For example, path "content[0].title" on {"content":[{"title":"A"}]} steps through
        // content[0] and then title and returns "A". A numeric leaf such as 5 is returned as "5".
        Object temp = data;

        try {
            // 将String转成json
            if (data instanceof String) {
                String jsonString = (String) data;

                // Text starting with "[" is parsed as an array and anything else as an object. If
                // parsing fails, temp still holds the original string, which is returned
                // unchanged.
                if (jsonString.startsWith("[")) {
                    data = JSONArrayInstrumentation.init(jsonString);
                } else {
                    data = JSONObjectInstrumentation.init(jsonString);
                }
            }

            String[] arrKeys = path.split("\\.");

            temp = data;

            for (int i = 0; i < arrKeys.length; i++) {
                try {
                    // A missing key makes this step null, and every later step then yields null
                    // too, so the whole path resolves to null.
                    temp = getJsonField(arrKeys[i], temp);
                } catch (Exception e) {
                    temp = null;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp != null ? String.valueOf(temp) : null;
    }

    // 获取json节点中的值
    // 如：content[0]
    private static Object getJsonField(String key, Object data) {
        // A segment "name[i]" reads array name from the object and returns element i; only the
        // first bracket pair is read. Any failure, including data that is not a JSONObject, is
        // logged and gives null.
        Object tempData = null;

        try {
            // 判断是否是数组形式
            if (key.contains("[")) {
                String arrName = key.substring(0, key.indexOf("["));
                String indexText = key.substring(key.indexOf("[") + 1, key.indexOf("]"));

                JSONObject jsonObject = (JSONObject) data;
                JSONArray jsonArray = jsonObject.getJSONArray(arrName);
                tempData = jsonArray.get(Integer.parseInt(indexText));
            } else {
                JSONObject jsonObject = (JSONObject) data;
                tempData = jsonObject.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempData;
    }

    /**
     * Removes every "##" and colors three spans. For example, "Due ##3## days" shows "Due 3 days"
     * with "Due " and " days" in the detail color and "3" in orange. Null text returns null.
     */
    public SpannableString toStyledText(String text) {
        SpannableString spannableString = null;

        if (text != null) {
            if (text.contains("##")) {
                String[] arr = text.split("##");

                spannableString = new SpannableString(text.replaceAll("##", ""));

                try {
                    // With fewer than two "##" segments, arr[1] throws after the first span is
                    // set. The exception is caught, so only the spans already set remain.
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                            R.color.newmy_detailcolor)), 0, arr[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                            R.color.newmy_orange)), arr[0].length(), arr[0].length() + arr[1].length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                            R.color.newmy_detailcolor)), arr[0].length() + arr[1].length(), spannableString.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                spannableString = new SpannableString(text);
            }
        }

        return spannableString;
    }

    /**
     * Each call gets a new listener bound to this binder, which shows the bitmap once Volley
     * delivers it.
     */
    public void loadImage(String url, ImageView imageView) {
        ImageLoader.ImageListener imageListener = new ImageBindListener(this, imageView);

        imageLoader.get(url, imageListener);
    }

    /**
     * Marks the modules ready, releases every module listener and then updates the more dot.
     */
    public void updateModuleCity() {
        System.out.println("-------updateModuleCity----");
        if (IpApplication.moduleMap != null && !IpApplication.moduleMap.isEmpty()) {
            moduleReady = true;
        }

        // 刷新所有监听器
        for (int i = 0; i < moduleListeners.size(); i++) {
            // Each registered module listener is released in registration order, whether or not
            // the module map has entries.
            moduleListeners.get(i).release();
        }

        if (moreDot != null) {
            // The more dot is visible only while the "more" unread count is positive. Otherwise it
            // is made INVISIBLE, so it keeps its space.
            if (IpApplication.getInstance().getUnReadCount("more") > 0) {
                setVisibilityIfChanged(moreDot, View.VISIBLE);

            } else {
                setVisibilityIfChanged(moreDot, View.INVISIBLE);
            }
        }
    }

    /**
     * Walks dataListeners in order as a flat list of section headers followed by their module
     * items. A module is shown or hidden by the module map, and a section is shown only if at
     * least one of its modules is visible. For example, [S1, hidden M, S2, visible M] hides S1 and
     * shows S2 without a divider.
     */
    public void updateModuleMy() {
        System.out.println("-------updateModuleMy----");
        if (IpApplication.moduleMap != null && !IpApplication.moduleMap.isEmpty()) {
            moduleReady = true;
        }

        // 是否还没有显示过分组
        boolean isFirstSection = true;
        // 当前分组下是否有可见的模块
        boolean hasVisibleItem = false;
        SectionItem lastSectionItem = null;
        ItemBinder itemBinder;
        View itemView;

        // Runs one step past the last index so that the final section is closed the same way a new
        // section header closes the previous one.
        for (int i = 0; i <= dataListeners.size(); i++) {
            try {
                itemView = null;
                itemBinder = null;

                if (i < dataListeners.size()) {
                    // Every listener is cast to ItemBinder. A failed cast only aborts this one
                    // step, because the catch is inside the loop.
                    itemBinder = (ItemBinder) dataListeners.get(i);
                    itemView = itemBinder.getItemView();
                }

                // Extra final pass with no item: it settles the visibility of the last section
                // seen.
                if (i == dataListeners.size()) {
                    if (hasVisibleItem) {
                        if (lastSectionItem != null && lastSectionItem.getItemView() != null) {
                            setVisibilityIfChanged(lastSectionItem.getItemView(), View.VISIBLE);

                            if (isFirstSection) {
                                // Only the first section that is shown hides its divider; every
                                // later shown section displays one.
                                lastSectionItem.setShowDivider(false);
                            } else {
                                lastSectionItem.setShowDivider(true);
                            }

                            isFirstSection = false;
                        }
                    } else {
                        if (lastSectionItem != null && lastSectionItem.getItemView() != null) {
                            setVisibilityIfChanged(lastSectionItem.getItemView(), View.GONE);
                        }
                    }
                } else {
                    if (itemBinder instanceof SectionItem) {
                        // A new header closes the previous section before becoming the current
                        // one. Module items before the first header have no section to affect.
                        if (hasVisibleItem) {
                            if (lastSectionItem != null && lastSectionItem.getItemView() != null) {
                                setVisibilityIfChanged(lastSectionItem.getItemView(), View.VISIBLE);

                                if (isFirstSection) {
                                    lastSectionItem.setShowDivider(false);
                                } else {
                                    lastSectionItem.setShowDivider(true);
                                }

                                isFirstSection = false;
                            }
                        } else {
                            if (lastSectionItem != null && lastSectionItem.getItemView() != null) {
                                setVisibilityIfChanged(lastSectionItem.getItemView(), View.GONE);
                            }
                        }

                        lastSectionItem = (SectionItem) itemBinder;
                        hasVisibleItem = false;

                    } else if (itemBinder instanceof ModuleItem) {
                        String moduleKey = itemBinder.getMoudleKey();

                        if (itemView != null && moduleKey != null) {
                            ImageView moduleImage = (ImageView) itemView.findViewById(R.id.myitem_dot);

                            // A module is shown if its key is in the module map, and "jia_jrbs" is
                            // always shown. Items whose view or key is null are not touched.
                            if (IpApplication.moduleMap.containsKey(moduleKey) || moduleKey.equals("jia_jrbs")) {

                                setVisibilityIfChanged(itemView, View.VISIBLE);
                                hasVisibleItem = true;

                                // 显示未读消息状态
                                if (IpApplication.getInstance().getUnReadCount(moduleKey) > 0
                                        && "0".equals(IpApplication.getInstance().getRealNameState())) {
                                    setVisibilityIfChanged(moduleImage, View.VISIBLE);
                                } else {
                                    setVisibilityIfChanged(moduleImage, View.GONE);
                                }
                            } else {
                                setVisibilityIfChanged(itemView, View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isModuleReady() {
        return moduleReady;
    }

    /**
     * Re-expands every registered variable text from the current stored values, then calls init on
     * each updatable.
     */
    public void refreshVariables() {
        for (TextView tv : variableTexts.keySet()) {
            tv.setText(toStyledText(expandDollarVars(variableTexts.get(tv))));
        }

        for (int i = 0; i < updatables.size(); i++) {
            updatables.get(i).init();
        }
    }

    /**
     * Re-expands only the todaystep texts, which is cheaper than refreshVariables when only the
     * step count changed.
     */
    public void refreshStepTexts() {
        for (TextView tv : stepTexts.keySet()) {
            String text = expandDollarVars(stepTexts.get(tv));

            tv.setText(toStyledText(text));
            System.out.println("--updatestep-in-tempalate-" + text);
        }
    }

    /**
     * For example, "Hi $username$" yields ["username"], and every occurrence of "$username$" is
     * replaced by the stored value. Null or empty input gives "".
     */
    private String expandDollarVars(String textTemplate) {
        String result;

        if (textTemplate != null && textTemplate.length() != 0) {
            result = textTemplate;

            List<String> pathList = splitByDelimiter(result, "$");

            for (int i = 0; i < pathList.size(); i++) {
                String path = (String) pathList.get(i);
                String expandedVar = lookupVariable(path);
                result = result.replace("$" + path + "$", expandedVar);
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Strips one "$" at each end, so both "username" and "$username$" read the same stored key. A
     * null or empty path gives "".
     */
    public String lookupVariable(String path) {
        String result = "";

        if (path != null && path.length() != 0) {
            if (path.startsWith("$")) {
                path = path.substring(1, path.length());
            }

            if (path.endsWith("$")) {
                path = path.substring(0, path.length() - 1);
            }

            result = PreferenceStore.getInstance(activity).getValue(path);
        }

        return result;
    }

    /**
     * The contains check makes a repeated add a no-op, so each node is refreshed once per call.
     */
    public void addUpdatable(LayoutNode updatable) {
        if (!updatables.contains(updatable)) {
            updatables.add(updatable);
        }
    }

    public void addDataListener(LayoutNode node) {
        if (!dataListeners.contains(node)) {
            dataListeners.add(node);
        }
    }

    public void addModuleListener(LayoutNode node) {
        if (!moduleListeners.contains(node)) {
            moduleListeners.add(node);
        }
    }

    /**
     * Collects the text between each pair of delimiters, so "a $x$ b $y$" gives ["x","y"] and "$$"
     * gives [""]. A trailing unmatched delimiter's text is dropped: "$x$ $y" gives ["x"].
     */
    private static List<String> splitByDelimiter(String str, String delimiter) {
        List<String> result = new ArrayList<String>();
        String current = "";
        boolean dollarFound = false;

        for (int i = 0; i < str.length(); i++) {
            String letter = str.substring(i, i + 1);

            if (letter.equals(delimiter)) {
                if (!dollarFound) {
                    dollarFound = true;
                    current = "";
                } else {
                    result.add(current);
                    dollarFound = false;
                    current = "";
                }
            }

            if (dollarFound && !letter.equals(delimiter)) {
                current = current + letter;
            }
        }

        return result;
    }

    /**
     * Null views are ignored, and setVisibility is called only when the value actually changes.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }
}
