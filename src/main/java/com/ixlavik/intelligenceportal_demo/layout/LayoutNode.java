/*
 * Describes one node in a tree of layout modules: geometry, orientation and text or image
 * attributes, with parent and child links. Adding a child links the two both ways and widens the
 * parent's bounds to cover every child. A node tied to a TemplateBinder is registered with it for
 * updates and for data.
 */
package com.ixlavik.intelligenceportal_demo.layout;

import java.util.ArrayList;
import java.util.List;

public class LayoutNode {
	protected List<LayoutNode> children;
	protected LayoutNode parent;

	protected String moudle;
	protected String secTitle;
	protected String desc;
	protected String imageUrl;
	protected String appType;
	protected String moudleKey;
	protected String title;
	protected TemplateBinder context;
	public String titleColor;
	public String key;
	public String value;

	protected int orient;
	protected int left;
	protected int top;
	protected int width;
	protected int height;

	public LayoutNode() {
		orient = -1;
		children = new ArrayList<LayoutNode>();
	}

	/**
	 * Copies geometry, orientation and the text fields, but not moudle, context, parent or
	 * children.
	 */
	public final void copyFrom(LayoutNode layoutnode) {
		left = layoutnode.left;
		top = layoutnode.top;
		width = layoutnode.width;
		height = layoutnode.height;
		secTitle = layoutnode.secTitle;
		imageUrl = layoutnode.imageUrl;
		appType = layoutnode.appType;
		moudleKey = layoutnode.moudleKey;
		orient = layoutnode.orient;
		desc = layoutnode.desc;
		title = layoutnode.title;
		value = layoutnode.value;
		key = layoutnode.key;
		titleColor = layoutnode.titleColor;
	}

	public final TemplateBinder getContext() {
		return context;
	}

	/**
	 * Registers this node with the binder as both an updatable and a data listener; a null binder
	 * throws at the first call.
	 */
	public final void setContext(TemplateBinder template) {
		context = template;
		context.addUpdatable(this);
		context.addDataListener(this);
	}

	public final String getMoudle() {
		return moudle;
	}

	public final void setMoudle(String s) {
		moudle = s;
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

	public final void setSecTitle(String s) {
		secTitle = s;
	}

	public final String getDesc() {
		return desc;
	}

	public final void setDesc(String s) {
		desc = s;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String s) {
		imageUrl = s;
	}

	public final void setAppType(String s) {
		appType = s;
	}

	public final String getMoudleKey() {
		return moudleKey;
	}

	public final void setMoudleKey(String s) {
		moudleKey = s;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String s) {
		title = s;
	}

	public final LayoutNode getParent() {
		return parent;
	}

	/**
	 * A node may have only one parent, and the check runs before any change, so a rejected call
	 * leaves both nodes untouched.
	 */
	public final void addChild(LayoutNode layoutnode) {
		if (layoutnode.parent != null) {
			throw new IllegalArgumentException("item already has a parent!");
		} else {
			layoutnode.parent = this;
			children.add(layoutnode);
			updateBounds();
			return;
		}
	}

	// Recomputes this node's bounds as the union of its children's bounds
	private void updateBounds() {
		if (children.size() == 0) {
			return;
		}
		// j and k hold the smallest left and top, and l and i the largest right and bottom, with
		// -1 meaning unset; children (10, 20, 30x40) and (0, 50, 5x5) give left 0, top 20, right
		// 40 and bottom 60, so 40x40.
		int i = -1;
		int j = -1;
		int k = -1;
		int l = -1;
		for (int i1 = 0; i1 < children.size(); i1++) {
			LayoutNode layoutnode = (LayoutNode) children.get(i1);
			if (layoutnode.left < j || j == -1) {
				j = layoutnode.left;
			}
			if (layoutnode.top < k || k == -1) {
				k = layoutnode.top;
			}
			if (layoutnode.left + layoutnode.width > l || l == -1) {
				l = layoutnode.left + layoutnode.width;
			}
			if (layoutnode.top + layoutnode.height > i || i == -1) {
				i = layoutnode.top + layoutnode.height;
			}
		}

		left = j;
		top = k;
		width = l - j;
		height = i - k;
	}

	public void init() {
	}

	public void setData(Object obj) {
	}

	public final String getOrientation() {
		// 0 maps to "H", 1 to "V", and anything else, including the unset -1, to "".
		return orient != 0 ? orient != 1 ? "" : "V" : "H";
	}

	public final void setOrientation(String s) {
		// Matching is case-sensitive; null or any other string keeps the previous orientation.
		if (s != null)
			if (s.equals("H"))
				orient = 0;
			else if (s.equals("V"))
				orient = 1;
	}

	public void release() {
	}
}
