/*
 * Searches groups by a name keyword over an HTTP POST and lists the matches. The user triggers a
 * search with the keyboard's send action or Enter, or with the text button while it reads "搜索"; at
 * least two characters are needed. The searchgroup AsyncTask signs the query with MD5,
 * AES-encrypts it, posts it to /api/searchGroup and decrypts the reply. Its onPostExecute fills
 * groupList, which the adapter also holds, then sends message 4; processMessage sorts the list by
 * name and refreshes the view. Each edit resets the screen to the prompt, and tapping a result
 * opens Gp_GroupInfometionsActivity with the group and its head id.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.GroupContentAdapter;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.MD5;

import com.bytedance.applog.tracker.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupNameActivity extends RtxBaseActivity implements  TextWatcher, View.OnClickListener{
	private ImageView backIcon;
	private EditText searchName;
	private TextView gp_cancel,titleName,noResult;
	private ListView searchList;
	/**
	 * The keyword last submitted, taken from the edit box when a search starts.
	 */
	private String text;
	private MD5 md5;
	private AES aes;
	/**
	 * The same list object is handed to groupadapter, so it is cleared and refilled in place and
	 * never reassigned.
	 */
	private List<Group> groupList;
	private GroupContentAdapter groupadapter;
	/**
	 * Static and set in onCreate; the background task reads its id to build the request.
	 */
	private static UserInfo self;
	private SwipeHelper mSwipeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_search_group_by_name);
		mSwipeHelper = new SwipeHelper(this);
		mSwipeHelper.onActivityCreate();
		// md5 and aes must exist before any search starts, because searchgroup calls both on its
		// worker thread.
		mSwipeHelper.setSwipeEdge(1);		md5 = new MD5();
		aes = new AES();
		findview();
		addListener();
		groupList = new ArrayList<Group>();
		groupadapter = new GroupContentAdapter(this,this, groupList);
		searchList.setAdapter(groupadapter);
		self = GpApplication.getInstance().selfInfo;
		noResult.setText("根据群名称搜索");
		noResult.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();
	}
	@Override
	public void processMessage(Message msg) {
		// Message 4 is sent only by searchgroup.onPostExecute, after groupList has been refilled.
		if(msg.what ==4){
			noResult.setVisibility(View.GONE);
			try {
				// String.compareTo orders by char value, so "Beta" sorts before "alpha". An
				// exception from a null name is caught, and the refresh below still runs.
				if(groupList.size()>1){
					Collections .sort( groupList , new Comparator<Group>() {
				        @Override
						public int compare(Group o1, Group o2) {
				            return o1.getName().compareTo(o2.getName());
				        }
				    });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			groupadapter.notifyDataSetChanged();
			searchList.setVisibility(View.VISIBLE);
			// An empty success list replaces the list view with "无结果".
			if(groupList.size() == 0){
				noResult.setText("无结果");
				noResult.setVisibility(View.VISIBLE);
				searchList.setVisibility(View.GONE);
			}
		}
	}

	private void findview(){
		gp_cancel = (TextView) findViewById(R.id.gp_tv_cancel);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		noResult = (TextView) findViewById(R.id.noResult);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("查找群");
		searchName = (EditText) findViewById(R.id.gp_name_search);
		searchList = (ListView) findViewById(R.id.gp_search_list);
	}
	private void addListener(){
		backIcon.setOnClickListener(this);
		searchName.addTextChangedListener(this);
		gp_cancel.setOnClickListener(this);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				Group nowCg = (Group) groupadapter.getItem(position);
				Intent intent = new Intent(SearchGroupNameActivity.this,Gp_GroupInfometionsActivity.class);
				intent.putExtra("group", nowCg);
				intent.putExtra("GP_HEADID", nowCg.getHeadID());
				startActivity(intent);
			}
		});
		searchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
	    			// the soft keyboard's send action comes without a key event
	    			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
	    				text = searchName.getText().toString();
	    				// A single character is rejected; "ab" is the shortest keyword sent.
	    				if(text.length() <= 1){
	    					Toast.makeText(mContext, "至少输入两个关键字", Toast.LENGTH_SHORT).show();
	    				}else{
	    					(new searchgroup()).execute(text);
	    				}
	    			}
	    			// Returning true consumes both Enter events and the send action, even when no
	    			// search starts.
	    			return true;
	    		}
	    		return false;
			}
		});
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit hides the previous results, so the list shows only after a new search
		// finishes.
		noResult.setText("根据群名称搜索");
		noResult.setVisibility(View.VISIBLE);
		searchList.setVisibility(View.GONE);
		// The button label doubles as state: onClick reads it to choose between searching and
		// closing.
		if(s.toString().equals("")){
			gp_cancel.setText("取消");
		}else{
			gp_cancel.setText("搜索");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;
		case R.id.gp_tv_cancel:
			 if(gp_cancel.getText().equals("搜索")){
				 text = searchName.getText().toString();
				if(text.length() <= 1){
					Toast.makeText(mContext, "至少输入两个关键字", Toast.LENGTH_SHORT).show();
					return;
				}else{
					(new searchgroup()).execute(text);
				}
			}else{
				finish();
			}
			break;
		}
	}

	class searchgroup extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			String time = CommonUtil.getNowStringTime();
			// The signature is the MD5 of the plain parameters with a salt joined by "|"; it is
			// then appended as sign to the same parameters.
			String param = "keyword="+keyword+"&request_time="+time+"&request_userid="+self.getId() +"|YOUR_SIGN_SALT";
			param  = md5.Md5(param);
					param = "keyword="+keyword+"&request_time="+time+"&request_userid="+self.getId()+"&sign="+param;
			try {
				// If UTF-8 encoding fails, the body becomes empty apart from the "and" prefix
				// added below.
				param  = aes.encrypt(param.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				param = "";
			}
			param = "and"+param;
			String ret="";
			HttpURLConnection connction = null;
			InputStream in = null;
			try {
				// The base address comes from the gp_http_base string resource.
				URL url = new URL(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/searchGroup");
				connction = (HttpURLConnection) url.openConnection();
				connction.setDoOutput(true);
				connction.setDoInput(true);
				connction.setRequestMethod("POST");
				connction.setUseCaches(false);
				connction.setInstanceFollowRedirects(true);
				connction.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connction.connect();

				//DataOutputStream客户端 输出流
				DataOutputStream out = new DataOutputStream(connction.getOutputStream());
				try {
					do {
						out.writeBytes(param);
						break;
					} while (false);
					out.flush();
				} finally {
					out.close();
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				in = connction.getInputStream();

				int c;
				// The reply is read one byte at a time until end of stream, then decoded with the
				// platform default charset before AES decryption.
				while ((c = in.read()) != -1){
					bos.write(c);
				}
				ret=new String(bos.toByteArray());
				ret = aes.decrypt(ret);
			} catch (Exception e) {
				e.printStackTrace();
				// Any network, decryption or HTTP error yields null, which onPostExecute reports
				// with a failure toast.
				ret = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connction != null) {
					connction.disconnect();
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jsObjString;
			// A null result means the request failed; an empty string skips all the handling below
			// without a message.
			if (result == null) {
				Toast.makeText(mContext, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result != null&&!"".equals(result)) {
				try {
					jsObjString = new JSONObject(result);
					// A "result" other than "success" shows "无结果" here without sending message 4,
					// and the old list stays hidden.
					if (jsObjString.getString("result").equals("success")) {
						JSONArray array = jsObjString.getJSONArray("group_list");
						// Clearing happens only on success, so earlier matches remain in groupList
						// after a failed search.
						groupList.clear();
						for (int i=0;i<array.length();i++){
							// Each entry needs all five keys; a missing one throws JSONException,
							// which shows the failure toast, and message 4 is not sent.
							JSONObject json = (JSONObject) array.get(i);
							Group group = new Group();
							group.setId(json.getString("group_id"));
							group.setName(json.getString("group_name"));
							group.setHeadID(json.getString("group_image"));
							group.setNotice(json.getString("group_note"));
							group.setG_type(json.getString("group_type"));	
							groupList.add(group);
						}
						// sendMessage passes message 4 to processMessage, which sorts and displays
						// the list.
						Message msg = Message.obtain();
						msg.what  = 4;
						sendMessage(msg);
					}else{
						noResult.setText("无结果");
						searchList.setVisibility(View.GONE);
						noResult.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
