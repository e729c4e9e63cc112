/*
 * Drives a module search screen: text typed into the box, or a tapped history chip, is sent as a
 * keyword request, and the module list in the reply fills a results list, or a not-found panel
 * shows instead. Only one search request is in flight at a time; keys that arrive meanwhile
 * overwrite newKeyWord, and the reply handler sends that latest key next. Three panels (history
 * info, results, not-found) are switched by visibility, and most steps show one of them and hide
 * the other two. Search history lives in the ModuleSearchManager singleton, which this screen
 * redraws, feeds keywords to, and listens to for chip taps.
 */
package com.ixlavik.intelligenceportal.activity.search;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleSearchActivity extends BaseActivity {
	
	
	private EditText modulesearch_input;
	
	private ListView modulesearch_resultlist;
	private TextView modulesearch_notfoundtip;
	private RelativeLayout modulesearch_clearkeyword;
	private RelativeLayout modulesearch_delinput;
	private RelativeLayout modulesearch_titlebar;
	private RelativeLayout modulesearch_notfound;
	private RelativeLayout modulesearch_searchresult;
	private RelativeLayout modulesearch_initinfo;
	/**
	 * Latest keyword that arrived while a search was in flight; null or empty means nothing is
	 * waiting to be sent.
	 */
	private String newKeyWord;
	/**
	 * Keyword of the most recently sent search, used for the not-found message, analytics and
	 * history when a result is tapped.
	 */
	private String currentKeyWord;
    /**
     * Module list from the last successful search reply; result taps index into it by list
     * position, so it has to stay aligned with the adapter set in setData.
     */
    private JSONArray mJsonArrayoudleList;
	/**
	 * True from sending a search until its reply or its error reaches onPostHandle.
	 */
	private boolean isSendingRequest=false;
	private ListView modulesearch_recentuselist;
	private TextView modulesearch_operate;
	private ModuleSearchRecentuseAdapter mRecentUseAdapter;
	private LinearLayout modulesearch_recentuselayout;
	private RequestSender http;
	
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modulesearch_main);
		// The sender is given this activity's handler and the activity itself; replies for the
		// request ids sent here are handled in onPostHandle.
		http = new RequestSender(this, mHandler, this);
		init();
		// Asks for the recent-use list; its reply builds the recent-use adapter in onPostHandle.
		sendVisitMoudleHis();
		updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor), true);
	}


	@Override
	public void onResume() {
		super.onResume();
		String key = modulesearch_input.getText().toString();
		// Re-runs the search for whatever text is still in the box each time the screen resumes,
		// so shown results are refreshed.
		if (key != null && !"".equals(key)) {
			startSendSearchRequest(key);
		}
	}


	/**
	 * Makes the status bar translucent and sets the title bar view to the status bar's height, so
	 * it occupies the strip under the status bar.
	 */
	private void initStatusBar() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				modulesearch_titlebar.setVisibility(View.VISIBLE);
				// 获得titieBar高度
				int titlebarheight = getResources().getDimensionPixelSize(
						R.dimen.modulesearch_titlebarheight);
				// 获得状态栏高度
				int resourceId = getResources().getIdentifier(
						"status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					int statusBarHeight = getResources()
							.getDimensionPixelSize(resourceId);
					// 设置titlebar高度
					ViewGroup.LayoutParams params = modulesearch_titlebar
							.getLayoutParams();
					params.height = statusBarHeight;
					modulesearch_titlebar.setLayoutParams(params);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	

	private void init() {
		
		modulesearch_initinfo = (RelativeLayout) findViewById(R.id.modulesearch_initinfo);
		modulesearch_searchresult = (RelativeLayout) findViewById(R.id.modulesearch_searchresult);
		modulesearch_notfound = (RelativeLayout) findViewById(R.id.modulesearch_notfound);
		modulesearch_input = (EditText) findViewById(R.id.modulesearch_input);
		modulesearch_resultlist = (ListView) findViewById(R.id.modulesearch_resultlist);
		modulesearch_notfoundtip = (TextView) findViewById(R.id.modulesearch_notfoundtip);
		modulesearch_clearkeyword = (RelativeLayout) findViewById(R.id.modulesearch_clearkeyword);
		modulesearch_delinput = (RelativeLayout) findViewById(R.id.modulesearch_delinput);
		
		modulesearch_titlebar = (RelativeLayout) findViewById(R.id.modulesearch_titlebar);
		modulesearch_recentuselist = (ListView)findViewById(R.id.modulesearch_recentuselist);
		modulesearch_recentuselayout = (LinearLayout)findViewById(R.id.modulesearch_recentuselayout);
		modulesearch_recentuselist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				mRecentUseAdapter.getItem(position);
			}
		});
		
		// Setting empty text also fires afterTextChanged, which hides this button and shows the
		// history panel; the calls here redraw history and set the same panel state.
		modulesearch_delinput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				modulesearch_input.setText("");
				ModuleSearchManager cacheManager = ModuleSearchManager.getInstance();
				cacheManager.showSearchKeyView(ModuleSearchActivity.this,
						modulesearch_initinfo);
				modulesearch_initinfo.setVisibility(View.VISIBLE);
				modulesearch_searchresult.setVisibility(View.INVISIBLE);
				modulesearch_notfound.setVisibility(View.INVISIBLE);
			}
		});
		
		// Wipes the stored history and redraws it, which hides the history section because the
		// list is now empty.
		modulesearch_clearkeyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				ModuleSearchManager cacheManager = ModuleSearchManager.getInstance();
				cacheManager.clearSearchKeys();
				cacheManager.showSearchKeyView(ModuleSearchActivity.this,
						modulesearch_initinfo);
			}
		});
		
		modulesearch_resultlist
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Tracker.onItemClick(parent, view, position, id);
					// A tap saves the keyword to history, reports the tap with the result count
					// and the module's name and class id, then opens the module by its menuKey.
					// Any exception, for example if getModule returns null, is caught and printed,
					// and then no module opens.
					try{
						ModuleSearchManager cacheManager = ModuleSearchManager.getInstance();
						cacheManager.showSearchKeyView(ModuleSearchActivity.this, modulesearch_initinfo);
						cacheManager.addSearchKey(currentKeyWord);
						JSONObject jsonObject = mJsonArrayoudleList.optJSONObject(position);
						String menuIds = jsonObject.optString("menuKey");
						CityModuleEntity cityModuleEntity = IpApplication.getInstance().getModule(menuIds);
						String menuName = cityModuleEntity.getVALUE();
						String cityClassId = cityModuleEntity.getCITYCLASSID();
						BytedanceInterface.appSearchResultListClick(currentKeyWord,mJsonArrayoudleList.length(),menuIds,menuName,cityClassId);
						BytedanceInterface.setAppClickEntryName("搜索结果列表");
						ModuleNavigator.getInstance().openModule(ModuleSearchActivity.this,menuIds, R.id.modulesearch_resultlist);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			});
		
	modulesearch_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
				// Only the keyboard's search action acts; an empty box shows the history panel
				// instead of sending. Returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchKey = modulesearch_input.getText().toString();
					ModuleSearchManager cacheManager = ModuleSearchManager.getInstance();
					cacheManager.showSearchKeyView(ModuleSearchActivity.this,
							modulesearch_initinfo);
					// Records the keyword in the box, the one this action searches for.
					cacheManager.addSearchKey(searchKey);
					if (searchKey != null && !searchKey.equals("")) {
						startSendSearchRequest(String.valueOf(searchKey));
					} else {
						modulesearch_initinfo.setVisibility(View.VISIBLE);
						modulesearch_searchresult
							.setVisibility(View.INVISIBLE);
						modulesearch_notfound.setVisibility(View.INVISIBLE);
					}
				}

				return false;
			}
		});
		
		modulesearch_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
				int count) {
	
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit searches as the user types; startSendSearchRequest keeps fast typing
				// down to one request in flight plus one queued key.
				String searchKey = s.toString();
				if (searchKey != null && !searchKey.equals("")) {
					modulesearch_delinput.setVisibility(View.VISIBLE);
					startSendSearchRequest(String.valueOf(searchKey));
				} else {
					modulesearch_delinput.setVisibility(View.INVISIBLE);
					modulesearch_initinfo.setVisibility(View.VISIBLE);
					modulesearch_searchresult.setVisibility(View.INVISIBLE);
					modulesearch_notfound.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		modulesearch_operate = (TextView) findViewById(R.id.modulesearch_operate);
		modulesearch_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				finish();
			}
		});

		// Draws history once at startup and makes a tapped history chip fill the box and search.
		ModuleSearchManager cacheManager = ModuleSearchManager.getInstance();
		cacheManager.showSearchKeyView(ModuleSearchActivity.this,
				modulesearch_initinfo);
		cacheManager
			.setOnSearchItemClickListener(new ModuleSearchManager.OnSearchItemClickListener() {
				@Override
				public void onClick(String key) {
					// setText fires afterTextChanged, which already starts a search for key, so
					// the call below finds a request in flight and stores key as newKeyWord; the
					// same key is then sent again when that reply arrives.
					modulesearch_input.setText(key);
					modulesearch_input.setSelection(key.length());
					startSendSearchRequest(String.valueOf(key));
				}
			});
	}

	/**
	 * After a failed search, sends any queued key, then, if the box is not empty, shows the
	 * not-found panel with a network-error tip. The panel switch runs after the resend, so the tip
	 * stays until the new request's reply reaches setData.
	 */
	private void checkNewSearchNetworkError() {

		if (newKeyWord != null && !newKeyWord.equals("")) {
			startSendSearchRequest(newKeyWord);
		}
		String currentkey = modulesearch_input.getText().toString();
		if (currentkey != null && !currentkey.equals("")) {
			modulesearch_initinfo.setVisibility(View.INVISIBLE);
			modulesearch_searchresult.setVisibility(View.INVISIBLE);
			modulesearch_notfound.setVisibility(View.VISIBLE);
			modulesearch_notfoundtip.setText("网络开小差了，请检查网络。");
		}

	}

	/**
	 * Runs after setData: sends the queued key if there is one; otherwise, if the box was emptied
	 * while the request was in flight, it replaces the results just shown with the history panel.
	 */
	private void checkNewSearch() {
		if (newKeyWord != null && !newKeyWord.equals("")) {
			startSendSearchRequest(newKeyWord);
		} else {
			String currentkey = modulesearch_input.getText().toString();
			if (currentkey == null || currentkey.equals("")) {
				modulesearch_initinfo.setVisibility(View.VISIBLE);
				modulesearch_searchresult.setVisibility(View.INVISIBLE);
				modulesearch_notfound.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Back first returns from results or not-found to the history panel by clearing the box; only
	 * a back press with neither panel showing leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (modulesearch_searchresult.getVisibility() == View.VISIBLE
			|| modulesearch_notfound.getVisibility() == View.VISIBLE) {
			ModuleSearchManager cacheManager = ModuleSearchManager.getInstance();
			cacheManager.showSearchKeyView(ModuleSearchActivity.this,
					modulesearch_initinfo);
			modulesearch_input.setText("");
			modulesearch_initinfo.setVisibility(View.VISIBLE);
			modulesearch_searchresult.setVisibility(View.INVISIBLE);
			modulesearch_notfound.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * With a request in flight only the newest key is kept. Example: typing a, ab, abc quickly
	 * sends a, stores ab, then overwrites it with abc; when the reply for a arrives its results
	 * show and abc is sent, so ab is never requested.
	 */
	private void startSendSearchRequest(String key) {
		if (isSendingRequest) {
			newKeyWord = key;
		} else {
			sendSearchRequest(key);
			newKeyWord = "";
		}

	}
	private void sendVisitMoudleHis() {
		Map<String, Object> requestBody = new HashMap<String, Object>();
		http.sendRequest(2331, requestBody, true);
	}

	/**
	 * Sets the in-flight flag and currentKeyWord before sending, and redraws history so a key the
	 * caller has just added appears.
	 */
	private void sendSearchRequest(String key) {
		isSendingRequest = true;
		currentKeyWord = key;
		ModuleSearchManager.getInstance().showSearchKeyView(this, modulesearch_initinfo);
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("keyWord", key);
		http.sendRequest(2329, requestBody, false);
	}
	
	private void setDataRecentUse(){

	}

	/**
	 * Reads moudleList and topCount from a search reply. A missing topCount makes getString throw
	 * and a missing list makes length() throw; either is caught and the panels stay as they were.
	 * An empty list shows the not-found tip naming the keyword; otherwise a new adapter, given the
	 * top count, replaces the results list.
	 */
	private void setData(Object data) {
		try {
			JSONObject datajson = (JSONObject) data;
			mJsonArrayoudleList = datajson.optJSONArray("moudleList");
			String topCountStr = datajson.getString("topCount");
            int topcount = 0;
            // An empty topCount counts as zero; a non-numeric one makes parseInt throw, which is
            // caught below.
            if(topCountStr!=null&&!topCountStr.equals("")){
                topcount = Integer.parseInt(topCountStr);
            }
			BytedanceInterface.appSearchResultListView(currentKeyWord,topcount);
			if (mJsonArrayoudleList.length()==0) {
				modulesearch_notfoundtip.setText("抱歉没有找到“" + currentKeyWord
					+ "”的相关结果");
				modulesearch_searchresult.setVisibility(View.INVISIBLE);
				modulesearch_notfound.setVisibility(View.VISIBLE);
				modulesearch_initinfo.setVisibility(View.INVISIBLE);
			} else {
				ModuleSearchResultAdapter adapter = new ModuleSearchResultAdapter(
					this, mJsonArrayoudleList,http,
					mPopupDialog);
                adapter.setTopCount(topcount);
				modulesearch_resultlist.setAdapter(adapter);
				modulesearch_searchresult.setVisibility(View.VISIBLE);
				modulesearch_notfound.setVisibility(View.INVISIBLE);
				modulesearch_initinfo.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostHandle(int requestId, Object data, boolean success,
			int errorCode, String errorMessage) {
		super.onPostHandle(requestId, data, success, errorCode, errorMessage);
		// Any reply closes the popup dialog before the per-request handling.
		if (this.mPopupDialog != null && this.mPopupDialog.isShowing()) {
			this.mPopupDialog.dismiss();
		}
		if (success) {
			switch (requestId) {
				case 2329: {
					// The flag is cleared before setData and checkNewSearch, so checkNewSearch can
					// send the queued key at once instead of queuing it again.
					isSendingRequest = false;
					setData(data);
					checkNewSearch();
				}
				break;
				case 2331: {
					JSONObject object = (JSONObject) data;
					String moduleHis = object.optString("moudleHis");
					mRecentUseAdapter = new ModuleSearchRecentuseAdapter(this,moduleHis);
					modulesearch_recentuselist.setAdapter(mRecentUseAdapter);
				}
				break;
				case 2332: {
					JSONObject object = (JSONObject) data;
					String topflag = object.optString("isTop");
					// An isTop of "1" shows the pinned toast and any other value the unpinned one;
					// either way the search for the box text is re-run so the list shows the
					// change.
					if("1".equals(topflag)){
						Toast.makeText(this,"已在“全部”-“我的应用”中置顶", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this,"已取消置顶",Toast.LENGTH_SHORT).show();
					}
					startSendSearchRequest(modulesearch_input.getText().toString());
				}
				break;
				default: {

				}
			}

		} else {
			switch (requestId) {
				case 2329: {
					// Cleared on failure as well; if it stayed true, every later key would only be
					// queued and never sent.
					isSendingRequest = false;
					if (errorMessage != null && !errorMessage.equals("")) {
						Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
							.show();
					}
					checkNewSearchNetworkError();
				}
				break;
				case 2331:{
				}
				break;
				case 2332:
					if(errorMessage!=null&&!"".equals(errorMessage)){
						Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				default: {

				}
					break;
			}

		}
	}



}
