/*
 * Turns an XML template string into a tree of views inside a LinearLayout, acting as its own SAX
 * handler. parseTemplate resets the helper, the item list and the title tracking, binds the
 * activity, and parses. A "Linears" element opens a vertical root module. Each "Linear" element
 * builds a LinearItem from its attributes, has ModuleFactory turn it into a LinearItem2, adds that
 * module's root view to the current container and records it in the helper. currentModule and
 * currentContainer act as a cursor: startElement descends into a module's content layout and
 * endElement moves back to the parent, so elements must nest the way the views should.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.OperateModuleView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LinearTemplateParser extends DefaultHandler {

	public Context context;
	public LinearLayout currentContainer;
	public LinearItem2 currentModule;
	SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	SAXParser saxParser;

	/**
	 * parseTemplate does not reset either flag, so once parseEditable has run on a parser, later
	 * parseTemplate calls on that parser stay in edit mode.
	 */
	public boolean editMode = false;
	public boolean readOnly = true;
	List<LinearItem> items = new ArrayList<LinearItem>();

	public LinearTemplateHelper page = new LinearTemplateHelper();
	public ModuleFactory moduleFactory = new ModuleFactory();

	/**
	 * Most recent non-null title seen; modules are grouped under it in itemsByKey.
	 */
	private String lastTitle;

	/**
	 * Joins all lines with their line breaks removed. On a read error it returns what was read so
	 * far, and the finally block closes the stream in either case.
	 */
	public static String readStream(InputStream stream) {
		String html = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ((line = br.readLine()) != null)
				html = html + line;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return html;
	}

	public final LinearTemplateHelper parseEditable(Activity ctx, LinearLayout container, String template) throws Exception {
		editMode = true;
		readOnly = false;

		return parseTemplate(ctx, container, template);
	}

	/**
	 * ctx must be a BaseActivity, because bindActivity receives it cast to one. Each call removes
	 * the container's existing views, builds a new helper and returns it.
	 */
	public final LinearTemplateHelper parseTemplate(Activity ctx, LinearLayout container, String template) throws Exception {
		this.context = ctx;

		this.currentContainer = container;
		this.currentContainer.removeAllViews();

		moduleFactory = new ModuleFactory();

		this.page = new LinearTemplateHelper();
		items = new ArrayList<LinearItem>();
		lastTitle = null;

		page.bindActivity((BaseActivity) ctx);
		page.prefix = "body.";
		page.defaultValue = "";

		InputStream stream = new ByteArrayInputStream(template.getBytes());
		saxParser = parserFactory.newSAXParser();
		// Parsing runs synchronously with this object as handler, so the helper is complete when
		// it is returned; malformed XML surfaces as an exception from this call.
		saxParser.parse(stream, this);

		return page;
	}

	// External entities resolve to nothing, so a template cannot pull in outside content.
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
		System.out.println("--------" + items.size());
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("Linears")) {
			// The root module only records the outer container as its text layout, so endElement
			// can return there when a top-level Linear closes; no view of its own is added.
			currentModule = new LinearItem2();
			currentModule.setOrientation("V");
			currentModule.setTextLayout(currentContainer);

		} else if (qName.equals("Linear")) {

			String moudle = attributes.getValue("moudle");
			String orientation = attributes.getValue("orientation");

			System.out.println("---moudle--" + moudle + "----" + orientation + "--");

			String title = attributes.getValue("title");

			String x = attributes.getValue("x");
			String y = attributes.getValue("y");

			String secTitle = attributes.getValue("secTitle");

			String desc = attributes.getValue("desc");

			String imageUrl = attributes.getValue("imageUrl");
			String appType = attributes.getValue("appType");
			String moudleKey = attributes.getValue("moudleKey");

			String key = attributes.getValue("key");
			String value = attributes.getValue("value");

			String titleColor = attributes.getValue("titleColor");

			// The "id" attribute is passed to setId, while "moudleId" is read into id and passed
			// to setModuleId.
			String moudleId = attributes.getValue("id");

			String allowMoudle = attributes.getValue("allowMoudle");

			String moudleType = attributes.getValue("moudleType");

			String templateType = attributes.getValue("templateType");

			String menuImg = attributes.getValue("menuImg");

			String editable = attributes.getValue("editable");

			String id = attributes.getValue("moudleId");

			String cityClass = attributes.getValue("cityClass");

			String withdrawn = attributes.getValue("withdrawn");

			LinearItem modelItem = new LinearItem();

			modelItem.setId(moudleId);
			modelItem.setAllowModule(allowMoudle);
			modelItem.setModule(moudle);
			modelItem.setOrientation(orientation);
			modelItem.setTitle(title);
			modelItem.setSecTitle(secTitle);
			modelItem.setDesc(desc);
			modelItem.setImageUrl(imageUrl);
			modelItem.setModuleKey(moudleKey);
			modelItem.setAppType(appType);
			modelItem.key = key;
			modelItem.value = value;
			modelItem.titleColor = titleColor;
			modelItem.setModuleType(moudleType);
			modelItem.setTemplateType(templateType);
			modelItem.menuImg = menuImg;

			modelItem.setEditable(editable);
			modelItem.setModuleId(id);
			modelItem.setCityClass(cityClass);
			modelItem.setWithdrawn(withdrawn);

			LinearItem2 module = this.moduleFactory.createModule(modelItem, page);
			module.setEditMode(editMode);
			// Clicks follow readOnly, so they are off only after parseEditable has been called.
			module.setClickEnabled(readOnly);

			if (editMode) {
				LinearTemplateHelper css = page;
				// In edit mode, modules that are OperateModuleView instances are collected
				// together with their module ids.
				if (module instanceof OperateModuleView) {
					css.operateItems.add(module);
					css.moduleIds.add(module.getModuleId());
				}

			}

			// Example: titles "A", absent, "B" put the first two modules under "A" and the third
			// under "B"; modules that come before any titled one share the null key.
			if (title != null && !title.equals(lastTitle)) {
				lastTitle = title;
			}

			LinearTemplateHelper page = this.page;
			String key2 = lastTitle;
			List<LinearItem> items = page.itemsByKey.get(key2);
			if (items == null) {
				items = new ArrayList<LinearItem>();

				page.itemsByKey.put(key2, items);
			}
			items.add(module);

			// Modules with a non-empty moudleKey are listed once in menuItems.
			if (moudleKey != null && !moudleKey.equals("")) {
				if (!page.menuItems.contains(module)) {
					page.menuItems.add(module);
				}
			}

			// Records the container the module is placed in; endElement restores this container
			// when the cursor moves back to this module and it has no content layout.
			module.setTextLayout(currentContainer);

			currentContainer.addView(module.getRootView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			// Only a module with a content layout becomes the container for the elements nested
			// inside it; a leaf keeps the current container.
			if (module.hasContentLayout()) {
				System.out.println("--xx--moudlestart:-----" + module.getModule() + module.getOrientation());
				currentContainer = module.getContentLayout();
			}

			// Without an enclosing module, as when no "Linears" root precedes it, the module gets
			// no parent.
			if (currentModule != null) {
				currentModule.addChild(module);
			}

			// Every module, leaf or not, becomes the cursor, so its matching end tag can move back
			// to its parent.
			currentModule = module;

			// Linear item
			if (title == null) {

				if (orientation != null && !orientation.equals("")) {
					if (orientation.equals("h")) {
					} else if (orientation.equals("v")) {
					}
				} else {
					System.out.println("-----moudle:" + moudle + "x:" + x + "y:" + y + "w:" + modelItem.getWidth() + "h:"
							+ modelItem.getHeight());
				}
			}

		}

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		// A module without a parent stays current, since there is nothing to return to.
		if (qName.equals("Linear") && currentModule != null) {
			if (currentModule.getParent() != null) {
				System.out.println("--xx--moudleend:-----" + currentModule.getModule() + currentModule.getOrientation());
				// In this handler every parent is set by addChild on a LinearItem2, so the cast
				// holds.
				currentModule = (LinearItem2) currentModule.getParent();
				if (currentModule.hasContentLayout()) {
					currentContainer = currentModule.getContentLayout();
				} else {
					currentContainer = currentModule.getTextLayout();
				}
			}
		}

		super.endElement(uri, localName, qName);
	}

}
