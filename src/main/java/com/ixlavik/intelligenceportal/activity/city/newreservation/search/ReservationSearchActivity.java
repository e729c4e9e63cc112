/*
 * Reservation search entry screen: it focuses the input with the keyboard up and lists saved
 * search history each time it resumes. The search label, the search or enter key, and a history
 * tap all go through search. That method checks the text, saves the trimmed query to history and
 * opens ReservationSearchdetailActivity with the query under Key_Input. The clear icon shows only
 * while the field has text, and the my icon opens ReservationManageMemberActivity.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationManageMemberActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationSearchHistoryAdapter;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;

import java.util.List;

public class ReservationSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Extra key that carries the trimmed query to ReservationSearchdetailActivity.
	 */
	public static final String Key_Input = "Key_Input";
	public static final String IntentMy = "IntentMy";
    /**
     * IntentMyOper is the extra key and IntentMy its value when the my icon opens
     * ReservationManageMemberActivity.
     */
    public static final String IntentMyOper = "IntentMyOper";
	
	private RelativeLayout btn_left;
	private EditText editInput;
	private ImageView imgClear;
	private ImageView imgMy;
	private TextView textSearch;
	
	private ListView listView;
	/**
	 * Filled in onResume; onItemClick indexes it by row position, so it has to match what the
	 * history adapter shows.
	 */
	private List<String> listData;
	private ReservationSearchHistoryAdapter historyAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_search);
		initRes();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	private void initRes(){
		btn_left = (RelativeLayout)this.findViewById(R.id.btn_left);
		imgMy = (ImageView)this.findViewById(R.id.imgMy);
		editInput = (EditText)this.findViewById(R.id.editInput);
		imgClear = (ImageView)this.findViewById(R.id.imgClear);
		textSearch = (TextView)this.findViewById(R.id.textSearch);
		listView = (ListView)this.findViewById(R.id.listView);
		
		btn_left.setOnClickListener(this);
		imgMy.setOnClickListener(this);
		imgClear.setOnClickListener(this);
		textSearch.setOnClickListener(this);
		
		// Focus and keyboard are requested at once so the user can type without tapping the field
		// first.
		getFocus(editInput);
		listView.setOnItemClickListener(this);
		
		editInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing "a" shows the clear icon, and deleting back to empty hides it again.
				if(editInput.getText().toString() != null && !"".equals(editInput.getText().toString())){
					imgClear.setVisibility(View.VISIBLE);
				}else{
					imgClear.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		editInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_UP, so one key press runs search once rather than on both
				// down and up; returning true consumes the key.
				if((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP){
					search();
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The history store is obtained with this context before the static load call, and search
		// does the same before it saves.
		SearchHistory.getInstance(this);
		// Reloaded on every resume so a query saved just before opening the detail screen is
		// listed when the user comes back.
		listData = SearchHistory.loadRecords("ReservationSearch","ReservationSearchNum");
		// With no records the list is only hidden; a new adapter is built only when records exist.
		if(listData.size() == 0){
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
			 historyAdapter = new ReservationSearchHistoryAdapter(ReservationSearchActivity.this, listData);
	         listView.setAdapter(historyAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.textSearch:
			search();
			break;
		case R.id.imgClear:
			// Emptying the field fires the TextWatcher, which then hides the clear icon.
			editInput.setText(null);
			break;
		case R.id.imgMy:
			Intent intent = new Intent(ReservationSearchActivity.this, ReservationManageMemberActivity.class);
			intent.putExtra(IntentMyOper, IntentMy);
			ReservationSearchActivity.this.startActivity(intent);
			break;
		case R.id.btn_left:
			finish();
			KeyboardUtil.hideKeyboard(ReservationSearchActivity.this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		if(parent.getId() == R.id.listView){
			// The tapped entry is put in the field with the cursor at its end before search runs,
			// because search reads the query from the field.
			editInput.setText(listData.get(position));
			editInput.setSelection((listData.get(position)).length());
	        search();
		}
	}
	
	/**
	 * 搜索
	 */
	private void search() {
		// 判断编辑框合规性
		if (checkInput()) {
			// The keyboard is hidden only for accepted input; rejected input keeps it up and shows
			// a toast.
			KeyboardUtil.hideKeyboard(this);
			// 保存搜索记录
			SearchHistory.getInstance(ReservationSearchActivity.this);
			// The trimmed text is saved and passed on, and checkInput measures the trimmed text.
			SearchHistory.saveSearchRecord("ReservationSearch",editInput
					.getText().toString().trim());

			Intent intent = new Intent(ReservationSearchActivity.this, ReservationSearchdetailActivity.class);
			intent.putExtra(Key_Input, editInput.getText().toString().trim());
			this.startActivity(intent);
		}
	}
	
	private boolean checkInput(){
		boolean isValidate = false;
		// 本地输入校验
		if (!InputValidator.validate(editInput)) {
			Toast.makeText(this, "请输入查询内容", Toast.LENGTH_LONG).show();
		} else if (editInput.getText().toString().trim().getBytes().length < 2) {
			Toast.makeText(this, "请至少输入一个中文或者两个英文", Toast.LENGTH_LONG).show();
		}
		else {
			isValidate = true;
		}
		return isValidate;
	}
	
	/**
	 * 	获取输入焦点
	 */
	private void getFocus(EditText view) {
		// Focus in touch mode is enabled so requestFocus succeeds on a touchscreen before the
		// keyboard is shown.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		KeyboardUtil.showKeyboard(this, view);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard is hidden after the superclass handles the back press.
		KeyboardUtil.hideKeyboard(this);
	}
}
