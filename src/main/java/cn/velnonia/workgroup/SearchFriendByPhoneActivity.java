/*
 * Looks up one person by name and phone number, prefilled from the optional intent extras "name",
 * "num" and "title". A search sends a CMD_QueryPersonByNameAndPhone_TaskWrapper through
 * MarsServiceProxy. On success it opens either AddStrangerToJoinGroupActivity, when the
 * "isFromAddStranger" extra is true, or RtxPersonCardsActivity. In the add-stranger path the found
 * user is kept in info, so that onActivityResult can hand it back to the caller as "strangerInfo"
 * with result code 1.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_user.CMD_QueryPersonByNameAndPhone_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.KeyBoardUtil;

import com.bytedance.applog.tracker.Tracker;

/**
 * 根据手机号添加人员界面
 */
public class SearchFriendByPhoneActivity  extends RtxBaseActivity implements View.OnClickListener {
    private EditText etName;
    private EditText etNum;
    private Button btSearch;
    private ImageView ivBack;
    private TextView tvTitle;
    private MyProgressDialog progressDialog;
    private SwipeHelper mSwipeHelper;
    /**
     * Set only in the add-stranger branch of onOK, and read later by onActivityResult to return
     * the chosen user.
     */
    private UserInfo info;

    @Override
    public void processMessage(Message msg) {
        switch (msg.what){
            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_search_friend_by_phone);
        // SwipeHelper must exist before onPostCreate, which calls mSwipeHelper.onPostCreate; its
        // onActivityCreate runs here after setContentView.
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);        initViews();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }
    private void initViews() {

        progressDialog = new  MyProgressDialog(this);
        etName = (EditText) findViewById(R.id.et_name);
        etNum = (EditText) findViewById(R.id.et_num);
        String name = getIntent().getStringExtra("name");
        String num = getIntent().getStringExtra("num");
        // Both extras are optional; a null or empty value leaves its field blank.
        if (name!= null && !name.isEmpty()) {
            etName.setText(name);
            etName.setSelection(name.length());
        }
        if (num!= null && !num.isEmpty()) {
            // Longer numbers keep only their first 11 characters, so a 13-character value loses
            // its last 2.
            if (num.length() > 11) {
                num = num.substring(0,11);
            }
            etNum.requestFocus();
            etNum.setText(num);
            etNum.setSelection(num.length());
        }

        btSearch= (Button) findViewById(R.id.bt_search);
        btSearch.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.backIcon);
        ivBack.setOnClickListener(this);
        tvTitle= (TextView) findViewById(R.id.titleName);
        // A "title" extra replaces the default "添加陌生人" heading.
        if(getIntent().getStringExtra("title")!=null){
            tvTitle.setText(getIntent().getStringExtra("title"));
        }else{
            tvTitle.setText("添加陌生人");
        }
        KeyBoardUtil.openKeyboard(etName, this);
    }
    /**
     * Hides the soft keyboard on every finish, whether from the back icon or from the result relay
     * in onActivityResult.
     */
    public void finish() {
        super.finish();
        KeyBoardUtil.closeKeyboard(etName, this);
    }
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id=view.getId();
        switch (id){
            case R.id.bt_search:
                String name= etName.getText().toString();
                final String num= etNum.getText().toString();
                // Both fields are required; isEmpty does not trim, so text made only of spaces
                // passes this check.
                if(!name.isEmpty()&&!num.isEmpty()){
                    progressDialog.setMessage("正在搜索，请稍后...");
                    progressDialog.show();
                    // Anonymous subclass whose onOK and onError callbacks end the progress dialog;
                    // onOK reads the result from the wrapper's queryUser.
                    CMD_QueryPersonByNameAndPhone_TaskWrapper t=new CMD_QueryPersonByNameAndPhone_TaskWrapper(name,num) {
                        @Override
                        public void onOK() {

                            progressDialog.dismiss();
                            KeyBoardUtil.closeKeyboard(etName, mContext);
                            if (getIntent().getBooleanExtra("isFromAddStranger",false)) {
                                info = queryUser;
                                // Matching the signed-in user's own id shows a toast instead of
                                // opening the add screen.
                                if (info.getId().equals(GpApplication.getInstance().selfInfo.getId())) {
                                    Toast.makeText(mContext, "操作无效，请搜索其他人的信息。", Toast.LENGTH_SHORT).show();
                                }else{
                                    Intent intent = new Intent(mContext, AddStrangerToJoinGroupActivity.class);
                                    intent.putExtra("info", info);
                                    // Request code 0; the reply is handled in onActivityResult,
                                    // which checks only the result code.
                                    startActivityForResult(intent,0);
                                }
                            }else {
                                Intent intent=new Intent(mContext,RtxPersonCardsActivity.class);
                                intent.putExtra("info", queryUser);
                                startActivity(intent);
                            }
                            // Fields are cleared after every success, including a self match, so
                            // the next search starts empty.
                            etName.setText("");
                            etNum.setText("");
                            etName.requestFocus();
                        }
                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            // Any error from the task is reported as "user does not exist".
                            makeTextShort("用户不存在!");
                        }
                    };
                    MarsServiceProxy.send(t);
                }else{
                    Toast.makeText(this, "必须填写姓名与手机号才能匹配人员", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.backIcon:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the add screen is relayed upward with the same code; the activity's own
        // launch intent is reused as the reply, so its original extras go back too.
        if (resultCode==1) {
            Intent intent=getIntent();
            intent.putExtra("strangerInfo",info);
            setResult(1,intent);
            finish();
        }
    }
}
