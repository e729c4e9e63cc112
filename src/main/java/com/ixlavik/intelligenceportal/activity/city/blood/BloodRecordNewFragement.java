/*
 * Shows the signed-in user's blood donation record inside BloodRecordMainActivity. When the view
 * is created, it binds its views, renders the tappable bottom tip and sends encrypted request 2945
 * with the user's ID number and nickname. onPostHandle then either fills the header and list
 * through showData or shows the empty panel. After a failed request, tapping the empty panel sends
 * the query again. The tip text marks its phone number with "##", and tapping that number asks for
 * CALL_PHONE before dialing bloodTipsPhone.
 */
package com.ixlavik.intelligenceportal.activity.city.blood;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.blood.BloodRecordAdapter;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.blood.BloodListItem;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 献血记录碎片
 */
public class BloodRecordNewFragement extends BaseFragment implements OnClickListener {
    private RequestSender httpManger;
    private LinearLayout linearNothing, linearSomething;
    private ListView listRecord;
    private BloodRecordMainActivity mActivity;
    private TextView textBloodType;
    private TextView textIdNum;
    private TextView textName;
    private TextView textTip;
    private TextView textBottomTips;
    private BloodRecordAdapter recordAdapter;
    private String bloodTips;
    private String bloodTipsPhone;

    public static BloodRecordNewFragement newInstance() {
	BloodRecordNewFragement f = new BloodRecordNewFragement();
	return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// The cast requires the host to be a BloodRecordMainActivity. initRes runs before the query so
	// that the views onPostHandle touches already exist.
	View v = inflater.inflate(R.layout.blood_record_new, null);
	mActivity = (BloodRecordMainActivity) getActivity();
	httpManger = new RequestSender(mActivity.getApplicationContext(),
		mHandler, mActivity);
	initRes(v);
	sendQueryBloodRecNew();
	return v;
    }

    private void initRes(View v) {
	linearNothing = (LinearLayout) v.findViewById(R.id.linearNothing);
	textTip = (TextView) v.findViewById(R.id.textTip);
	linearSomething = (LinearLayout) v.findViewById(R.id.linearSomething);
	textName = (TextView) v.findViewById(R.id.textName);
	textIdNum = (TextView) v.findViewById(R.id.textIdNum);
	textBloodType = (TextView) v.findViewById(R.id.textBloodType);
	listRecord = (ListView) v.findViewById(R.id.listRecord);
	textBottomTips = (TextView) v.findViewById(R.id.textBottomTips);
	linearNothing.setOnClickListener(this);

	// Both strings must be read before showTips runs, because it splits bloodTips and its click
	// handler dials bloodTipsPhone.
	bloodTips = getResources().getString(R.string.blood_tips);
	bloodTipsPhone = getResources().getString(R.string.blood_tips_phone);
	showTips(textBottomTips);
    }

    /**
     * Shows the host's progress dialog only if it is not already up, then sends request 2945.
     * onPostHandle dismisses the dialog whatever the outcome, and onClick calls this again when
     * the empty panel is tapped.
     */
    private void sendQueryBloodRecNew() {
	if ((mActivity.mPopupDialog != null)
		&& (!mActivity.mPopupDialog.isShowing())) {
	    mActivity.mPopupDialog.show();
	}
	Map<String, String> map = new HashMap<String, String>();
	map.put("idnumber", IpApplication.getInstance()
		.getIdNumber());
	map.put("name", IpApplication.MY_NICKNAME);
	httpManger.sendEncryptedRequest(2945,
		map);
    }

    @Override
    public void onPostHandle(int action, Object object, boolean isSuccess,
	    int errorCode, String errorMsg) {
	super.onPostHandle(action, object, isSuccess, errorCode, errorMsg);
	if ((mActivity.mPopupDialog != null)
		&& mActivity.mPopupDialog.isShowing()) {
	    mActivity.mPopupDialog.dismiss();
	}
	// A successful 2945 goes to showData, which still checks the reply's own status field; other
	// successful actions are ignored.
	if (isSuccess) {
	    switch (action) {
	    // 查询献血记录
	    case 2945:
		showData(object);
		break;
	    }
	    return;
	}
	// A failed 2945 shows tip2 and enables the empty panel so that a tap retries. A status other
	// than "1" in showData instead disables the panel. Failures of other actions only toast a
	// non-empty error message.
	switch (action) {
	case 2945:
	    linearNothing.setVisibility(View.VISIBLE);
	    linearSomething.setVisibility(View.GONE);
	    textTip.setText(getResources().getString(R.string.blood_record_tip2));
	    linearNothing.setEnabled(true);
	    break;
	default:
	    if ((errorMsg != null) && (!"".equals(errorMsg))) {
		Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
	    }
	    break;
	}
    }

