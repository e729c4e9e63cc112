/*
 * Joins a group face to face with a four-digit code plus the device location. onCreate builds the
 * views and a LocationClient, starts location updates and checks permissions; the listener stores
 * each fix in Latitude and Longitude. Each edit to the input field ftf is copied digit by digit
 * into four boxes. At four digits the code is rejected if it is too simple; otherwise, once a
 * location is known, Gp_ftf_enter opens with the code and coordinates and this screen closes.
 * onDestroy stops the location client.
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
import android.widget.TextView;

import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.PermissionUtils;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bytedance.applog.tracker.Tracker;

/***
 * 面对面建群
 *
 */
public class Gp_FaceToFace_CreGro extends RtxBaseActivity implements TextWatcher ,View.OnClickListener{
    /**
     * Writes each fix from locationClient into the activity's coordinate fields, which
     * afterTextChanged reads before opening the join screen. A null result is ignored, so the
     * fields keep their earlier values, which are NaN until the first fix.
     */
    class LocationListener implements BDLocationListener {// 定位结果监听

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            Latitude = location.getLatitude();// 测试拿到的纬度
            Longitude = location.getLongitude();// 测试拿到的经度
        }

    }

    private TextView titleName;
    private LocationClient locationClient;
    private ImageView backIcon;
    private TextView EditOne, EditTwo, EditThree, EditFour;
    private EditText ftf;
    private String ftfs;
    /**
     * Length of ftf's text at the previous afterTextChanged call. If the new length is greater, a
     * character was typed; if smaller, one was deleted.
     */
    private int flag = 0;
    /**
     * NaN means no fix yet; afterTextChanged opens the join screen only when both coordinates are
     * real numbers.
     */
    private double Latitude = Double.NaN;// 拿台的纬度
    private double Longitude = Double.NaN;// 拿到的经度

    /**
     * Digits copied from the four boxes as they fill, passed to adjustEasy once four are typed.
     */
    private String num1,num2,num3,num4;
    private SwipeHelper mSwipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_ftof_creategroup);
        // The swipe helper needs onActivityCreate here and onPostCreate later in onPostCreate, in
        // that order.
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);//设置为左滑关闭
        findviewlisener();
        // This call must come after findviewlisener, which creates the client and registers its
        // listener; called earlier, locationClient would still be null.
        locationClient.start();

        // KeyboardUtil.hideKeyboard(ftf) runs only when the check returns true, and then 200 ms later through ftf's
        // message queue.
        if(PermissionUtils.shouldRequestPermissionFACETOFACE(Gp_FaceToFace_CreGro.this,true)){
            ftf.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.hideKeyboard(ftf);
                }
            },200);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    /**
     * Binds the views, attaches the click and text listeners, and sets up the location client
     * without starting it; onCreate starts it afterwards.
     */
    public void findviewlisener(){
        backIcon = (ImageView) findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        EditOne = (TextView) findViewById(R.id.gp_ftf_one);
        EditTwo = (TextView) findViewById(R.id.gp_ftf_two);
        EditThree = (TextView) findViewById(R.id.gp_ftf_three);
        EditFour = (TextView) findViewById(R.id.gp_ftf_four);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("面对面加群");

        ftf = (EditText) findViewById(R.id.gp_ftf);
        ftf.addTextChangedListener(this);

        // 定位
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();// 配置定位SDK参数的选择器
        option.setOpenGps(true);// 打开GPS
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        locationClient.setLocOption(option);// 设置定位参数
        locationClient.registerLocationListener(new LocationListener());// 注册监听
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backIcon://后退
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped and its reference dropped only while it is still running;
        // otherwise the field is left as it is.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }
    /**
     * 判断输入是不是过于简单，即1234  1111等
     */
    public boolean adjustEasy(String num1,String num2,String num3,String num4) {
        // Each argument must parse as an integer. Only the patterns 1111 and 1234 count as too
        // simple: "1","2","3","4" passes the second test, while "2","3","4","5" or "4","3","2","1"
        // return false.
        int n1 = Integer.parseInt(num1);
        int n2 = Integer.parseInt(num2);
        int n3 = Integer.parseInt(num3);
        int n4 = Integer.parseInt(num4);
        if(n1 == 1 && n2 == 1 && n3 == 1 && n4 == 1){//1111
            return true;
        }
        if(n1 == 1 && n2 == 2 && n3 ==3 && n4 ==4){//1234
            return true;
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Copies ftf into the four boxes by comparing the new length with flag. For lengths 0 to 3, a
     * longer text writes the last typed character into the box for that position, and a shorter
     * one clears the box just past the end; going from "123" to "12" (flag 3, length 2) clears
     * EditThree. Each branch then stores the new length in flag. Lengths above four fall to
     * default and change nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.toString().length();
        switch (length) {
            case 0:
                // Reached only by deleting the last digit; for example, flag 1 and length 0 clears
                // the first box.
                if (flag > length) {
                    EditOne.setText("");
                    flag = length;
                }
                //获取验证密码框的内容
                ftfs = ftf.getText().toString().trim();

                break;
            case 1:
                if (flag < length) {
                    EditOne.setText(String.valueOf(s.toString().charAt(length - 1)));
                    flag = length;
                    //获取第一位的值
                    num1 = EditOne.getText().toString().trim();
                } else if (flag > length) {
                    EditTwo.setText("");
                    flag = length;
                }
                //获取验证密码框的内容
                ftfs = ftf.getText().toString().trim();
                break;
            case 2:
                if (flag < length) {
                    EditTwo.setText(String.valueOf(s.toString().charAt(length - 1)));
                    flag = length;
                    //获取第二位的值
                    num2 = EditTwo.getText().toString().trim();
                } else if (flag > length) {
                    EditThree.setText("");
                    flag = length;
                }
                //获取验证密码框的内容
                ftfs = ftf.getText().toString().trim();
                break;
            case 3:
                if (flag < length) {
                    EditThree.setText(String.valueOf(s.toString().charAt(length - 1)));
                    flag = length;
                    //获取第三位的值
                    num3 = EditThree.getText().toString().trim();
                } else if (flag > length) {
                    EditFour.setText("");
                    flag = length;
                }
                //获取验证密码框的内容
                ftfs = ftf.getText().toString().trim();
                break;
            case 4:
                // Growing to four fills all four boxes from the text. A paste of four digits at
                // once (flag 0, length 4) therefore shows every digit and sets num1 to num4.
                if (flag < length) {
                    EditOne.setText(String.valueOf(s.toString().charAt(0)));
                    EditTwo.setText(String.valueOf(s.toString().charAt(1)));
                    EditThree.setText(String.valueOf(s.toString().charAt(2)));
                    num1 = EditOne.getText().toString().trim();
                    num2 = EditTwo.getText().toString().trim();
                    num3 = EditThree.getText().toString().trim();
                    EditFour.setText(String.valueOf(s.toString().charAt(length - 1)));
                    flag = length;
                    //获取第四位的值
                    num4 = EditFour.getText().toString().trim();
                }
                //获取验证密码框的内容
                ftfs = ftf.getText().toString().trim();
                //如果是四位数字太简单
                if(adjustEasy(num1,num2,num3,num4)){
                    // A rejected code leaves ftf as typed and returns before the location test, so
                    // no join screen opens.
                    makeTextShort("您输入的四位数字太简单！请重试。");
                    return;
                }
                //第四个数字输入完，跳转到加群页面
                if (!Double.isNaN(Latitude) && !Double.isNaN(Longitude)) {
                    // Reached only once both coordinates are known; while either is still NaN,
                    // typing the fourth digit opens nothing. The code is joined from the boxes, so
                    // "5","8","2","6" gives "5826".
                    String number = EditOne.getText() + ""
                            + EditTwo.getText() + ""
                            + EditThree.getText() + ""
                            + EditFour.getText() + "";
                    // 群信息拼装
                    Intent in = new Intent(this, Gp_ftf_enter.class);
                    in.putExtra("number", number);
                    in.putExtra("Longitude", Longitude);
                    in.putExtra("Latitude", Latitude);
                    // Request code 9 is the one onActivityResult checks for; this activity then
                    // finishes right away.
                    startActivityForResult(in, 9);
                    finish();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);//现在为销毁页面
        // Closes this screen only when request 9 comes back with result code 8; other results get
        // only the base call.
        if(requestCode == 9 && resultCode == 8){
            finish();
        }
    }

    @Override
    public void processMessage(Message msg) {
    }

    /**
     * Handles only the face-to-face request code; other codes go to the base class. For a
     * non-empty result array the check runs again with false. If it still returns true, a dialog
     * that cannot be cancelled offers to check again with true or to leave the screen; otherwise
     * the keyboard opens on ftf. An empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_FACETOFACE) {// 面对面权限请求码
            if (grantResults.length > 0) {
                if(PermissionUtils.shouldRequestPermissionFACETOFACE(Gp_FaceToFace_CreGro.this,false)){
                    new AlertDialog(this).builder()
                            .setTitle("提醒")
                            .setMsg("请开启权限")
                            .setCancelable(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    PermissionUtils.shouldRequestPermissionFACETOFACE(Gp_FaceToFace_CreGro.this,true);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    finish();
                                }
                            }).show();
                }else{
                    KeyboardUtil.showKeyboard(ftf);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
