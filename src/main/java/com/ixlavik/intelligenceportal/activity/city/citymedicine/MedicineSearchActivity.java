/*
 * Searches medicines by name and shows the results page by page, opening a detail screen when a
 * row is tapped. onCreate puts the "name" extra in the search box and fires the first query at
 * once. Later queries come from the search button, the Enter/Search key or the retry tip, each
 * passing the same two-character check before searchHttp. Every request goes through RequestSender
 * with id 152 and returns in onPostHandle, which appends copies of the returned entities to list,
 * the object the adapter shows. The isClean flag decides whether a response replaces or extends
 * list, and url carries the paging value for the load-more footer.
 */
package com.ixlavik.intelligenceportal.activity.city.citymedicine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.MedicineSearchAdapter;
import com.ixlavik.intelligenceportal.model.city.citymedic.MedicineEntity;
import com.ixlavik.intelligenceportal.model.city.citymedic.MedicineList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicineSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout btnLeft;
	private TextView title;
	private AutoCompleteTextView searchEdit;
	/**
	 * Backing data for the adapter, which receives this same list object; it is cleared and
	 * appended in place, then the adapter is notified.
	 */
	private List<MedicineEntity> list;
	private MedicineSearchAdapter adapter;
	private ListView listView;
	private RequestSender http;
	/**
	 * Current query, sent as mediName by both the first-page and the load-more request, so
	 * load-more pages through the last accepted search.
	 */
	private String medicineName = "";
	private RelativeLayout help, no_data;
	private TextView text_tip;
	/**
	 * True only after a failed request left the list empty, so tapping the no-data tip retries the
	 * search; a successful empty result sets it back to false.
	 */
	private boolean isClick;
	private Button medicine_search_btn;
	private TextView mTvSearchResult;
	/**
	 * When true, the next 152 response replaces list instead of appending to it. New searches set
	 * it, load-more clears it, and the response handler resets it after clearing.
	 */
	private boolean isClean = false;
	/**
	 * Footer holding the load-more button; it is attached to the list only while the server
	 * reports a next page.
	 */
	private View moreView;
	private TextView bt;
	/**
	 * Paging value taken from the last response's getPrePage and sent back with flag 1 to fetch
	 * the following page.
	 */
	private String url = "";

	private void iniView() {
		btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);
		title = (TextView) this.findViewById(R.id.text_title);
		title.setText("查询结果");
		searchEdit = (AutoCompleteTextView) this.findViewById(R.id.edit_text);
		// A threshold of 1 lets history suggestions drop down after the first typed character.
		searchEdit.setThreshold(1);
		moreView = getLayoutInflater().inflate(
				R.layout.my_moredata, null);
		bt = (TextView) moreView.findViewById(R.id.bt_load);
		bt.setVisibility(View.GONE);
		no_data = (RelativeLayout) this.findViewById(R.id.medicine_no_tip);
		listView = (ListView) this.findViewById(R.id.medical_detail);
		list = new ArrayList<MedicineEntity>();
		help = (RelativeLayout) this.findViewById(R.id.medicine_help);
		text_tip = (TextView) this.findViewById(R.id.text_tip);
		medicine_search_btn = (Button) this
				.findViewById(R.id.medicine_search_btn);
		mTvSearchResult = (TextView) this.findViewById(R.id.search_result_tv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Tracker.onItemClick(parent, view, position, id);
				// The bounds check also covers taps on the load-more footer, whose position equals
				// list.size() and so falls outside the list.
				if (list != null && position >= 0 && position < list.size()) {
					MedicineEntity medicineEntitiy = list.get(position);
					Intent intent = new Intent(MedicineSearchActivity.this,
							MedicineDetailActivity.class);
					// The entity travels as an intent extra, so MedicineEntity must be Parcelable
					// or Serializable.
					intent.putExtra("medicine", medicineEntitiy);
					startActivity(intent);

				}
			}
		});
	}

	/**
	 * Each of these views is routed to onClick below, which dispatches by view id.
	 */
	private void setClick() {
		btnLeft.setOnClickListener(this);
		bt.setOnClickListener(this);
		help.setOnClickListener(this);
		medicine_search_btn.setOnClickListener(this);
		no_data.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_search);
		Intent it = getIntent();
		isClick = false;
		iniView();
		setClick();
		// The name extra is shown with the cursor moved to its end and searched immediately; http
		// must be created before searchHttp runs.
		medicineName = it.getStringExtra("name");
		searchEdit.setText(medicineName);
		Editable etext = searchEdit.getText();
		Selection.setSelection(etext, etext.length());
		http = new RequestSender(this, mHandler, this);
		searchHttp();
		// Acts on key-down only, so one Enter press triggers one search rather than two. Empty
		// input and input shorter than two characters only show a toast: "a" is rejected, "ab" is
		// sent. It always returns false, leaving the key event to the view's default handling.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_SEARCH) {
						isClean = true;
						if ("".equals(searchEdit.getText().toString().trim())) {
							Toast.makeText(MedicineSearchActivity.this,
									"请输入要查询的药品名！", Toast.LENGTH_SHORT).show();
							return false;
						} else if (searchEdit.getText().toString().trim()
								.length() < 2) {
							Toast.makeText(MedicineSearchActivity.this,
									"请输入两个以上字符！", Toast.LENGTH_LONG).show();
							return false;
						} else {
							// 保存搜索历史
							medicineName = searchEdit.getText().toString()
									.trim();
							searchHttp();
						}
					}
				}

				return false;
			}
		});
		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The history adapter is rebuilt on every tap of the box, so suggestions include
				// searches saved since the previous tap.
				searchEdit.setAdapter(SearchHistory.getInstance(
						MedicineSearchActivity.this).createAdapter(
						"MedicineName", "MedicineNameSize"));
			}
		});
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(
				R.color.titlebar_bgcolor), true);
	}

	/**
	 * Time of the last accepted click; being static, it is shared by every instance of this
	 * activity.
	 */
	private static long postTime;

	/**
	 * Debounces clicks: returns true when at most 500 ms have passed since the last accepted
	 * click, without moving postTime. Example: a click accepted at 1000 ms means one at 1300 is
	 * dropped, and one at 1600 is accepted and becomes the new mark. A negative gap, from a clock
	 * set back, counts as accepted.
	 */
	public static boolean isMostPost() {
		long now = System.currentTimeMillis();
		if (now - postTime >= 0 && now - postTime <= 500L) {
			return true;
		} else {
			postTime = now;
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		if (isMostPost()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.medicine_help:
			break;
		// The no-data tip retries only when isClick says the last request failed.
		case R.id.medicine_no_tip:
			if (isClick) {
				searchContent();
			}
			break;
		case R.id.medicine_search_btn:
			searchContent();
			break;
		// Load-more appends, so isClean is cleared to keep the current rows.
		case R.id.bt_load:
			isClean = false;
			addMoreHttp();
			break;
		default:
			break;
		}

	}

	private void searchHttp() {
		// Shows the shared progress dialog if it is not already up; onPostHandle dismisses it on
		// both success and failure.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		// The instance is obtained before the static saveSearchRecord call, which stores the query
		// under the MedicineName key that the history adapter reads.
		SearchHistory.getInstance(MedicineSearchActivity.this);
		SearchHistory.saveSearchRecord("MedicineName", medicineName);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mediName", medicineName);
		// Flag 0 with an empty url asks for the first page; addMoreHttp sends flag 1 with the
		// saved url instead.
		params.put("flag", "0");
		params.put("url", "");
		http.sendEncryptedRequest(152, params);
	}

	private void addMoreHttp() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mediName", medicineName);
		params.put("flag", "1");
		params.put("url", url);
		http.sendEncryptedRequest(152, params);
	}

	@Override
	public void onPostHandle(int id, Object object, boolean request,
			int percent) {
		super.onPostHandle(id, object, request, percent);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (request) {
			switch (id) {
			case 152:
				// Dropping the adapter makes the code below bind a fresh one instead of notifying
				// the old one.
				if (isClean) {
					if (list != null) {
						list.clear();
						isClean = false;
						adapter = null;
					}

				}
				MedicineList medicine = (MedicineList) object;
				// A null entity list returns before any view is updated.
				if (medicine.getMediEntities() == null)
					return;
				if (medicine.getMediEntities().size() > 0) {
					// The count shown is this response's page size, not the size of the
					// accumulated list.
					mTvSearchResult.setText(getResources().getString(
							R.string.city_search_result, medicine
									.getMediEntities().size()));
					listView.setVisibility(View.VISIBLE);
					// Each returned entity is copied field by field into a new MedicineEntity
					// before it is added to list.
					for (int i = 0; i < medicine.getMediEntities().size(); i++) {
						MedicineEntity en = medicine.getMediEntities().get(i);
						MedicineEntity mediEntity = new MedicineEntity();
						mediEntity.setCommonName(en.getCommonName());
						mediEntity.setIsMediShow(en.getIsMediShow());
						mediEntity.setPayType(en.getPayType());
						mediEntity.setMarkType(en.getMarkType());
						mediEntity.setMediName(en.getMediName());
						mediEntity.setPayPropo(en.getPayPropo());
						mediEntity.setRemark(en.getRemark());
						list.add(mediEntity);

					}
					// The footer is removed first so that addFooterView below never adds it twice;
					// it is re-added only when isHasNext is not "0".
					listView.removeFooterView(moreView);

					if ("0".equals(medicine.getIsHasNext())) {
						moreView.setVisibility(View.GONE);
						bt.setVisibility(View.GONE);
					} else {
						listView.addFooterView(moreView);
						url = medicine.getPrePage();
						moreView.setVisibility(View.VISIBLE);
						bt.setVisibility(View.VISIBLE);
					}

					// adapter is null on the first response and after a replacing search, so a new
					// adapter is bound; otherwise the existing one is told about the appended
					// rows.
					if (adapter == null) {
						adapter = new MedicineSearchAdapter(
								MedicineSearchActivity.this, list);

						listView.setAdapter(adapter);

					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					mTvSearchResult.setText(getResources().getString(
							R.string.city_search_result, 0));
				}

				// Visibility follows the accumulated list, so a load-more page with no rows still
				// leaves the earlier rows on screen.
				if (list.size() > 0) {
					no_data.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					// An empty successful result shows the no-click tip with isClick false, so
					// tapping it does nothing.
					isClick = false;
					text_tip.setText(getResources().getString(
							R.string.nodata_noclick));
					no_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				break;

			}
		} else {
			// On failure the existing rows stay visible; only an empty list shows the tap-to-retry
			// tip, with isClick set to true.
			if (list.size() > 0) {
				no_data.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				isClick = true;
				text_tip.setText(getResources().getString(R.string.nodata_click));
				no_data.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			Toast.makeText(this, "查询失败", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Used by the search button and the retry tip. It sets isClean so the response replaces the
	 * list, then applies the empty and two-character checks before searching.
	 */
	private void searchContent() {
		isClean = true;
		if ("".equals(searchEdit.getText().toString().trim())) {
			Toast.makeText(this, "请输入要查询的药品名！", Toast.LENGTH_LONG).show();
		} else if (searchEdit.getText().toString().trim().length() < 2) {
			Toast.makeText(this, "请输入两个以上字符！", Toast.LENGTH_LONG).show();
		} else {
			medicineName = searchEdit.getText().toString().trim();
			searchHttp();

		}
	}
}