    // 展示数据
    private void showData(Object object) {
	JSONObject jsonObject = (JSONObject) object;
	// Only status "1" means records exist. Any other value, including a missing field (optString
	// gives ""), shows tip1 and disables the panel.
	String status = jsonObject.optString("status");
	if ("1".equals(status)) {
	    linearNothing.setVisibility(View.GONE);
	    linearSomething.setVisibility(View.VISIBLE);
	    String name = jsonObject.optString("name");
	    String idNum = jsonObject.optString("identityId");
	    String bloodType = jsonObject
		    .optString("bloodgroup");
	    textName.setText(name);
	    textIdNum.setText(idNum);
	    textBloodType.setText(bloodType);

	    JSONArray collections = jsonObject.optJSONArray("collections");

	    List<BloodListItem> list = new ArrayList<BloodListItem>();
	    JSONObject collection;
	    // Each element of "collections" becomes one BloodListItem, and missing keys become empty
	    // strings through optString.
	    int len = collections.length();
	    for (int i = 0; i < len; i++) {
		collection = collections.optJSONObject(i);

		BloodListItem item = new BloodListItem();
		item.setColBlood(collection.optString("colBlood"));
		item.setColTime(collection.optString("colTime"));
		item.setColType(collection.optString("colType"));
		item.setNum(collection.optString("num"));
		list.add(item);
	    }
	    // The footer carries a second copy of the tip. It is added before setAdapter, the order
	    // that older ListView versions require.
	    listRecord.addFooterView(bottomView());
	    recordAdapter = new BloodRecordAdapter(mActivity, list);
	    listRecord.setAdapter(recordAdapter);
	} else {
	    linearNothing.setVisibility(View.VISIBLE);
	    linearSomething.setVisibility(View.GONE);
	    textTip.setText(getResources().getString(R.string.blood_record_tip1));
	    linearNothing.setEnabled(false);
	}
    }

    @Override
    public void onClick(View v) {
	Tracker.onClick(v);
	switch (v.getId()) {
	case R.id.linearNothing:
	    sendQueryBloodRecNew();
	    break;
	default:
	    break;
	}
    }

    /**
     * Lets a plain OnClickListener serve as the click handler of a text span.
     */
    public class IntentSpan extends ClickableSpan {
	private final OnClickListener listener;

	public IntentSpan(OnClickListener listener) {
	    this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
	    listener.onClick(widget);
	}
    }

    /**
     * 展示温馨提示
     * 
     * @param textview
     *            提示语对应textview
     */
    private void showTips(TextView textview) {

	// bloodTips must hold the number between two "##" markers: part 1 is the marked range, and
	// with fewer than two parts phoneNums[1] throws. For a text like "call ##12345## now", the
	// parts are "call ", "12345" and " now". The shown text is "call 12345 now", and both spans
	// cover characters 5 to 10.
	String[] phoneNums = bloodTips.split("##");

	SpannableString ss = new SpannableString(bloodTips.replace("##", ""));

	ss.setSpan(
		new ForegroundColorSpan(getResources().getColor(
			R.color.register_fast)), phoneNums[0].length(),
		(phoneNums[0].length()) + (phoneNums[1].length()),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	// The click span covers the same range as the color span. The rationale step continues the
	// request at once without showing any explanation.
	ss.setSpan(new IntentSpan(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Tracker.onClick(v);
		AndPermission.with(mActivity).permission(
			Manifest.permission.CALL_PHONE).rationale(new Rationale() {
		    @Override
		    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
			executor.execute();
		    }
		}).onGranted(new Action() {
		    @Override
		    public void onAction(List<String> permissions) {

			// Start-up failures, such as no activity handling ACTION_CALL, clear the flag again and
			// tell the user.
			try {

			    RegisterPrefs.flagB = true;

			    Intent intent = new Intent(Intent.ACTION_CALL, Uri
				    .parse("tel:" + bloodTipsPhone));

			    mActivity.startActivity(intent);

			} catch (Exception e) {
			    e.printStackTrace();
			    RegisterPrefs.flagB = false;
			    Toast.makeText(mActivity, "无法拨打电话", Toast.LENGTH_SHORT).show();
			}
		    }
		}).onDenied(new Action() {
		    @Override
		    public void onAction(List<String> permissions) {
			AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions);
			// On denial, PermissionHelper shows which permissions were refused.
			PermissionHelper.showDeniedPermissions(getActivity(), permissions);
		    }
		}).start();
	    }
	}), phoneNums[0].length(),
		(phoneNums[0].length()) + (phoneNums[1].length()),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	// Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, so the
	// number would not respond.
	textview.setMovementMethod(LinkMovementMethod.getInstance());

	textview.setText(ss);
    }

    /**
     * 献血列表底部温馨提示内容
     */
    private View bottomView() {
	// Builds the list footer from blood_bottom_tip and gives its text view the same marked,
	// tappable tip.
	View v = LayoutInflater.from(mActivity).inflate(
		R.layout.blood_bottom_tip, null);

	showTips((TextView) v.findViewById(R.id.textBottomTips));
	return v;
    }

}
