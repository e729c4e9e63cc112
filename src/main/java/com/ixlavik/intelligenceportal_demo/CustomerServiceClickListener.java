/*
 * Handles taps on the customer-service entries. The manual-service entry checks the configured
 * service hours and either offers a call confirmation or shows a closed-hours tip. The feedback
 * and smart-service entries open module web pages. bindView wires three row views to this listener
 * and ties the static instance to the root view's attachment state. Placing the call needs
 * CALL_PHONE, which is requested through AndPermission after the user confirms the dialog. Each
 * handled tap also reports an analytics event through BytedanceInterface.
 */
package com.ixlavik.intelligenceportal_demo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 客服点击事件
 */
public final class CustomerServiceClickListener implements
        View.OnClickListener {
    /**
     * There is one shared instance while its bound view is attached. Each getInstance call replaces
     * its activity with the latest caller, and dialogs and the tip window use that activity.
     */
    public static CustomerServiceClickListener instance;

    /**
     * Creates the instance only when none exists. Every call then points it at the given activity,
     * so an earlier caller's activity is dropped.
     */
    public static CustomerServiceClickListener getInstance(BaseActivity activity) {
        if (null == instance) {
            instance = new CustomerServiceClickListener(activity);
        }
        instance.activity = activity;
        return instance;
    }
    private View rootView;
    BaseActivity activity;
    /**
     * 拨打电话确认弹框
     */
    PopupWindow dialog;

    /**
     * Private, so instances come from getInstance. bindView's attach listener can also make this
     * object current again.
     */
    private CustomerServiceClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 绑定视图
     */
    public final void bindView(View view) {
        // bindView must run before a tap reaches showCallDialog, because the call dialog is
        // anchored on the rootView kept here.
        this.rootView = view;
        RelativeLayout relate_rgkf = (RelativeLayout) this.rootView.findViewById(R.id.relate_rgkf);
        RelativeLayout relate_znkf = (RelativeLayout) this.rootView.findViewById(R.id.relate_znkf);
        RelativeLayout relate_yjfk = (RelativeLayout) this.rootView.findViewById(R.id.relate_yjfk);
        relate_rgkf.setOnClickListener(this);
        relate_znkf.setOnClickListener(this);
        relate_yjfk.setOnClickListener(this);
        // Keeps the static reference in step with the view. Attaching restores this object when no
        // instance is set. Detaching clears it only if it is still this object, so a newer
        // instance is left in place.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (null == instance) {
                    instance = CustomerServiceClickListener.this;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (CustomerServiceClickListener.this == instance) {
                    instance = null;
                }
            }
        });
    }

    @Override
    public final void onClick(View v) {
        // The click is recorded with the app-log tracker before the rapid-click filter, so
        // filtered repeats are still tracked.
        Tracker.onClick(v);
        // Taps that ClickFilter reports as rapid are ignored.
        if(ClickFilter.isRapidClick()) return;
        switch (v.getId()) {
        case R.id.relate_rgkf:
        case R.id.relateServiceNJ:
        case R.id.relateServiceGC:
            try {
                String hours = "";
                String tips = "现在为非工作时间段，无法拨打电话。";
                // Config values override the defaults. With no hours entry, hours stays empty,
                // parsing below throws, and the catch offers the call anyway.
                if (IpApplication.configMap.containsKey("manualCustomerServiceHours")) {
                    hours = IpApplication.configMap.get("manualCustomerServiceHours").getValue();
                }
                if (IpApplication.configMap.containsKey("manualCustomerServiceTips")) {
                    tips = IpApplication.configMap.get("manualCustomerServiceTips").getValue();
                }
                // 工作时间格式为 "HH:mm-HH:mm"
                String[] time = hours.split("-");
                // The bounds and the current time become minutes since midnight, with both ends
                // inclusive. For example, hours "08:30-17:00" gives 510 and 1020, and 12:15 gives
                // 735, which lies inside, so the call dialog opens.
                int firstTime = toMinutes(time[0]);
                int firstTime1 = toMinutes(time[1]);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                int firstTime2 = toMinutes(format.format(calendar.getTime()));
                if (firstTime <= firstTime2 && firstTime1 >= firstTime2) {
                    // 在客服工作时间段，显示取消，和拨打电话dialog
                    showCallDialog(activity.getResources().getString(R.string.service_call_dial));
                } else {
                    // 在客服休息时间段提示语
                    PopupWindow window = PopupDialogs.getInstance().showTipWindow(activity, String.valueOf(tips));
                    // The closed-hours tip is centered over the activity's whole view.
                    window.showAtLocation((View) activity.findViewById(R.id.whole), Gravity.CENTER, 0, 0);
                }
            } catch (Exception e) {
                // Any lookup or parse failure, such as a missing '-' or a non-numeric part, falls
                // back to offering the call instead of blocking it.
                e.printStackTrace();
                showCallDialog(activity.getResources().getString(R.string.service_call_dial));
            }
            // The staff-service event is reported after whichever dialog was shown, including the
            // fallback after an exception.
            BytedanceInterface.staffServiceClick();
            break;
        case R.id.textFeedBackGC:
        case R.id.textFeedBackNJ:
        case R.id.relate_yjfk:
            BytedanceInterface.feedbackClick();
            ModuleDispatcher.create(activity).openModuleWeb("set_advice");
            break;
        case R.id.relate_znkf:
            ModuleDispatcher.create(activity).openModuleWeb("cs_znkf");
            BytedanceInterface.aiServiceClick();
            break;
        }
    }

    /**
     * Converts "HH:mm" to minutes since midnight, so "17:00" gives 1020. It throws if the colon or
     * either number is missing.
     */
    private static int toMinutes(String str) {
        String[] time = str.split(":");
        int firstTime = (Integer.parseInt(time[0]) * 60)
                + Integer.parseInt(time[1]);
        return firstTime;
    }

    private void showCallDialog(String modTitle) {
        // The dialog field is assigned before either button can be tapped, so both handlers can
        // dismiss the dialog through the field. A later call replaces it.
        dialog = PopupDialogs.getInstance().showTwoButtonDialog(activity, modTitle,
                "确定", " 取消", new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Tracker.onClick(v);
                        // Confirm closes the dialog first and then requests CALL_PHONE.
                        dialog.dismiss();
                        AndPermission.with(CustomerServiceClickListener.this.activity).permission(Manifest.permission.CALL_PHONE)
                                .rationale(new Rationale() {
                                    @Override
                                    public final void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                        // The rationale step continues the request at once, so no
                                        // explanation appears before the system prompt.
                                        executor.execute();
                                    }
                                }).onGranted(new Action() {
                                    @Override
                                    public final void onAction(List<String> permissions) {
                                        try {
                                            RegisterPrefs.flagB = true;
                                        // ACTION_CALL dials the number from service_call_num
                                        // directly. A failure from startActivity is caught and
                                        // only logged.
                                        Intent callIntent = new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse("tel:"
                                                        + activity.getResources().getString(R.string.service_call_num)));
                                        activity.startActivity(callIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).onDenied(new Action() {
                                    @Override
                                    public final void onAction(List<String> permissions) {
                                        AndPermission.hasAlwaysDeniedPermission(CustomerServiceClickListener.this.activity, permissions);
                                        // On denial, the denied permissions are shown to the user
                                        // through PermissionHelper.
                                        PermissionHelper.showDeniedPermissions(CustomerServiceClickListener.this.activity, permissions);
                                    }
                                }).start();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Tracker.onClick(v);
                        dialog.dismiss();
                    }
                });
        // The dialog is centered on the root view bound in bindView.
        dialog.showAtLocation(this.rootView, Gravity.CENTER, 0, 0);
    }
}
