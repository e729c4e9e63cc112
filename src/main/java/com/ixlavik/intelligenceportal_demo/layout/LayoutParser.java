/*
 * Builds a tree of ItemBinder views inside a LinearLayout from a layout description given as JSON
 * or XML, and returns the TemplateBinder that collects the tree's bindings. Each module becomes a
 * LayoutNode that ViewFactory.createItem wraps. Its view is appended to the current container, and
 * its binder is added as a child of the current binder. The fields currentLayout and container act
 * as a cursor during a build: for XML the SAX callbacks move it down on each Linear start tag and
 * back up on its end tag, so buildFromXml must set them before parsing starts.
 */
package com.ixlavik.intelligenceportal_demo.layout;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LayoutParser extends DefaultHandler {

	private ViewFactory viewFactory;

	/**
	 * The factory lives as long as this parser, and a fresh SAXParser is taken from it for each
	 * XML build.
	 */
	SAXParserFactory parserFactory;
	SAXParser parser;

	List<LayoutNode> nodes;
	private LinearLayout container;//存放item的布局
	private Context activityContext;
	private ItemBinder currentLayout;
	private TemplateBinder layoutContext;

	public LayoutParser() {
		parserFactory = SAXParserFactory.newInstance();
		nodes = new ArrayList<LayoutNode>();
		layoutContext = new TemplateBinder();
		viewFactory = new ViewFactory();
	}

	/**
	 * Lines are joined with no separator, so newlines are dropped; on a read error the text read
	 * so far is returned, and a close is attempted in the finally block in every case.
	 */
	public static String readStream(InputStream inputstream) {
		String total = "";
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputstream));
			String line;
			while ((line = reader.readLine()) != null) {
				total += line;

			}

			inputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	
	/**
	 * Expects "moduleList" as an array of arrays of module objects; each inner array becomes a
	 * "MYGROUP" item and each object in it a "MYITEM" child, so [[a, b], [c]] gives two group
	 * views holding a, b and c. Any exception, such as a missing moduleList, is printed and ends
	 * the build, keeping the views made so far.
	 */
	public final TemplateBinder buildFromJson(Activity activity,
			LinearLayout linearlayout, String data) {
		activityContext = activity;
		container = linearlayout;
		container.removeAllViews();
		viewFactory = new ViewFactory();
		layoutContext = new TemplateBinder();
		layoutContext.setActivity((BaseActivity) activity);
		// Items are enabled only when the real-name state is exactly "0".
		if (("0".equals(IpApplication.getInstance().getRealNameState()))) {
			layoutContext.setEnabled(true);
		} else {
			layoutContext.setEnabled(false);
		}
		layoutContext.setPrefix("body.personInfo.");
		try {
			JSONObject json = JSONObjectInstrumentation.init(data);
			JSONArray rlist = json.optJSONArray("moduleList");
			// A root binder whose parent layout is the outer container; the cursor returns here
			// after each group.
			currentLayout = new ItemBinder();
			currentLayout.setParentLayout(container);
			for (int i = 0; i < rlist.length(); i++) {

				JSONArray moudlelist = rlist.optJSONArray(i);
				
				LayoutNode layoutTtem=new LayoutNode();
				layoutTtem.setMoudle("MYGROUP");
				ItemBinder menuContenItem=ViewFactory.createItem(layoutTtem, layoutContext);
				//根据结构，画界面
				System.out.println("----newcontent-------");
				// The group view goes into the outer container, after which container switches to
				// the group's root layout so its items nest inside it.
				container.addView(menuContenItem.getItemView(),
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				//新建布局，并添加为当前的布局的子类
				container = menuContenItem.getRootLayout();
				currentLayout.addChild(menuContenItem);
				currentLayout=menuContenItem;
				for(int j = 0; j < moudlelist.length(); j++){
					 JSONObject moudle = moudlelist.getJSONObject(j);
					    //对item对象进行构造
						String itemKey = moudle.optString("moudleKey");
						// optString yields "" for a missing key, so absent fields become empty
						// strings rather than null.
						String secTxtStr = moudle.optString("value");
						String appType = moudle.optString("appType");
						String secTitle = moudle.optString("secTitle");
						String sysIconurl = moudle.optString("imageUrl");
						
						LayoutNode layoutnode2 = new LayoutNode();
						layoutnode2.setMoudle("MYITEM");
						layoutnode2.setMoudleKey(itemKey);
						layoutnode2.value = secTxtStr;
						layoutnode2.setAppType(appType);
						layoutnode2.setImageUrl(sysIconurl);
						layoutnode2.setSecTitle(secTitle);
						ItemBinder item=ViewFactory.createItem(layoutnode2, layoutContext);
						item.setParentLayout(container);
						container.addView(item.getItemView(),
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						currentLayout.addChild(item);
				}
				// Steps the cursor back up to the root binder and the outer layout before the next
				// group.
				if (currentLayout != null) {
					System.out.println("--xx--moudleend:-----"+currentLayout.getMoudle()+currentLayout.getOrientation());
					currentLayout = (ItemBinder) currentLayout.getParent();
					container = currentLayout.getParentLayout();
				}
			}
			

		} catch (Exception jsonexception) {
			jsonexception.printStackTrace();
		}

		return layoutContext;
	}
	
	public final TemplateBinder buildFromXml(Activity activity,
			LinearLayout linearlayout, String data) {
		activityContext = activity;

		container = linearlayout;
		container.removeAllViews();
		viewFactory = new ViewFactory();
		layoutContext =new TemplateBinder();
		nodes = new ArrayList<LayoutNode>();
		layoutContext.setActivity((BaseActivity) activity);
		layoutContext.setPrefix("body.");
		layoutContext.setDefaultValue("");
		// Errors of any kind are printed, not thrown; views created before the error stay in the
		// container.
		try {
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					data.getBytes());
			parser = parserFactory.newSAXParser();
			// Parsing is synchronous and drives startElement and endElement on this handler.
			parser.parse(bytearrayinputstream, this);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layoutContext;
	}

	// External entities are never loaded; they resolve to empty content
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	public final void endDocument() throws SAXException {
		System.out.println("---endDocument--");
		super.endDocument();
		System.out.println("--------" + nodes.size());
		
	}

	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		System.out.println("-----endElement----" + qName);
		// Closing the root Linears changes nothing; only Linear end tags move the cursor.
		if (qName.equals("Linears")) {
		} else if (qName.equals("Linear")) {
			if (currentLayout != null) {
				System.out.println("--xx--moudleend:-----"+currentLayout.getMoudle()+currentLayout.getOrientation());
			
				// Pops the cursor back to the enclosing binder. container becomes that binder's
				// root layout if it is a content item, or else the layout that binder was placed
				// in.
				currentLayout = (ItemBinder) currentLayout.getParent();
				if(currentLayout.isContent()){
				container = currentLayout.getRootLayout();
				}else{
				container = currentLayout.getParentLayout();	
				}
			}
		}
		super.endElement(uri, localName, qName);
	}

	public final void startDocument() throws SAXException {
		super.startDocument();
	}

	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println("-----startElement----" + qName);
		if (qName.equals("Linears")) {
			// Starts a fresh vertical root binder placed in the container; every Linear relies on
			// this having set currentLayout.
			currentLayout = new ItemBinder();
			currentLayout.setOrientation("V");
			currentLayout.setParentLayout(container);
		} else if (qName.equals("Linear")) {
			// Missing attributes come back as null; setOrientation ignores null, and the other
			// setters store it as is.
			String moudle = attributes.getValue("moudle");
			String orientation = attributes.getValue("orientation");
			System.out.println("-----"+moudle+"----"+orientation+"--");

			String title = attributes.getValue("title");
			String x = attributes.getValue("x");
			String y = attributes.getValue("y");
			String secTitle = attributes.getValue("secTitle");
			String desc = attributes.getValue("desc");
			String iconurl = attributes.getValue("imageUrl");
			String appType = attributes.getValue("appType");
			String moudleKey = attributes.getValue("moudleKey");
			String key = attributes.getValue("key");
			String value = attributes.getValue("value");
			String titleColor = attributes.getValue("titleColor");
			
			LayoutNode layoutnode = new LayoutNode();
			layoutnode.setMoudle(moudle);
			layoutnode.setOrientation(orientation);
			layoutnode.setTitle(title);
			layoutnode.setSecTitle(secTitle);
			layoutnode.setDesc(desc);
			layoutnode.setImageUrl(iconurl);
			layoutnode.setMoudleKey(moudleKey);
			layoutnode.setAppType(appType);
			layoutnode.key = key;
			layoutnode.value = value;
			layoutnode.titleColor = titleColor;
			ItemBinder item=ViewFactory.createItem(layoutnode, layoutContext);
			// Only items with a non-empty moudleKey are registered as module listeners on the
			// binder.
			if(moudleKey!=null&&!moudleKey.equals("")){
				layoutContext.addModuleListener(item);
				//绑定context变量
			}
			item.setParentLayout(container);
			container.addView(item.getItemView(),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// Only content items open a new container; children of other items become their binder
			// children, but their views go beside them in the same container.
			if(item.isContent()){
				System.out.println("----isContent-------");
				System.out.println("--xx--moudlestart:-----"+item.getMoudle()+item.getOrientation());
				container=item.getRootLayout();	
			}
			currentLayout.addChild(item);
			currentLayout=item;

			if (title == null) {
				if (orientation != null && !orientation.equals("")) {
					if (!orientation.equals("h")) {
						orientation.equals("v");
					}
				} else {
					// A fresh node has no children, so width and height print as 0 here.
					System.out.println("-----moudle:" + moudle + "x:" + x
							+ "y:" + y + "w:" + layoutnode.getWidth()
							+ "h:" + layoutnode.getHeight());
				}
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}
}
