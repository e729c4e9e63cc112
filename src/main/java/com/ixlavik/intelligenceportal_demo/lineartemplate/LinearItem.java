/*
 * Holds one node of a layout template: display fields read from template attributes, an integer
 * orientation code, a position and size, and links to a parent, a child list and a shared
 * LinearTemplateHelper. addChild links nodes into a tree and resizes this node to the box around
 * its children, while setPage registers the node in the helper's updatable and bindable lists.
 * copyFrom moves the attribute, bounds and orientation fields from a model item onto another
 * instance. toJson and fromJson write and read the same attribute fields under one key set.
 * bindData, reset and recycle do nothing in this class and can be overridden.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LinearItem {

    /**
     * Set only by addChild and cleared by removeAllChildren; addChild refuses a child whose parent
     * is already set, so a node sits under at most one parent.
     */
    protected LinearItem parent;

    /**
     * Keeps insertion order; recomputeBounds reads every entry to size this node.
     */
    protected List<LinearItem> children = new ArrayList<LinearItem>();

    /**
     * Assigned through setPage, which also registers this node in the helper's lists; copyFrom
     * does not carry it over.
     */
    protected LinearTemplateHelper page;

    // location
    protected int left, top;

    // dimension
    protected int width, height;

    protected String module;
    protected String title;
    protected String secTitle;
    protected String desc;
    protected String imageUrl;
    protected String appType;
    protected String moduleKey;

    /**
     * Orientation code: 0 means "H", 1 means "V", and -1, set by the constructor, reads back from
     * getOrientation as an empty string.
     */
    protected int orientation_;
    public String value;
    public String key;

    public String titleColor;

    protected String allowModule;

    protected String moduleType;
    protected String templateType;
    protected String moduleId;

    public String menuImg;
    public String menuName;
    protected String id;


    protected String editable;


    protected String cityClass;

    protected String withdrawn;

    protected String greenWalker;

    public LinearItem() {
        orientation_ = -1;
    }

    /**
     * Copies the attribute, bounds and orientation fields but not parent, children or page, so the
     * target keeps its own tree links and registration. ModuleFactory calls setPage first, and
     * copyFrom leaves that registration in place.
     */
    public final void copyFrom(LinearItem item) {
        left = item.left;
        top = item.top;
        width = item.width;
        height = item.height;
        module = item.module;
        secTitle = item.secTitle;
        imageUrl = item.imageUrl;
        appType = item.appType;
        moduleKey = item.moduleKey;
        orientation_ = item.orientation_;

        desc = item.desc;
        title = item.title;
        value = item.value;
        key = item.key;
        titleColor = item.titleColor;

        allowModule = item.allowModule;
        moduleType = item.moduleType;
        moduleId = item.moduleId;
        templateType = item.templateType;

        this.id = item.id;

        menuImg = item.menuImg;
        menuName = item.menuName;

        editable = item.editable;
        withdrawn = item.withdrawn;
        cityClass = item.cityClass;

        greenWalker = item.greenWalker;
    }

    public final String getEditable() {
        return editable;
    }

    public final void setEditable(String editable) {
        this.editable = editable;
    }

    public final String getCityClass() {
        return cityClass;
    }

    public final void setCityClass(String cityClass) {
        this.cityClass = cityClass;
    }

    public final String getWithdrawn() {
        return withdrawn;
    }

    public final void setWithdrawn(String withdrawn) {
        this.withdrawn = withdrawn;
    }

    public final LinearTemplateHelper getPage() {
        return page;
    }

    /**
     * Dereferences page at once, so page must be non-null. The contains checks keep the node from
     * appearing twice in either list when setPage is called again with the same helper; a previous
     * helper's lists are not touched.
     */
    public final void setPage(LinearTemplateHelper page) {
        this.page = page;
        if (!page.updatableItems.contains(this))
            page.updatableItems.add(this);

        if (!page.bindableItems.contains(this))
            page.bindableItems.add(this);

    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getAllowModule() {
        return allowModule;
    }

    public final void setAllowModule(String allowModule) {
        this.allowModule = allowModule;
    }

    public final String getModule() {
        return module;
    }

    public final void setModule(String module) {
        this.module = module;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getSecTitle() {
        return secTitle;
    }

    public final void setSecTitle(String secTitle) {
        this.secTitle = secTitle;
    }

    public final String getGreenWalker() {
        return greenWalker;
    }

    public final void setGreenWalker(String greenWalker) {
        this.greenWalker = greenWalker;
    }

    public final String getDesc() {
        return desc;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setAppType(String appType) {
        this.appType = appType;
    }

    public final String getModuleKey() {
        return moduleKey;
    }

    public final void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public final String getModuleType() {
        return moduleType;
    }

    public final void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public final String getTemplateType() {
        return templateType;
    }

    public final void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public final String getModuleId() {
        return moduleId;
    }

    public final void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final LinearItem getParent() {
        return parent;
    }

    public void bindData(Object data) {

    }

    public void reset() {

    }

    public void recycle() {

    }

    // tree operations

    public void addChild(LinearItem child) {

        // A node is attached only once: attaching a child that still has a parent throws instead
        // of moving it, so detach it first.
        if (child.parent != null)
            throw new IllegalArgumentException("item already has a parent!");

        child.parent = this;
        children.add(child);
        // Each insertion resizes this node to cover all of its children, including the new one.
        recomputeBounds();
    }

    public void removeAllChildren() {
        // Detaches from the front one child at a time, clearing each parent link so the child can
        // be attached elsewhere, and recomputes the bounds after each removal.
        while (children.size() > 0) {
            LinearItem child = children.get(0);
            child.parent = null;
            children.remove(child);
            recomputeBounds();
        }

    }

    private void recomputeBounds() {
        // With no children the bounds stay as they were, so emptying the list keeps the box
        // computed while the last child was still attached.
        if (children.size() == 0)
            return;

        // -1 marks a side that is not yet set, so the first child always seeds all four sides.
        int rect_left = -1, rect_top = -1, rect_right = -1, rect_bottom = -1;

        for (int i = 0; i < children.size(); i++) {
            LinearItem item = children.get(i);
            if (item.left < rect_left || rect_left == -1)
                rect_left = item.left;

            if (item.top < rect_top || rect_top == -1)
                rect_top = item.top;

            if (item.left + item.width > rect_right || rect_right == -1)
                rect_right = item.left + item.width;

            if (item.top + item.height > rect_bottom || rect_bottom == -1)
                rect_bottom = item.top + item.height;
        }

        // Example: a child at left 10, top 20, size 30x40 and a child at left 5, top 50, size
        // 10x10 give left 5, top 20, right max(40, 15) = 40 and bottom max(60, 60) = 60, so width
        // 35 and height 40.
        left = rect_left;
        top = rect_top;
        width = rect_right - rect_left;
        height = rect_bottom - rect_top;
    }

    /**
     * Maps the code back to the letter that setOrientation accepts; any code other than 0 or 1
     * yields an empty string.
     */
    final public String getOrientation() {
        if (this.orientation_ == 0) {
            return "H";
        }
        if (this.orientation_ == 1) {
            return "V";
        }
        return "";
    }

    final public void setOrientation(String value) {
        // Null, and any string other than exactly "H" or "V", leaves the code unchanged; matching
        // is case-sensitive, so "h" is ignored.
        if (value == null) {
            return;
        }
        if (value.equals("H")) {
            orientation_ = 0;
            return;
        }
        if (value.equals("V")) {
            orientation_ = 1;
        }
    }

    /**
     * Writes the attribute fields under fixed keys, several of them spelled with "moudle", and
     * writes the orientation as its integer code; bounds, parent, children and page are not
     * written.
     */
    public static JSONObject toJson(LinearItem item) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("secTitle", item.secTitle);
            obj.put("imageUrl", item.imageUrl);
            obj.put("appType", item.appType);
            obj.put("moudleKey", item.moduleKey);
            obj.put("orientation", item.orientation_);

            obj.put("desc", item.desc);

            obj.put("title", item.title);
            obj.put("value", item.value);
            obj.put("key", item.key);

            obj.put("titleColor", item.titleColor);

            obj.put("allowMoudle", item.allowModule);
            obj.put("moudleType", item.moduleType);
            obj.put("moudleId", item.moduleId);
            obj.put("templateType", item.templateType);

            obj.put("id", item.id);

            obj.put("moudle", item.module);
            obj.put("menuImg", item.menuImg);
            obj.put("menuName", item.menuName);

            obj.put("editable", item.editable);

            obj.put("cityClass", item.cityClass);

            obj.put("withdrawn", item.withdrawn);

            obj.put("greenWalker", item.greenWalker);

        } catch (Exception e) {
            // A failing put is only printed, so the returned object may hold just the keys written
            // before the failure.
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Reads back the keys that toJson writes and returns a new node with no parent, children or
     * page.
     */
    public static LinearItem fromJson(JSONObject src) {
        LinearItem item = new LinearItem();

        // optString returns its default string rather than null for a missing key, so fields
        // absent from src get that default, not null.
        String secTitle = src.optString("secTitle");
        String imageUrl = src.optString("imageUrl");
        String appType = src.optString("appType");
        String moduleKey = src.optString("moudleKey");
        // A missing orientation falls back to -1, the same code the constructor sets.
        int orientation_ = src.optInt("orientation", -1);

        String desc = src.optString("desc");

        String title = src.optString("title");
        String value = src.optString("value");
        String key = src.optString("key");
        String titleColor = src.optString("titleColor");
        String allowModule = src.optString("allowMoudle");
        String moduleType = src.optString("moudleType");
        String moduleId = src.optString("moudleId");
        String templateType = src.optString("templateType");

        String id = src.optString("id");

        String module = src.optString("moudle");
        String menuImg = src.optString("menuImg");
        String menuName = src.optString("menuName");

        String editable = src.optString("editable");

        String cityClass = src.optString("cityClass");

        String withdrawn = src.optString("withdrawn");

        String greenWalker = src.optString("greenWalker");

        item.appType = appType;
        item.orientation_ = orientation_;
        item.moduleKey = moduleKey;
        item.secTitle = secTitle;
        item.desc = desc;
        item.module = module;
        item.imageUrl = imageUrl;
        item.value = value;
        item.key = key;
        item.title = title;
        item.titleColor = titleColor;
        item.allowModule = allowModule;
        item.moduleId = moduleId;
        item.moduleType = moduleType;
        item.templateType = templateType;
        item.menuImg = menuImg;
        item.menuName = menuName;
        item.id = id;

        item.editable = editable;

        item.cityClass = cityClass;

        item.withdrawn = withdrawn;

        item.greenWalker = greenWalker;

        return item;
    }
}
