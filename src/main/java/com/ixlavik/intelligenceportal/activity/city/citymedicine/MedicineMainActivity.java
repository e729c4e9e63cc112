/*
 * Entry screen for medicine search: it shows a list of hot medicines, fetched with request 153
 * each time the screen resumes, and a search box backed by stored search history. A keyword of at
 * least two trimmed characters, entered by key or by button, is saved to history under
 * "MedicineName" and opened in MedicineSearchActivity with the "name" extra. Tapping a hot item
 * opens the same screen with that item's name. Leaving by the back arrow or the system back key
 * logs the "csybyp" module through RecordManager.
 */
package com.ixlavik.intelligenceportal.activity.city.citymedicine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.MedicineAdapter;
import com.ixlavik.intelligenceportal.model.city.citymedic.MediEntity;
import com.ixlavik.intelligenceportal.model.city.citymedic.MediList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicineMainActivity extends BaseActivity implements
	OnClickListener, OnItemClickListener {

    private RelativeLayout btnLeft;
    private TextView title;
    private Button searchBtn;
    private AutoCompleteTextView editText;
    private ImageView mImgDel;
    private ListView list_medicine;
    /**
     * Holds the hot list from the last reply to request 153. onItemClick indexes it, so it must
     * stay the list the adapter was built from.
     */
    private List<MediEntity> list;
    private MedicineAdapter medicineAdapter;
    private RequestSender http;
    private String medicineName = "";// 编辑框里输入的查询关键字--药名

    private void iniView() {

	btnLeft = (RelativeLayout) findViewById(R.id.btn_left);

	title = (TextView) findViewById(R.id.text_title);
	title.setText(getResources().getString(R.string.medicine_title));

	editText = (AutoCompleteTextView) findViewById(R.id.medicine_search_edit);
	// With threshold 1, history suggestions appear after one typed character, once the click
	// handler below has set the adapter.
	editText.setThreshold(1);
	mImgDel = (ImageView) findViewById(R.id.seach_del);
	list_medicine = (ListView) findViewById(R.id.list_medicine);
	mImgDel.setOnClickListener(this);

	// Moves the caret to the end of any text already in the box.
	Editable etext = editText.getText();
	Selection.setSelection(etext, etext.length());

	searchBtn = (Button) findViewById(R.id.medicine_search_btn);
	list = new ArrayList<MediEntity>();
	http = new RequestSender(this, mHandler, this);

	editText.setOnKeyListener(new OnKeyListener() {
	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on key-down, so one Enter or Search press is handled once, and returning false
		// leaves the event to default handling. Validation matches the search button: " a " trims
		// to "a", length 1, and only shows the two-character toast.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		    if ((keyCode == KeyEvent.KEYCODE_ENTER)
			    || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			if ("".equals(editText.getText().toString().trim())) {
			    Toast.makeText(MedicineMainActivity.this,
				    "请输入要查询的药品名！", Toast.LENGTH_LONG).show();
			} else if (editText.getText().toString().trim().length() < 2) {
			    Toast.makeText(MedicineMainActivity.this,
				    "请输入两个以上字符！", Toast.LENGTH_LONG).show();
			} else {// 关键字大于两个字跳
			    medicineName = editText.getText().toString().trim();
			    SearchHistory.getInstance(MedicineMainActivity.this);
			    // The keyword is stored under "MedicineName", the key the history adapter in the
			    // click handler below reads.
			    SearchHistory.saveSearchRecord("MedicineName",
				    medicineName);

			    Intent intent = new Intent(MedicineMainActivity.this,
				    MedicineSearchActivity.class);
			    intent.putExtra("name", medicineName);
			    startActivity(intent);
			}
		    }
		}
		return false;
	    }
	});

	editText.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Tracker.onClick(v);
		// A new history adapter is created on each tap of the search box.
		editText.setAdapter(SearchHistory.getInstance(MedicineMainActivity.this)
			.createAdapter("MedicineName",
				"MedicineNameSize"));

	    }
	});

    }

    private void setClik() {
	btnLeft.setOnClickListener(this);
	searchBtn.setOnClickListener(this);
	list_medicine.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	iniView();
	setClik();
	updateStatusBar(findViewById(R.id.layout),getResources()
		.getColor(R.color.titlebar_bgcolor),true);
    }

    @Override
    public void onClick(View v) {
	Tracker.onClick(v);
	// A fast click drops the whole event, including back and clear.
	if (ClickFilter.isFastClick()) {//快速点击时return
	    return;
	}
	switch (v.getId()) {
	case R.id.btn_left:
	    //添加流量记录
	    RecordManager.getInstance(this).addModuleInOrOut(false, "csybyp",
		    "","");
	    finish();
	    break;
	case R.id.medicine_search_btn:
	    // 判断文本框是否有内容
	    if ("".equals(editText.getText().toString().trim())) {
		Toast.makeText(this, "请输入要查询的药品名！", Toast.LENGTH_LONG).show();
	    } else if (editText.getText().toString().trim().length() < 2) {
		Toast.makeText(this, "请输入两个以上字符！", Toast.LENGTH_LONG).show();
	    } else {// 关键字大于两个字跳
		medicineName = editText.getText().toString().trim();
		SearchHistory.getInstance(this);
		SearchHistory.saveSearchRecord(
			"MedicineName", medicineName);
		
		Intent intent = new Intent(this,
		    MedicineSearchActivity.class);
		intent.putExtra("name", medicineName);
		startActivity(intent);
	    }
	    break;
	case R.id.seach_del: {
	    editText.setText("");
	    break;
	}
	default:
	    break;
	}
    }

    /**
     * Time of the last call that isMostPost accepted, shared by all instances because it is
     * static.
     */
    private static long postTime = 0L;

    /**
     * Returns true when called within 500 ms of the last accepted call, without moving postTime,
     * so a burst is measured from its first call. From postTime 1000, a call at 1300 returns true,
     * and one at 1600 returns false and sets postTime to 1600. A negative gap, as after a clock
     * change, counts as a new call.
     */
    public static boolean isMostPost() {

	boolean flag = false;
	long currentTime = System.currentTimeMillis();
	if (((currentTime - postTime) >= 0) && ((currentTime - postTime) <= 500)) {
	    return true;
	} else {
	    postTime = currentTime;
	}
	return flag;
    }

    @Override
    public void onResume() {
	super.onResume();
	// Fetching here refreshes the hot list each time the screen comes back, for example from
	// MedicineSearchActivity.
	hotWordHttp();
    }

    private void hotWordHttp() {
	if (mPopupDialog != null && !mPopupDialog.isShowing()) {
	    mPopupDialog.show();
	}
	Map<String, String> map = new HashMap<String, String>();
	// Fixed parameters for action 153, whose reply onPostHandle matches by the same code.
	map.put("sn", "1");
	map.put("count", "15");
	http.sendRequest(153, map, true);
    }

    @Override
    public void onPostHandle(int action, Object object, boolean isSuccess,
	    int errorCode) {
	super.onPostHandle(action, object, isSuccess, errorCode);
	// The dialog shown in hotWordHttp is dismissed whatever the outcome, and a failed reply leaves
	// the previous list in place.
	if (mPopupDialog != null && mPopupDialog.isShowing()) {
	    mPopupDialog.dismiss();
	}
	if (isSuccess) {
	    switch (action) {
	    case 153:
		MediList hotinfo = (MediList) object;
		// A reply with a null list also keeps the previous list and adapter.
		if (hotinfo.getMedis() != null) {
		    list = hotinfo.getMedis();
		    medicineAdapter = new MedicineAdapter(this, list);
		    list_medicine.setAdapter(medicineAdapter);
		}
		break;
	    default:
		break;
	    }
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Tracker.onItemClick(parent, view, position, id);
	if (parent.getId() == R.id.list_medicine) {
	    Intent intent = new Intent(this, MedicineSearchActivity.class);
	    // position indexes list, the same list the adapter shows.
	    intent.putExtra("name", list.get(position).getMEDI_NAME());
	    startActivity(intent);
	}
    }

    @Override
    public void onBackPressed(){
	//添加流量记录
	RecordManager.getInstance(this).addModuleInOrOut(false, "csybyp",
		"","");
	super.onBackPressed();
    }
}
