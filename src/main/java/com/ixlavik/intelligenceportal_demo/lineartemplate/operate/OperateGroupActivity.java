/*
 * Lets the user pick a grid template for a group of modules, fill its slots and save the result
 * under a group title. onCreate reads the group from the intent and builds the views from the
 * layout and module lists cached in preferences. It then requests fresh lists, and onPostHandle
 * caches them and rebuilds. The selectedModules map keeps one slot list per template type, so
 * switching templates by thumbnail tap, side buttons or a horizontal fling does not lose earlier
 * choices. Saving sends the filled slots, and a successful reply closes the activity with
 * RESULT_OK.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.operate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateParser;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateGroupActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout leftButton;
    private RelativeLayout rightButton;

    private RequestSender requestClient;

    private LinearLayout mainContent;
    private LinearLayout linearList;
    private ImageView clearButton;
    private EditText groupNameInput;
    private LinearTemplateParser templateFactory;
    private TextView titleView;
    
    private LinearTemplateHelper templateView;
    private JSONArray layoutList;

    private GestureDetector gestureDetector;    // 用来识别手势
    private GestureListener gestureListener;    // 手势

    private LinearLayout mainContentFront;

    private RelativeLayout mainRight;

    private RelativeLayout mainLeft;

    private TextView moduleCountView;

    private TextView needModuleCountView;
    
    private List<LinearItem> templateItems;
    private String templateType;
    private String groupId;
    private String moduleIds = null;
    private String title = null;
    private String titleColor = null;
    private JSONObject templateConfig = null;
    /**
     * Maps a template type to its slot list, one entry per slot, with null marking an empty slot;
     * buildTemplateView pads each list to getSpanCount for its type.
     */
    private HashMap<String,List<String>> selectedModules = new HashMap<String,List<String>>();
    /**
     * The template helper posts what == 2 through this handler (see buildTemplateView) whenever
     * slot counts change, and only that code refreshes the count labels.
     */
    private Handler messageHandler = new Handler()
    {
    	@Override
    	public final void handleMessage(Message msg)
    	{
    		if(msg.what==2)
    		{
				updateModuleCount();
    		}
    	}
    };
    
    /**
     * Slot count per template type, used to pad the selected list in buildTemplateView; for
     * example "1" gives 4 slots, while an unknown type gives 0, so no padding is added.
     */
    private static final int getSpanCount(String templateType)
    {
    	if("1".equals(templateType))
    	{
    		return 4;
    	}
    	else if("2".equals(templateType))
    	{
    		return 2;
    	}
    	else if("3".equals(templateType))
    	{
    		return 3;
    	}
    	else if("4".equals(templateType))
    	{
    		return 3;
    	}
    	return 0;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras read here: the current template type, the group id and title, the "|"-separated
        // module ids and the title colour.
        final Intent intent = getIntent();
        templateType = intent.getStringExtra("templatetype");
        groupId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        moduleIds = intent.getStringExtra("moudleids");
		titleColor = intent.getStringExtra("titlecolor");
        	    	
		requestClient = new RequestSender(this, mHandler);
		// The separator is escaped because split takes a regex, so "a|b|c" yields three ids, which
		// become the initial slots of the starting template type.
		String items[] = moduleIds.split("\\|");
		List<String> itemIds = new ArrayList<String>();
		for(int i=0;i<items.length;i++)
		{
			itemIds.add(items[i]);
		}
        setContentView(R.layout.operate_group);
        leftButton = (RelativeLayout)findViewById(R.id.btn_left);
        rightButton = (RelativeLayout)findViewById(com.dalravia.fangxun.R.id.btn_right);
        mainContent = (LinearLayout)findViewById(R.id.operate_maincontent);
        mainContentFront = (LinearLayout)findViewById(R.id.operate_maincontent_front);
        linearList = (LinearLayout)findViewById(R.id.operate_linearlist);
        clearButton = (ImageView) findViewById(R.id.operate_clear);
        groupNameInput = (EditText) findViewById(R.id.operate_groupname);
        
        mainRight = (RelativeLayout) findViewById(R.id.operate_mainright);
        mainLeft = (RelativeLayout) findViewById(R.id.operate_mainleft);
        moduleCountView = (TextView) findViewById(R.id.operate_modulecount);
        needModuleCountView = (TextView) findViewById(R.id.operate_needmodulecount);
        
        titleView = (TextView)findViewById(R.id.text_title);
    	titleView.setText("个性定制");
    	
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        mainRight.setOnClickListener(this);
        mainLeft.setOnClickListener(this);
        groupNameInput.setText(""+title);
        groupNameInput.setSelection(groupNameInput.getText().length());
        
        templateFactory = new LinearTemplateParser();

        // Order matters: layoutList must be loaded before findLayoutByType can find
        // templateConfig, and buildTemplateView needs both that config and the selectedModules
        // entry put just before.
        loadTemplateData();
        selectedModules.put(templateType, itemIds);
        templateConfig = findLayoutByType(templateType);
        buildTemplateView();
		populateTemplateList();
        
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(this, gestureListener);
        // Consuming ACTION_DOWN makes this view receive the rest of the gesture, so the detector
        // sees the whole stroke and can report a fling; later events return false.
        mainContent.setOnTouchListener(new View.OnTouchListener() {
             public boolean onTouch(View v, MotionEvent event) {
                 if (event.getAction() == event.ACTION_DOWN) {
                     gestureDetector.onTouchEvent(event);
                     return true;
                 }
                 gestureDetector.onTouchEvent(event);
                 return false;
             }
        });

        HashMap<String, String> params = new HashMap<String, String>();
		// The reply to 2313 is written to preferences in onPostHandle and the views are rebuilt
		// from it. Until then they are built from the copy stored earlier, read by loadTemplateData.
		requestClient.sendEncryptedRequest(2313, params);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor), true);
    }
    
    /**
     * Rebuilds both the editable grid and the thumbnail strip for the given type; it is also used
     * to refresh the current type after new data arrives.
     */
    private void switchTemplate(String _templateType)
    {
    	this.templateType = _templateType;
        templateConfig = findLayoutByType(this.templateType);
        buildTemplateView();
    	populateTemplateList();
    }

    /**
     * Thumbnails are looked up by position as types "1", "2", … up to the layout count, so the
     * strip order follows the numeric type, not the array order.
     */
    private void populateTemplateList()
    {
    	linearList.removeAllViews();
    	LayoutInflater layoutInflater = LayoutInflater.from(this);

    	ImageLoader loader = IpApplication.getInstance()
    			.getDefaultImageLoader();
    	for(int i=0;i<layoutList.length();i++)
    	{
    		JSONObject iLayout = findLayoutByType(""+(i+1));
    		final String type = iLayout.optString("templateType");
	    	View view = layoutInflater.inflate(R.layout.lineartemplate_choosetypeitem, null);
	    	linearList.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
	    	final ImageView imageView = (ImageView) view
	    			.findViewById(R.id.choosetype_item);
	    	// Image names from the layout entry get "@3x.png" appended; the selected variant is
	    	// loaded only for the entry matching the current templateType.
	    	String imgId = iLayout.optString("selected");
	    	String selectedImage = imgId+"@3x.png";
	    	String imgId2 = iLayout.optString("unselected");
	    	String unselectedImage = imgId2+"@3x.png";
	    	
	    	imageView.setOnClickListener(new View.OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View v) {
	    			Tracker.onClick(v);
	    			switchTemplate(type);
	    		}
	    	});
	    	
	    	ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
	
	    		@Override
	    		public void onErrorResponse(VolleyError arg0) {
	
	    		}
	
	    		@Override
	    		public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
	    			if (arg0.getBitmap() != null) {
	    				imageView.setImageBitmap(arg0
	    						.getBitmap());
	    			}
	    		}
	    	};
	    	// Called on each pass of the loop, so the count labels reflect the freshly built
	    	// templateView before the thumbnails finish loading.
	    	updateModuleCount();
	    	if(templateType.equals(type))
	    	{
	    		loader.get(selectedImage, listener);
	    	}
	    	else
	    	{
	    		loader.get(unselectedImage, listener);
	    	}
    	}
    }
    
    /**
     * Shows the helper's previousCount and the addedCount followed by the unit 个; the catch covers
     * the case where building templateView failed and left it unset.
     */
    private void updateModuleCount()
    {
		try
		{
			moduleCountView.setText(""+templateView.previousCount);
			needModuleCountView.setText(templateView.addedCount+"个");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

    /**
     * Rebuilds templateItems and layoutList from preferences on every call, so a reload after the
     * 2313 reply replaces rather than appends. Items come from the template list followed by the
     * withdrawn home modules.
     */
    private void loadTemplateData()
    {
    	try{
    		{
    			this.templateItems = new ArrayList<LinearItem>();
    			this.layoutList = new JSONArray();
    			String lStr = PreferenceStore.getInstance(IpApplication.getInstance()).getString("operate_layoutlist");
    			// An empty or absent layout string leaves layoutList empty, which makes
    			// findLayoutByType return null and the thumbnail strip empty.
    			if(lStr!=null && !lStr.equals("")){
    				this.layoutList = new JSONArray(lStr);
    			}
                String templateListInfo = PreferenceStore.getInstance(IpApplication.getInstance()).getString("operate_templatelist");
                String homeWithdrawnInfo = PreferenceStore.getInstance(IpApplication.getInstance()).getString("homemodulewithdrawn");
                
            	JSONArray templateData = new JSONArray(templateListInfo);
        		for (int x = 0; x < templateData.length(); x++) {
            		JSONObject itemObj = templateData.optJSONObject(x);
            		LinearItem item = LinearItem.fromJson(itemObj);
            		templateItems.add(item);
        		}
        		// If either JSON parse throws, the catch stops loading there, so templateItems may
        		// hold only the entries parsed before the failure.
        		JSONArray withDrawns = new JSONArray(homeWithdrawnInfo);
        		for (int x = 0; x < withDrawns.length(); x++) {
            		JSONObject itemObj = withDrawns.optJSONObject(x);
            		LinearItem item = LinearItem.fromJson(itemObj);
            		templateItems.add(item);
        		}
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Linear search returning the first layout whose templateType matches, or null when none does.
     */
    private JSONObject findLayoutByType(String templateType)
    {
    	for(int i=0;i<layoutList.length();i++)
    	{
    		JSONObject layout = layoutList.optJSONObject(i);
    		final String type = layout.optString("templateType");
    		String content = layout.optString("content");
    		String selected = layout.optString("selected");
    		String unselected = layout.optString("unselected");
    		String rowHeight = layout.optString("rowHeight");
    		if(templateType.equals(type))
	    	{
    			return layout;
	    	}
    	}
    	return null;
    }
    
    /**
     * Parses the layout's content into an editable helper placed inside mainContent, then binds
     * the available items and the stored slots for this type.
     */
    private void buildTemplateView()
    {
    	try{
			String content = templateConfig.optString("content");
			String ttype = templateConfig.optString("templateType");
			templateView = templateFactory.parseEditable(OperateGroupActivity.this,mainContent, content);
	    	// The same list object is stored back in the map and handed to bindSlots, so each
	    	// template type keeps its own slots across switches. For example, type "1" opened with
	    	// ids a and b becomes [a, b, null, null].
	    	List<String> selectedModule = selectedModules.get(ttype);
	    	if(selectedModule==null)
	    	{
	    		selectedModule = new ArrayList<String>();
	    	}

	    	for(int i=selectedModule.size();i<getSpanCount(ttype);i++)
	    	{
	    		selectedModule.add(null);
	    	}
	    	selectedModules.put(ttype, selectedModule);
			templateView.bindSlots(templateItems, selectedModule, groupNameInput.getText().toString());
			// Home info comes from preferences written elsewhere; if it is missing or malformed
			// the exception skips the next two steps, leaving refreshHandler unset and the counts
			// not auto-refreshed.
			String homeInfoStr = PreferenceStore.getInstance(IpApplication.getInstance()).getString("homeinfodata");
			JSONObject homeInfo = new JSONObject(homeInfoStr);
			templateView.setData(homeInfo);
	    	templateView.refreshHandler = this.messageHandler;
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
   
	@Override
	public void onPostHandle(int msgId, Object obj, boolean result,
			int responseCode, String msg) {
		super.onPostHandle(msgId, obj, result, responseCode, msg);
		// The popup shown when a request was sent is dismissed for every reply, whether it
		// succeeds or fails.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

		if (result) {
			switch (msgId) {
			case 2313://获取模板布局列表
	            	JSONObject json = (JSONObject) obj;
	            	JSONArray layoutList = json.optJSONArray("layoutList");
	            	JSONArray templateList = json.optJSONArray("templateList");
	            	String version = json.optString("version");
	            	// Caches the lists so that the next launch of this screen can be built before
	            	// the network replies.
	            	PreferenceStore.getInstance(IpApplication.getInstance()).putString("operate_layoutlist", layoutList.toString());
	            	PreferenceStore.getInstance(IpApplication.getInstance()).putString("operate_templatelist", templateList.toString());
	            	PreferenceStore.getInstance(IpApplication.getInstance()).putString("operate_version", version);
	            	loadTemplateData();
	            	// Re-applies the current type so the grid and strip are rebuilt from the fresh
	            	// lists, keeping the slots already stored for that type.
	            	switchTemplate(templateType);
				break;
			case 2314://保存个性化模板
				// Save succeeded: the analytics call is made, then the caller is told via
				// RESULT_OK before the activity closes.
				BytedanceInterface.savePersonalityApp();
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		} else {
			// A failed save always shows a toast, falling back to a generic network-error text
			// when the server gave no message; other failures stay silent unless a message exists.
			if(msgId==2314)
			{
				if (msg == null || msg.equals("")) {
					Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();
	        	}
				else
				{
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				if (msg != null && !msg.equals("")) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT)
						.show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch(v.getId()){
			case R.id.btn_left:
				finish();
				break;
			case com.dalravia.fangxun.R.id.btn_right:
				// Save is refused while any slot is empty; the literal "null" is also treated as
				// empty, since slot keys may have been turned into text.
				List<String> itemKeys = templateView.itemKeys;
				for(int i=0;i<itemKeys.size();i++)
				{
					String item = itemKeys.get(i);
					if(item==null || item.equals("") || item.equals("null"))
					{
						try{
						    Toast.makeText(this, "还需添加"+templateView.addedCount+"个功能", Toast.LENGTH_SHORT).show();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						return;
					}
				}
				// Builds a moudleList entry per slot, numbering ids from one: two slots give
				// [{"id":"item1","moudleId":k0},{"id":"item2","moudleId":k1}].
				JSONArray jsonItems = new JSONArray();
        		try {
					for (int x = 0; x < itemKeys.size(); x++) {
						JSONObject eachObj = new JSONObject();
		        		eachObj.put("id", "item"+(x+1));
		        		eachObj.put("moudleId", ""+itemKeys.get(x));
		        		jsonItems.put(eachObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String lName = groupNameInput.getText().toString();
				// toString never returns null, so this check only rejects an empty title.
				if(lName!=null && !lName.equals(""))
				{
	    			Map<String, String> params = new HashMap<String, String>();
	    			params.put("id", ""+groupId);
	    			params.put("editable", "1");
	    			params.put("title", groupNameInput.getText().toString());
	    			params.put("titleColor", ""+titleColor);
	    			params.put("templateType", ""+templateConfig.optString("templateType"));
	    			params.put("moudleList", ""+jsonItems.toString());
	    			params.put("rowHeight", ""+templateConfig.optString("rowHeight"));
	    			List<String> items = templateView.getSlotNames();
	    			// The analytics pre-save call records the chosen type, title and slot names
	    			// before the request; the matching savePersonalityApp call happens only once
	    			// the 2314 reply succeeds.
	    			BytedanceInterface.preSavePersonalityApp(templateConfig.optString("templateType"), groupNameInput.getText().toString(), items);
                    requestClient.sendEncryptedRequest(2314, params);
                    if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                        mPopupDialog.show();
                    }
				}
				else
				{
					Toast.makeText(this, "请填充模板标题", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.operate_clear:
				groupNameInput.setText("");
				break;
			case R.id.operate_mainleft:
				showPreviousTemplate();
				break;
			case R.id.operate_mainright:
				showNextTemplate();
				break;
		}
	}

    /**
     * Only onFling acts; every other callback returns false or does nothing, so the detector never
     * consumes the events it sees.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // A horizontal travel of more than 20 pixels decides the direction: a leftward drag
            // shows the next template and a rightward drag the previous one. Vertical movement is
            // ignored.
            if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
            	showNextTemplate();
            } else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0) {
            	showPreviousTemplate();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

	/**
	 * Steps the type down by one but never below 1. From "1" the value 0 is rejected and type
	 * stays "1", yet switchTemplate still rebuilds the same template.
	 */
	private void showPreviousTemplate() {
		String type = templateType;
        if (templateType != null && !templateType.equals("")) {
        	int tType = Integer.parseInt(templateType);
        	tType--;
        	if(tType>0)
        	{
        		type = ""+tType;
        	}
        }
		switchTemplate(type);
	}

	/**
	 * Steps the type up by one while it stays at most the layout count. With 4 layouts, "3"
	 * becomes "4", while "4" gives 5, which is not below 5, so type stays "4".
	 */
	private void showNextTemplate() {
		String type = templateType;
        if (templateType != null && !templateType.equals("")) {
        	int tType = Integer.parseInt(templateType);
        	tType++;
        	if(tType<layoutList.length()+1)
        	{
        		type = ""+tType;
        	}
        }
		switchTemplate(type);
	}

}
