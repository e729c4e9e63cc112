/*
 * A bottom help menu popup with three entries: a phone call to manual service, an in-app web page
 * for smart service, and a feedback web page. The constructor inflates the layout and wires each
 * click to report the view and then dismiss. It hides the two web entries when their URL in
 * IpApplication.configMap is missing or empty. Each show override first adds a full-screen mask
 * window on the caller's window token, and dismiss removes it, so the mask lasts from a show until
 * the next dismiss.
 */
package com.ixlavik.intelligenceportal.activity.newregister.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 帮助
 */
public class HelperPopu extends PopupWindow {
    /**
     * Anchor view for dialogs opened from this popup, taken from the constructor.
     */
    private View mView;
    /**
     * Activity used for inflating, starting activities and adding or removing the mask window.
     */
    private BaseActivity mContext;
    private View mMenuView;
    /**
     * Non-null only while the mask is attached; removeMaskView sets it back to null.
     */
    private View maskView;// 全屏透明View
    private PopupWindow serviceTipWindow;

    /**
     * Builds the popup without showing it; callers must use showAtLocation or showAsDropDown so
     * that the mask is added.
     */
    public HelperPopu(final BaseActivity context, final View view) {
        super(context);
        this.mContext=context;
        this.mView=view;
        mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.helper, null);
        // 人工客服
        View rgkf = mMenuView.findViewById(R.id.helper_rgkf);
        // 智能客服
        View znkf = mMenuView.findViewById(R.id.helper_znkf);
        // 意见反馈
        View yjfk = mMenuView.findViewById(R.id.helper_yjfk);
        // 取消按钮
        View btn_cancle = mMenuView.findViewById(R.id.helper_cancel);
        // 空挡区域点击消失
        View btn_normal = mMenuView.findViewById(R.id.helper_background);

