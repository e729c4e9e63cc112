/*
 * Searches the signed-in user's groups, contacts and chat history for a typed keyword and shows
 * each non-empty result set under its own header. Each edit first hides and empties every section
 * in onTextChanged, then afterTextChanged runs the three queries again; the keyboard's send or
 * Enter action runs the same queries. The three result lists are owned by their adapters, so they
 * are cleared and refilled in place, never replaced. Tapping a contact opens a person card, a
 * group opens the group screen (both with request code 5), a history hit opens its record list,
 * and the "search more" row opens a web page with the keyword.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.Gp_SearchSessionAdapter;
import cn.velnonia.custom.adapter.Gp_SearchUserAdapter;
import cn.velnonia.custom.adapter.Gp_sessionHisAdapter;
import cn.velnonia.custom.adapter.MyListView;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SessionRead_TaskWrapper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.CommonUtil;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gp_sessioinSearch extends RtxBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText searchEdit;// 搜索框
	private MyListView gp_seafriend_list;// 最佳匹配好友
	private MyListView gp_seahis_list;// 最佳匹配历史记录
	private MyListView gp_seagroup_list;// 最佳匹配群组
	/**
	 * Backing list handed to useradapter in initview; it must be mutated in place, because the
	 * adapter keeps this same reference.
	 */
	private List<UserInfo> userList;
	private Gp_SearchUserAdapter useradapter;// 好友适配器
	private TextView gp_cancel;// 取消

	private Button btAdd;

	private GroupDao groupdao;
	/**
	 * Backing list of groupadapter, refilled with de-duplicated group hits.
	 */
	private List<Group> grouplist;
	private Gp_SearchSessionAdapter groupadapter;// 群组适配器
	private UserInfoDao userDao;
	private Gp_sessionHisAdapter sesshisadapter;

	private SeqNumberDao seqNumberDao;

	/**
	 * Backing list of sesshisadapter; the rows are opened through this activity's onItemClick.
	 */
	private List<Bean> hisList;

	private ScrollView scrollView;

	private RelativeLayout searchmore;// 搜索更多
	private TextView group, hitrecord, userview;

	/**
	 * Current user from the application; its id scopes every DAO query, session name and the
	 * search-more URL.
	 */
	private UserInfo self;

	/**
	 * Used only to encrypt the user id in the search-more URL.
	 */
	private AES aes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gp_search_layout);
		// Created before initview, because the click handlers registered there call seqNumberDao.
		seqNumberDao = SeqNumberDao.getInstance(this);
		aes = new AES();
		initview();

	}

	private void initview() {

		btAdd = (Button) findViewById(R.id.bt_add);
		btAdd.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		groupdao = GroupDao.getDBProxy(mContext);
		userDao = UserInfoDao.getDBProxy(mContext);

		self = GpApplication.getInstance().selfInfo;

		searchEdit = (EditText) findViewById(R.id.gp_name_search);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 判断是否为发送动作或回车键，满足条件则开始搜索
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// A hardware Enter key delivers ACTION_DOWN then ACTION_UP; the down event and
					// any other non-up action are consumed here, so only the up event, or an IME
					// send with a null event, runs the search once.
					if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

						return true;

					}

					if (event != null && event.getAction() != KeyEvent.ACTION_UP) {

						return true;
					}

					String s = searchEdit.getText().toString().trim();

					List<Group> grplist = new ArrayList<Group>();
					// For an empty query the DAO is skipped, so the list stays empty and the group
					// section is hidden.
					if (!"".equals(s)) {
						grplist = groupdao.findRecordByGroup(s, self.getId());
					}

					if (grplist.size() == 0) {
						group.setVisibility(View.GONE);
						gp_seagroup_list.setVisibility(View.GONE);
						grouplist.clear();
					} else {
						group.setVisibility(View.VISIBLE);
						gp_seagroup_list.setVisibility(View.VISIBLE);
						grouplist.clear();

						// 去除重复的群组
						Map<String, String> map = new HashMap<String, String>();
						// Keeps the first group for each id. The i-- after remove rechecks the
						// element that shifted into slot i, so ids [A,B,A,A] become [A,B] rather
						// than [A,B,A].
						for (int i = 0; i < grplist.size(); i++) {
							if (!map.containsKey(grplist.get(i).getId())) {
								map.put(grplist.get(i).getId(), "1");
							} else {
								grplist.remove(i);
								i--;
							}
						}
						grouplist.addAll(grplist);
						groupadapter.notifyDataSetChanged();
					}

					List<UserInfo> userlist = new ArrayList<UserInfo>();
					if (!"".equals(s)) {
						userlist = userDao.findRecordByuser(s, self.getId());
					}

					if (userlist.size() == 0) {
						userview.setVisibility(View.GONE);
						gp_seafriend_list.setVisibility(View.GONE);
						userList.clear();
					} else {
						userview.setVisibility(View.VISIBLE);
						gp_seafriend_list.setVisibility(View.VISIBLE);
						userList.clear();
						userList.addAll(userlist);
						useradapter.notifyDataSetChanged();
					}

					List<Bean> hislist = new ArrayList<Bean>();
					if (!"".equals(s)) {
						hislist = GpApplication.getInstance().dbhelper
								.findRecordByHis(s, self.getId());
					}

					if (hislist.size() == 0) {
						hitrecord.setVisibility(View.GONE);
						gp_seahis_list.setVisibility(View.GONE);
						hisList.clear();
					} else {
						hitrecord.setVisibility(View.VISIBLE);
						gp_seahis_list.setVisibility(View.VISIBLE);
						hisList.clear();
						hisList.addAll(hislist);
						sesshisadapter.notifyDataSetChanged();
					}
					return true;
				}
				return false;
			}
		});

		// Section headers shown or hidden together with their lists: groups, history hits and
		// contacts.
		group = (TextView) findViewById(R.id.textView1);
		hitrecord = (TextView) findViewById(R.id.textView3);
		userview = (TextView) findViewById(R.id.textView1111);

		gp_cancel = (TextView) findViewById(R.id.gp_tv_cancel);
		gp_cancel.setOnClickListener(this);
		// 注册成员的适配器;
		gp_seafriend_list = (MyListView) findViewById(R.id.gp_seafriend_list);
		// The lists are created here, before their adapters, because the adapters are built around
		// these exact instances.
		userList = new ArrayList<UserInfo>();
		useradapter = new Gp_SearchUserAdapter(this, userList);
		gp_seafriend_list.setAdapter(useradapter);
		gp_seafriend_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view_,
							int position, long id) {
						Tracker.onItemClick(parent, view_, position, id);
						Bean nowbean = useradapter.getItem(position);
						// Unread and urgent counters are zeroed on the tapped contact before it is
						// passed to the card screen.
						nowbean.setReceiveMsgNo(0);
						nowbean.setUrgencyMsgNo(0);
						// The session name is built from the constant 8, the user id and the
						// contact id, then saved under "sessionName" in dataHelper as well as on
						// the bean.
						nowbean.setSessionName(CommonUtil.MessageSessionName(
								8, self.getId(),
								nowbean.getId()));
						GpApplication.getInstance().dataHelper.putString(
								"sessionName", nowbean.getSessionName());

						Intent intent;
						try {
							intent = new Intent(Gp_sessioinSearch.this,
									RtxPersonCardsActivity.class);

							seqNumberDao.selectMax(
									self.getId(), nowbean.getSessionName());

							intent.putExtra("info", nowbean);
							intent.putExtra("needzhuan", "no");

							startActivityForResult(intent, 5);
						} catch (Exception e) {
							// 跳转失败时忽略
						}
					}
				});
		// 注册群组的适配器
		gp_seagroup_list = (MyListView) findViewById(R.id.gp_seagroup_list);
		grouplist = new ArrayList<Group>();
		groupadapter = new Gp_SearchSessionAdapter(this, grouplist);
		gp_seagroup_list.setAdapter(groupadapter);

		// 历史记录适配器
		gp_seahis_list = (MyListView) findViewById(R.id.gp_seahis_list);
		hisList = new ArrayList<Bean>();
		sesshisadapter = new Gp_sessionHisAdapter(this, hisList);
		gp_seahis_list.setAdapter(sesshisadapter);
		// History rows use this activity as their listener, which routes them to onItemClick at
		// the end of the class.
		gp_seahis_list.setOnItemClickListener(this);
		gp_seagroup_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view_,
							int position, long id) {
						Tracker.onItemClick(parent, view_, position, id);
						Bean nowbean = groupadapter.getItem(position);
						// Built before any leading "G" is stripped below, so the session name uses
						// the id as returned by the adapter.
						String mSessionName = CommonUtil.MessageSessionName(
								12, self.getId(),
								nowbean.getId());
						GpApplication.getInstance().dataHelper.putString(
								"sessionName", mSessionName);
						nowbean.setSessionName(mSessionName);
						Intent intent;
						try {
							intent = new Intent(Gp_sessioinSearch.this,
									RtxGroupActivity.class);
							String groupId = nowbean.getId();
							// Only a leading "G" is removed: "G1024" becomes "1024", while "1024"
							// is left unchanged.
							if (groupId.startsWith("G")) {
								groupId = groupId.substring(groupId.indexOf("G") + 1);
								nowbean.setId(groupId);
							}

							int selectMax = seqNumberDao.selectMax(
									self.getId(), nowbean.getSessionName());

							int selectNewSeq = GpApplication.getInstance().dbhelper
									.selectNewSeq(self.getId(),
											nowbean.getSessionName());

							String[] str = { nowbean.getSessionName(),
									String.valueOf(selectMax) };

							// When the highest seq in SeqNumberDao equals the newest stored seq, a
							// session-read command is sent and the group opens without a position.
							// Otherwise selectMax is passed as "seq", so the group screen receives
							// that sequence number.
							if (selectMax == selectNewSeq) {
								MarsServiceProxy
										.send(new CMD_SessionRead_TaskWrapper(
												str[0]));
								intent.putExtra("Bean", nowbean);
								intent.putExtra("needzhuan", "no");
								startActivityForResult(intent, 5);

							} else {
								intent.putExtra("Bean", nowbean);
								intent.putExtra("seq", selectMax);
								startActivityForResult(intent, 5);

							}

						} catch (Exception e) {
							// 跳转失败时忽略
						}
					}
				});

		searchmore = (RelativeLayout) findViewById(R.id.searchmore);
		searchmore.setOnClickListener(this);

	}

	/**
	 * 输入变化时先隐藏并清空所有搜索结果。
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		group.setVisibility(View.GONE);
		gp_seagroup_list.setVisibility(View.GONE);

		hitrecord.setVisibility(View.GONE);
		gp_seahis_list.setVisibility(View.GONE);

		userview.setVisibility(View.GONE);
		gp_seafriend_list.setVisibility(View.GONE);

		// Cleared without notifying the adapters; the lists are hidden at this point, and
		// afterTextChanged refills them and notifies.
		grouplist.clear();
		hisList.clear();
		userList.clear();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// A blank or whitespace-only query hides all results and shows the add button, which
		// closes the screen just like cancel.
		String query = searchEdit.getText().toString().trim();
		if (query.length() == 0) {
			scrollView.setVisibility(View.GONE);
			btAdd.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			btAdd.setVisibility(View.GONE);
		}

		// Runs the same three queries as the editor action, on every edit.
		List<Group> grplist = new ArrayList<Group>();
		if (!"".equals(query)) {
			grplist = groupdao.findRecordByGroup(query, self.getId());
		}

		if (grplist.size() == 0) {
			group.setVisibility(View.GONE);
			gp_seagroup_list.setVisibility(View.GONE);
			grouplist.clear();
		} else {
			group.setVisibility(View.VISIBLE);
			gp_seagroup_list.setVisibility(View.VISIBLE);
			grouplist.clear();

			// 去除重复的群组
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < grplist.size(); i++) {
				if (!map.containsKey(grplist.get(i).getId())) {
					map.put(grplist.get(i).getId(), "1");
				} else {
					grplist.remove(i);
					i--;
				}
			}
			grouplist.addAll(grplist);
			groupadapter.notifyDataSetChanged();
		}

		List<UserInfo> userlist = new ArrayList<UserInfo>();
		if (!"".equals(query)) {
			userlist = userDao.findRecordByuser(query, self.getId());
		}

		if (userlist.size() == 0) {
			userview.setVisibility(View.GONE);
			gp_seafriend_list.setVisibility(View.GONE);
			userList.clear();
		} else {
			userview.setVisibility(View.VISIBLE);
			gp_seafriend_list.setVisibility(View.VISIBLE);
			userList.clear();
			userList.addAll(userlist);
			useradapter.notifyDataSetChanged();
		}

		List<Bean> hislist = new ArrayList<Bean>();
		if (!"".equals(query)) {
			hislist = GpApplication.getInstance().dbhelper.findRecordByHis(
					query, self.getId());
		}

		if (hislist.size() == 0) {
			hitrecord.setVisibility(View.GONE);
			gp_seahis_list.setVisibility(View.GONE);
			hisList.clear();
		} else {
			hitrecord.setVisibility(View.VISIBLE);
			gp_seahis_list.setVisibility(View.VISIBLE);
			hisList.clear();
			hisList.addAll(hislist);
			sesshisadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.gp_tv_cancel) {
			finish();
		} else if (viewId == R.id.searchmore) {
			Intent intent = new Intent(this, UrlWebViewActivity.class);
			// The user id is AES-encrypted for the "acc" parameter, and the untrimmed keyword is
			// URI-encoded for "keyword".
			String url = (GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/sjzb/index.php/Home/Index/searchDataReport.html?acc=php"
					+ aes.encryptForPHP(self.getId())
					+ "&keyword="
					+ Uri.encode(searchEdit.getText().toString()));
			intent.putExtra("webview", url);
			intent.putExtra("showtitle", true);
			intent.putExtra("title", "图文推送");
			startActivity(intent);
		} else if (viewId == R.id.bt_add) {
			finish();
		}
	}

	/**
	 * Left empty; this screen ignores messages dispatched by the base activity.
	 */
	@Override
	public void processMessage(Message msg) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		Bean nowbean = sesshisadapter.getItem(position);
		Intent intent = new Intent(this, Gp_hisrecordlist.class);
		intent.putExtra("hisgp", nowbean);
		// The trimmed keyword is passed along with the tapped session so the record list can
		// search within it.
		intent.putExtra("seatext", searchEdit.getText().toString().trim());
		startActivity(intent);
	}

}
