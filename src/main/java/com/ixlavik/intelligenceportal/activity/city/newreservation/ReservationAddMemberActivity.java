/*
 * Collects a new patient's name, ID number, phone and ID type, checks them, and sends them to the
 * server as encrypted request 2803 through RequestSender. Input flows from the edit fields through
 * checkInput into sendCallReservationForAdd. The reply comes back in onPostHandle, which either
 * closes the screen or, when returnFlag is "1", offers to open ReservationLinkMemberActivity.
 * idType is shared state: selectIdType sets it, and it decides whether the birthday row shows,
 * whether checkInput demands a birthday and whether one is sent. When the caller's mode is
 * Manage_Mem_Oper_ReservationMy, a finished add or link returns RESULT_OK before the screen
 * closes.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationChooseIdtypeAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.datecontroller.DateDialog;
import com.ixlavik.intelligenceportal_demo.idckeyboard.IdcKeyboardHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增就诊者
 * 
 */
public class ReservationAddMemberActivity extends BaseActivity implements OnClickListener {

    /**
     * Extra keys under which okOnClickListener hands the entered name, ID number and phone to
     * ReservationLinkMemberActivity.
     */
    public static final String Intent_NAME = "Intent_NAME"; // 姓名
    public static final String Intent_IDNUMBER = "Intent_IDNUMBER";
    public static final String Intent_PHONE = "Intent_PHONE";

    private RelativeLayout btn_left;// 返回
    private TextView text_title;
    private TextView textSave;
    private EditText editName;
    private ImageView imgNameClear;
    private EditText editSfz;
    private ImageView imgSfzClear;
    private EditText editPhone;
    private ImageView imgPhoneClear;
    private Button btnSave;

    private ImageView imgSfzCheck;
    private ImageView imgPhoneCheck;

    /**
     * Set when the ID or phone field gains focus and cleared on blur, so the blur branch of each
     * focus listener runs only after a real focus gain.
     */
    private boolean getSfzFocus;
    private boolean getPhoneFocus;
    private TextView textIdType;
    private TextView textBirtyday;
    private RelativeLayout layoutIdType;
    private LinearLayout layoutBirthday;
    /**
     * Current ID-type code; "0" means no birthday is asked for or sent. initRes starts it at "0",
     * and the picker in showSelectIdTypeDialog replaces it.
     */
    private String idType;

    /**
     * Holds the two-button link prompt so that its button listeners can dismiss it.
     */
    private PopupWindow tipWindow;

    /**
     * Holds the latest showTip popup; each showTip call replaces it, and the OK button dismisses
     * whatever pop refers to at that moment.
     */
    private PopupWindow pop;

    private IdcKeyboardHelper idcKeyboardUtil;