        // 设置监听
        rgkf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each handler reports the click to the tracker before acting on it.
                Tracker.onClick(v);
                try {
                    // Defaults are an empty hours string and a fixed off-hours message, replaced
                    // by manualCustomerServiceHours and manualCustomerServiceTips when those keys
                    // are configured.
                    String hour = "";
                    String phone = "现在为非工作时间段，无法拨打电话。";
                    if (IpApplication.configMap
                            .containsKey("manualCustomerServiceHours")) {
                        hour = IpApplication.configMap
                                .get("manualCustomerServiceHours")
                                .getValue();
                    }

                    if (IpApplication.configMap
                            .containsKey("manualCustomerServiceTips")) {
                        phone = IpApplication.configMap
                                .get("manualCustomerServiceTips")
                                .getValue();
                    }
                    // Hours are read as "start-end", e.g. "09:00-17:30" splits into "09:00" and
                    // "17:30"; with no hours configured the split has one element, reading index 1
                    // throws, and the catch below still offers the call dialog.
                    String[] call_time = hour.split("-");

                    int s = CallDialogHelper.parseTimeToMinutes(call_time[0]);
                    int e = CallDialogHelper.parseTimeToMinutes(call_time[1]);
                    Calendar calendar = Calendar.getInstance();
                    // The current time is formatted as "HH:mm" so that it goes through the same
                    // parse as the two bounds.
                    SimpleDateFormat f = new SimpleDateFormat("HH:mm");
                    int c = CallDialogHelper.parseTimeToMinutes(f.format(calendar.getTime()));
                    // Both bounds are inclusive: the call dialog opens when the parsed current
                    // time lies between the parsed start and end; otherwise the configured or
                    // default tip is shown centred on the anchor view.
                    if (s <= c && e >= c) {

                        CallDialogHelper.showCallDialog(context, context.getResources().getString(R.string.service_call_dial),view);
                    } else {
                        PopupWindow tipWindow = PopupDialogs
                                .getInstance()
                                .showTipWindow(context, String.valueOf(phone));
                        tipWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                } catch (Exception e) {
                    // Any failure while reading or parsing the config falls back to the call
                    // dialog, so a bad setting still lets the user call.
                    e.printStackTrace();
                    CallDialogHelper.showCallDialog(context, context.getResources().getString(R.string.service_call_dial),view);
                }
                // Dismissing here also removes the mask; the dialogs above are anchored to the
                // outer view, so they do not depend on this popup staying open.
                dismiss();
            }
        });

        // 监听设置
        znkf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // The page opens only when device_tel_url has a non-empty value; the popup closes
                // either way.
                openH5WithConfigKey(mContext, "device_tel_url","智能客服");
                dismiss();
            }
        });
        // 监听设置
        yjfk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // Same flow as the smart-service entry, keyed on feedback_url.
                openH5WithConfigKey(mContext, "feedback_url","意见反馈");
                dismiss();
            }
        });
        // An entry is visible only when its key exists and its value is not the empty string,
        // which is the same test openH5WithConfigKey repeats on click.
        if (IpApplication.configMap.containsKey("device_tel_url")
                && !"".equals(IpApplication.configMap.get("device_tel_url").getValue())){
            znkf.setVisibility(View.VISIBLE);
        }else{
            znkf.setVisibility(View.GONE);
        }
        if (IpApplication.configMap.containsKey("feedback_url")
                && !"".equals(IpApplication.configMap.get("feedback_url").getValue())){
            yjfk.setVisibility(View.VISIBLE);
        }else {
            yjfk.setVisibility(View.GONE);
        }
        // 取消按钮
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // 销毁弹出框
                dismiss();
            }
        });
        // 空挡区域点击消失
        btn_normal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.mystyle);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout marks where the menu panel starts inside the content view;
                // a touch released above that line counts as a tap on the empty area.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true marks every touch that reaches the root view as handled, whether
                // or not it dismissed the popup.
                return true;
            }
        });

    }

    /**
     * 调起H5
     *
     * @param context
     * @param key
     * @param title
     */
    public void openH5WithConfigKey(Context context,String key,String title) {
        // Does nothing when the key is absent or its value is empty; otherwise starts
        // MoudleWebActivity with the URL, the title as a string and an empty key extra.
        if (IpApplication.configMap.containsKey(key)
                && !"".equals(IpApplication.configMap.get(key).getValue())) {
            String url = IpApplication.configMap.get(key).getValue();
            Intent it = new Intent(context, MoudleWebActivity.class);
            it.putExtra("url", url);
            it.putExtra("title", String.valueOf(title));
            it.putExtra("key", "");
            context.startActivity(it);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // 显示前添加遮罩层
        this.addMaskView(parent.getWindowToken(), mContext);
        // The mask is added before the popup, through the parent's window token, so the popup
        // window added after it sits above it.
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // 显示前添加遮罩层
        this.addMaskView(anchor.getWindowToken(), mContext);
        // Same ordering as showAtLocation: mask first, then the popup.
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        // 移除遮罩层
        this.removeMaskView(mContext);
        // Mask removal runs before super.dismiss; every click handler above closes the popup
        // through this override.
        super.dismiss();
    }

    /**
     * 字符串的时刻转成分钟
     *
     * @param str
     * @return
     */
    private static int getTimeMinutes(String str) {
        String[] time = str.split(":");
        int m = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        return m;
    }


    private void showConfirmDialog(String tip) {


        serviceTipWindow = PopupDialogs.getInstance()
                .showTwoButtonDialog(mContext, tip,
                        "确定", " 取消",
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                serviceTipWindow.dismiss();
                                AndPermission.with(mContext)
                                        .permission(Manifest.permission.CALL_PHONE)
                                        .rationale(new Rationale() {
                                            @Override
                                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                                executor.execute();
                                            }
                                        })
                                        .onGranted(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {

                                                try {
                                                    // The flag is set before the call intent is started.
                                                    // A failure to start the call clears it again.
                                                    RegisterPrefs.flagB = true;
                                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContext.getResources().getString(R.string.service_call_num)));
                                                    mContext.startActivity(intent);
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                    RegisterPrefs.flagB = false;
                                                    Toast.makeText(mContext, "无法拨打电话", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .onDenied(new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                AndPermission.hasAlwaysDeniedPermission(mContext, permissions);
                                                PermissionHelper.showDeniedPermissions(mContext, permissions);
                                            }
                                        })
                                        .start();
                            }
                        }, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Tracker.onClick(arg0);
                                serviceTipWindow.dismiss();
                            }
                        });
        serviceTipWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);

    }

    /**
     * Adds a separate full-screen translucent panel window tied to appToken, using the toast
     * animation for its appearance and removal.
     */
    private void addMaskView(IBinder appToken, final Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = appToken;
        params.windowAnimations = android.R.style.Animation_Toast;
        maskView = new View(context);
        // The mask has no content of its own; this colour is all it draws over the screen.
        maskView.setBackgroundColor(0x7f000000);
        maskView.setFitsSystemWindows(false);
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // When the mask receives the back key it removes only itself and consumes the key;
                // other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeMaskView(context);
                    return true;
                }
                return false;
            }
        });
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(maskView, params);
    }

    /**
     * The null check lets dismiss run more than once without error; removeViewImmediate takes the
     * mask out synchronously, before super.dismiss runs.
     */
    private void removeMaskView(Context context) {
        if (maskView != null) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }
}
