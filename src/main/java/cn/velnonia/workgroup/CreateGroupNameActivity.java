/*
 * Collects a name for a new group and, optionally, a location, then opens UploadGroupHeadActivity
 * with both as extras. Input is cleaned while the user types: onTextChanged removes every
 * character that is not an ASCII letter, a digit or in the Chinese range, and afterTextChanged
 * turns the text red past ten characters, removes emoji and updates the character count. Tapping
 * the position row starts LocationDemo with request 1. Its result fills loc and the row label.
 * Moving to the next step needs loc only while the position switch is on.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.IsEmoji;

import com.bytedance.applog.tracker.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CreateGroupNameActivity extends RtxBaseActivity implements TextWatcher, View.OnClickListener {

    private ImageView backIcon;
    private TextView titleName, countName, rightTv, tv_position;
    private EditText setName;
    private Switch sw_position;
    private SwipeHelper mSwipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_creat_group_name);
        // SwipeHelper is driven through two lifecycle calls: onActivityCreate here and
        // onPostCreate in onPostCreate. This one must therefore run first.
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        // findview must run before addListener, which attaches listeners to the views it looks up;
        // until then those fields are null.
        findview();
        addListener();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    private void findview() {
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("创建群");
        setName = (EditText) findViewById(R.id.gp_name_set);
        countName = (TextView) findViewById(R.id.gp_count_name);
        rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setText("下一步");
        tv_position = findViewById(R.id.tv_position);
        sw_position = findViewById(R.id.sw_position);
    }

    private void addListener() {
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        setName.addTextChangedListener(this);
        tv_position.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.backIcon:
                finish();
                break;
            case R.id.rightTv:
                // Length is checked on the trimmed text, so "  ab  " passes as two characters,
                // while one character or eleven characters shows the range message.
                String name = setName.getText().toString().trim();
                if (name.length() >= 2 && name.length() <= 10) {
                    Intent intent = new Intent(CreateGroupNameActivity.this, UploadGroupHeadActivity.class);
                    intent.putExtra("groupName", name);
                    // loc may still be null here. It is attached either way, and only the switch
                    // decides whether a missing location blocks the next step.
                    intent.putExtra("loc", loc);
                    if (sw_position.isChecked()){
                        if (loc == null){
                            makeTextShort("需要定位");
                        }else {
                            startActivity(intent);
                        }
                    }else {
                        startActivity(intent);
                    }
                } else {
                    makeTextShort("群名称须在2-10个字之间");
                }
                break;
            case R.id.tv_position:
                // Request code 1 is the value onActivityResult matches to read the chosen
                // location.
                startActivityForResult(new Intent(this, LocationDemo.class),1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-zero result code is read. A cancelled picker returns 0 and leaves loc and the
        // label unchanged.
        if (resultCode!=0){
            if (requestCode==1){
                loc = data.getDoubleArrayExtra("location");
                String locmsg = data.getStringExtra("loc_msg");
                // loc_msg is split on commas and only the first part is shown, e.g. "A,B,C" puts
                // "A" on the position row.
                String[] msg = locmsg.split(",");
                tv_position.setText(msg[0]);
            }
        }
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // Message code 3021 closes this screen; any other code is ignored.
            case 3021:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is read from the field rather than from s, then filtered. setText below fires
        // this listener again, but the second pass sees text that is already filtered and changes
        // nothing, which ends the recursion.
        String editable = setName.getText().toString();
        String str = stringFilter(editable.toString());
        if (!editable.equals(str)) {
            setName.setText(str);
            // The cursor is moved to the end because setText would otherwise reset it.
            setName.setSelection(str.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // More than ten characters turns both the field and the counter opaque red. Dropping back
        // to ten or fewer restores black.
        if (s.length() > 10) {
            makeTextShort("群名称不能超过10个字哦");
            setName.setTextColor(0xffff0000);
            countName.setTextColor(0xffff0000);
        } else {
            setName.setTextColor(0xff000000);
            countName.setTextColor(0xff000000);
        }
        if (IsEmoji.isEmojiCharacter(s)) {
            // 是表情符号
            String emoji = IsEmoji.removeEmoji(s);
            setName.setText(emoji);
            setName.setSelection(emoji.length());
        }
        // The count is read after emoji removal so it reflects the final text of the field.
        int size = setName.getText().toString().length();
        countName.setText(size + "");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public String stringFilter(String str)
            throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]"; // 只允许字母、数字和汉字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Every character outside the allowed set is removed, then outer whitespace is trimmed,
        // e.g. "a b!中" becomes "ab中".
        return m.replaceAll("").trim();
    }
    /**
     * The double array returned by the location picker; null until a location has been chosen.
     */
    private double[] loc;

}