    /**
     * Caller's mode string from the Manage_Mem_Oper extra, possibly null; compared with
     * Manage_Mem_Oper_ReservationMy before RESULT_OK is set, and forwarded to the link screen.
     */
    private String manage_Mem_Oper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_add_member_new);

        getSfzFocus = false;
        getPhoneFocus = false;
        manage_Mem_Oper = getIntent().getStringExtra("Manage_Mem_Oper");
        initRes();
        this.updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);
    }

    private void initRes() {
        // 绑定事件对象
        btn_left = (RelativeLayout) this.findViewById(R.id.btn_left);
        text_title = (TextView) this.findViewById(R.id.text_title);
        textSave = (TextView) this.findViewById(R.id.textSave);
        editName = (EditText) this.findViewById(R.id.editName);
        imgNameClear = (ImageView) this.findViewById(R.id.imgNameClear);
        editSfz = (EditText) this.findViewById(R.id.editSfz);
        imgSfzClear = (ImageView) this.findViewById(R.id.imgSfzClear);
        editPhone = (EditText) this.findViewById(R.id.editPhone);
        imgPhoneClear = (ImageView) this.findViewById(R.id.imgPhoneClear);
        btnSave = (Button) this.findViewById(R.id.btnSave);
        imgSfzCheck = (ImageView) this.findViewById(R.id.imgSfzCheck);
        imgPhoneCheck = (ImageView) this.findViewById(R.id.imgPhoneCheck);
        textIdType = (TextView) this.findViewById(R.id.textIdType);
        textBirtyday = (TextView) this.findViewById(R.id.textBirtyday);
        layoutIdType = (RelativeLayout) this.findViewById(R.id.layoutIdType);
        layoutBirthday = (LinearLayout) this.findViewById(R.id.layoutBirthday);

        // 设置点击监听事件
        btn_left.setOnClickListener(this);
        textSave.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        imgNameClear.setOnClickListener(this);
        imgSfzClear.setOnClickListener(this);
        imgPhoneClear.setOnClickListener(this);
        layoutIdType.setOnClickListener(this);
        textBirtyday.setOnClickListener(this);

        // Starts with code "0", which sets idType and the type label and hides the birthday row
        // before any choice is made.
        selectIdType("0");
        layoutBirthday.setVisibility(View.GONE);

        text_title.setText("新增就诊者信息");
        // 设置输入框的内容监听、焦点监听
        editOperation();
    }

    /**
     * 设置输入框的内容监听、焦点监听
     */
    private void editOperation() {
        // 有内容则显示清除按钮
        editName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the field holds text, so deleting the last
                // character hides it again.
                if (editName.getText().toString() != null && !"".equals(editName.getText().toString())) {
                    imgNameClear.setVisibility(View.VISIBLE);
                } else {
                    imgNameClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 有内容则显示清除按钮
        editSfz.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the ID field, though its focus listener below hides the icon on
                // blur even when text remains.
                if (editSfz.getText().toString() != null && !"".equals(editSfz.getText().toString())) {
                    imgSfzClear.setVisibility(View.VISIBLE);
                } else {
                    imgSfzClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 有内容则显示清除按钮
        editPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editPhone.getText().toString() != null && !"".equals(editPhone.getText().toString())) {
                    imgPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 身份证焦点不获取，清除按钮隐藏
        editSfz.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                // On focus the check icon is hidden, and the clear icon is set from the current
                // content, because the text watcher only runs on edits.
                if (hasFocus) {
                    getSfzFocus = true;
                    imgSfzCheck.setVisibility(View.GONE);
                    if (editSfz.getText().toString() != null && !"".equals(editSfz.getText().toString())) {
                        imgSfzClear.setVisibility(View.VISIBLE);
                    } else {
                        imgSfzClear.setVisibility(View.GONE);
                    }
                }
                // Blur only hides the clear icon; the ID number is not validated here, and
                // checkInput only requires it to be non-empty.
                if (!hasFocus && getSfzFocus) {
                    getSfzFocus = false;
                    imgSfzClear.setVisibility(View.GONE);
                }
            }
        });
        // 手机号失去焦点时校验号码
        editPhone.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    getPhoneFocus = true;
                    imgPhoneCheck.setVisibility(View.GONE);
                    if (editPhone.getText().toString() != null && !"".equals(editPhone.getText().toString())) {
                        imgPhoneClear.setVisibility(View.VISIBLE);
                    } else {
                        imgPhoneClear.setVisibility(View.GONE);
                    }
                }
                if (!hasFocus && getPhoneFocus) {
                    getPhoneFocus = false;
                    imgPhoneClear.setVisibility(View.GONE);
                    // Phone is validated on blur. imgPhoneCheck shows res_add_false or
                    // res_add_true and keeps that state until the next focus gain hides it.
                    if (!InputValidator.isValidPhone(editPhone.getText().toString())) {
                        imgPhoneCheck.setVisibility(View.VISIBLE);
                        imgPhoneCheck.setBackgroundResource(R.drawable.res_add_false);
                    } else {
                        imgPhoneCheck.setVisibility(View.VISIBLE);
                        imgPhoneCheck.setBackgroundResource(R.drawable.res_add_true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.textSave:
        case R.id.btnSave:
            // On failure, checkInput shows its own tip and nothing is sent. Account and password
            // go as empty strings, nick repeats the name, and isRegistered is "0". The ID number
            // goes through InputValidator.formatIdNumber first.
            if (checkInput()) {
                sendCallReservationForAdd("", "", editName.getText().toString(), InputValidator
                        .formatIdNumber(editSfz.getText().toString()), editPhone.getText().toString(), editName
                        .getText().toString(), "0", idType, textBirtyday.getText().toString());
                // The keyboard is hidden only after a submit that passed checkInput; a failed
                // check leaves it up.
                KeyboardUtil.hideKeyboard(this);
            }
            break;
        case R.id.imgNameClear:
            // Setting null empties the field, which fires the text watcher and so hides this clear
            // icon.
            editName.setText(null);
            break;
        case R.id.imgSfzClear:
            editSfz.setText(null);
            break;
        case R.id.imgPhoneClear:
            editPhone.setText(null);
            break;
        case R.id.layoutIdType:
            showSelectIdTypeDialog();
            break;
        case R.id.textBirtyday:
            // Passes the current birthday text so the picker opens on it; an empty label makes the
            // picker open on today.
            showDateDialog(textBirtyday.getText().toString());
            break;
        default:
            break;
        }
    }

    /**
     * Shared by the default date and the confirm handler in showDateDialog, so any text written to
     * the birthday label is in yyyy-MM-dd form.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shows a centered date picker dialog in which left_btn confirms and right_btn cancels; only a
     * confirm writes the birthday label.
     */
    public void showDateDialog(final String date) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final Button btnSure = (Button) view.findViewById(R.id.left_btn);
        final Button btnCancel = (Button) view.findViewById(R.id.right_btn);
        final DateDialog datepicker = (DateDialog) view.findViewById(R.id.dateDialog);
        // A non-empty date such as "1990-05-01" seeds the picker; otherwise today's date,
        // formatted with format, is used.
        if (date != null && !date.equals("")) {
            datepicker.setDate(date);
        } else {
            datepicker.setDate(format.format(Calendar.getInstance().getTime()));
        }

        final Dialog dateDialog = new Dialog(this, R.style.Transparent);
        dateDialog.setContentView(view);
        // Not cancelable, so the back key and outside taps do nothing; only the two buttons close
        // it.
        dateDialog.setCancelable(false);
        Window dateWindow = dateDialog.getWindow();
        LayoutParams locParams = dateWindow.getAttributes();

        // Zero offsets together with CENTER gravity place the dialog in the middle of the screen.
        locParams.x = 0;
        locParams.y = 0;
        dateWindow.setGravity(Gravity.CENTER);
        dateWindow.setAttributes(locParams);

        btnSure.setOnClickListener(new OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The dialog is dismissed before parsing, so a ParseException still closes it and
                // leaves the birthday label unchanged.
                dateDialog.dismiss();
                try {
                    // Parsing and then reformatting with the same pattern normalizes the picker's
                    // string before it is shown and later sent as birthday.
                    Date date = format.parse(datepicker.getDate());
                    String currentDate = format.format(date);
                    textBirtyday.setText(currentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }

    /**
     * Opens a bottom-anchored, full-window list dialog for choosing an ID type; the adapter is
     * built with the current idType.
     */
    private void showSelectIdTypeDialog() {
        final ReservationChooseIdtypeAdapter adapter = new ReservationChooseIdtypeAdapter(this, idType);
        // show() runs before setContentView, so the custom layout replaces the content of the
        // already visible dialog, and the findViewById calls below search that layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).show();
        dialog.setContentView(R.layout.register_choosetypepopup);
        Window window = dialog.getWindow();
        LayoutParams params = window.getAttributes();
        // FILL_PARENT in both directions, plus zero decor padding, make the layout cover the whole
        // window, so its background view serves as the outside area.
        params.gravity = Gravity.BOTTOM;
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.FILL_PARENT;

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setAttributes(params);

        RelativeLayout bg = (RelativeLayout) dialog.findViewById(R.id.operatepopup_bg);

        // Tapping the background dismisses the dialog without changing idType.
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        ListView moduleList = (ListView) dialog.findViewById(R.id.operatepopup_moduleList);
        TextView title = (TextView) dialog.findViewById(R.id.operatepopup_title);
        title.setText("");
        moduleList.setAdapter(adapter);
        moduleList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adp, View view, int position, long arg3) {
                Tracker.onItemClick(adp, view, position, arg3);
                // The position maps to a code through ReservationUtil.getIdtypeCodeByIndex, so the
                // list order must match that mapping; selectIdType then updates the label and the
                // birthday row.
                adapter.setSelectedIndex(position);
                selectIdType(ReservationUtil.getIdtypeCodeByIndex(position));
                dialog.dismiss();
            }
        });
    }

    /**
     * 选择证件类型
     * 
     * @param type
     */
    private void selectIdType(String type) {
        this.idType = type;
        textIdType.setText(ReservationUtil.getIdtypeNameByCode(type));
        // The birthday row shows for every code except "0". Switching back to "0" hides the row
        // but keeps its text; sendCallReservationForAdd still sends an empty birthday for "0".
        if ("0".equals(type)) {
            layoutBirthday.setVisibility(View.GONE);
        } else {
            layoutBirthday.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断信息是否填写完成
     * 
     * @return
     */
    private boolean checkInput() {
        // Checks run in order and stop at the first failure, which alone gets a tip through
        // showTip. For example, with both name and phone empty, only the name tip appears.
        boolean result = false;
        if (!InputValidator.isNotEmpty(editName)) {
            showTip("请填写姓名");
        } else if (!InputValidator.isNotEmpty(editSfz)) {
            showTip("请填写身份证号");
        } else if (!InputValidator.isNotEmpty(editPhone)) {
            showTip("请填写手机号码");
        } else if (!InputValidator.isValidPhone(editPhone.getText().toString())) {
            showTip("手机号码不正确，请重新填写");
        } else if (!"0".equals(idType) && (textBirtyday.getText() == null || "".equals(textBirtyday.getText().toString()))) {
            showTip("生日不正确，请重新填写");
        } else if ("".equals(idType)) {
            showTip("请选择证件类型");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 发送添加就诊者请求
     * 
     * @param yuyueAccount
     *            预约帐号
     * @param password
     *            密码
     * @param name
     *            姓名
     * @param idnumber
     *            证件号码
     * @param phone
     *            手机号
     * @param nick
     *            昵称同姓名
     * @param isRegistered
     *            是否注册
     * @param idtype
     *            证件类型，为"0"时不传生日
     * @param birthday
     *            生日
     */
    private void sendCallReservationForAdd(String yuyueAccount, String password, String name, String idnumber,
            String phone, String nick, String isRegistered, String idtype, String birthday) {
        // The BaseActivity loading dialog is shown only if it exists and is not already up;
        // onPostHandle dismisses it on every reply.
        if (null != super.mPopupDialog && !super.mPopupDialog.isShowing()) {
            super.mPopupDialog.show();
        }
        RequestSender sender = new RequestSender(ReservationAddMemberActivity.this, mHandler, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("yuyueAccount", yuyueAccount);
        params.put("password", password);
        params.put("name", name);
        params.put("idnumber", idnumber);
        params.put("phone", phone);
        params.put("nick", nick);
        params.put("isRegistered", isRegistered);
        params.put("idType", idtype);
        // For idType "0" the birthday key is still sent, but as an empty string, whatever the
        // label holds.
        if ("0".equals(idtype)) {
            params.put("birthday", "");
        } else {
            params.put("birthday", birthday);
        }
        // onPostHandle matches operation id 2803 to handle this reply.
        sender.sendEncryptedRequest(2803, params);
    }

    /**
     * When the caller passes this mode, the screen reports RESULT_OK after a direct add or a
     * completed link.
     */
    private static final String Manage_Mem_Oper_ReservationMy = "Manage_Mem_Oper_ReservationMy";

    @Override
    public void onPostHandle(int operationId, Object body, boolean isSuccess, int errorCode, String message) {
        super.onPostHandle(operationId, body, isSuccess, errorCode);
        if (isSuccess) {
            switch (operationId) {
            case 2803:
                JSONObject addMemberJson = (JSONObject) body;
                // A returnFlag of "1" keeps the screen open and shows the link prompt. Any other
                // value, including a missing key for which optString gives "", ends the screen.
                String returnFlag = addMemberJson.optString("returnFlag");
                if ("1".equals(returnFlag)) {
                    tipWindow = TipPopuWindow.getInstance().TipTwoPopuWindow(ReservationAddMemberActivity.this,
                            getResources().getString(R.string.rservation_add_link_tip), "去关联", "取消", okOnClickListener,
                            cancelOnClickListener);
                    tipWindow.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER, 0, 0);
                } else {
                    if (null != manage_Mem_Oper && manage_Mem_Oper.equals(Manage_Mem_Oper_ReservationMy)) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
                break;

            default:
                break;
            }
        } else {
            // On failure the server message is shown as a toast unless it is empty, and the screen
            // stays open so the input can be corrected.
            if (!"".equals(message)) {
                Toast.makeText(ReservationAddMemberActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
        // Runs after both success and failure, so the loader is dismissed after every reply
        // handled here.
        if (null != super.mPopupDialog && super.mPopupDialog.isShowing()) {
            super.mPopupDialog.dismiss();
        }
    }

    /**
     * 关联
     */
    OnClickListener okOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            tipWindow.dismiss();
            // The link screen gets the raw ID text, not the formatIdNumber result. Request code 0
            // is what onActivityResult checks.
            Intent intent = new Intent(ReservationAddMemberActivity.this, ReservationLinkMemberActivity.class);
            intent.putExtra(Intent_NAME, editName.getText().toString());
            intent.putExtra(Intent_IDNUMBER, editSfz.getText().toString());
            intent.putExtra(Intent_PHONE, editPhone.getText().toString());
            // The caller's mode is forwarded so the link screen can apply the same RESULT_OK rule.
            intent.putExtra("Manage_Mem_Oper", manage_Mem_Oper);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * 取消关联
     */
    OnClickListener cancelOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Cancel only closes the prompt; the screen stays open with the entered data.
            tipWindow.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK from the link screen started with request code 0 closes this screen. It
        // passes RESULT_OK on in the ReservationMy mode, just as the direct-add path in
        // onPostHandle does.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (null != manage_Mem_Oper && manage_Mem_Oper.equals(Manage_Mem_Oper_ReservationMy)) {
                setResult(RESULT_OK);
            }
            finish();
        }

    }

    /**
     * 提示内容
     */
    private void showTip(String tipStr) {
        // Each call builds a new one-button popup centered over R.id.linear. pop is assigned
        // before the button can be tapped, so the listener dismisses this popup unless a later
        // showTip has replaced pop.
        pop = TipPopuWindow.getInstance().TipOnePopuWindow(ReservationAddMemberActivity.this, tipStr, "确定",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        pop.dismiss();
                    }
                });
        pop.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER, 0, 0);
    }
}
