/*
 * Creates a share link for the selected files and hands it to the channel the user taps in a
 * popup: SMS, clipboard, email, a system chooser, a weibo share screen or an on-screen QR code.
 * initSharePopup builds the popup and the wait dialog, and it must run before show or onClick.
 * setDetails must supply the selection before any tap. A tap maps the button to an action code,
 * and createShare packs the selection into a CreateLinkRunnable request. onResponse dispatches on
 * the same codes, builds the link text (the URL, plus the password label and the password when one
 * is set) and starts the matching screen.
 */
package com.galnovik.android.melridex.operate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.LinkEmailActivity;
import com.galnovik.android.melridex.activity.ShareWeiboActivity;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.CreateLinkRunnable;
import com.galnovik.android.melridex.util.MyClipboardManager;
import com.galnovik.android.melridex.util.ThumbnailUtil;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.PopupDialog;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.List;

@SuppressLint("StringFormatMatches")
public class LinkOperate extends AbstractListOperate implements View.OnClickListener {
    /**
     * 点击分享时弹出的窗口,包含新浪微博,腾讯微博等
     */
    PopupDialog sharePopupWindow;
    View shareView;
    List<Details> listsDetails;
    WaitDialog waitDialog;
    /**
     * File names and type codes from the last createShare call, kept so linkEmail can pass them on
     * once the link arrives.
     */
    String names[];
    String types[];

    /**
     * cxt must implement ListOperateCallback, because the callback field is set by casting it; any
     * other context throws ClassCastException here.
     */
    public LinkOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = (ListOperateCallback) cxt;
    }

    /**
     * ***************************************************************
     * 弹出分享窗口
     */
    public PopupWindow initSharePopup() {
        // Each call builds a new popup and a new wait dialog and replaces the ones held in the
        // fields; the returned popup is the same object that show() displays.
        sharePopupWindow = new PopupDialog(getCxt(), R.layout.ls_popup_link);
        sharePopupWindow.setAutoHide();
        shareView = sharePopupWindow.getView();
        shareView.findViewById(R.id.share_sms).setOnClickListener(this);
        shareView.findViewById(R.id.share_copy_url).setOnClickListener(this);
        shareView.findViewById(R.id.share_email).setOnClickListener(this);
        shareView.findViewById(R.id.share_other).setOnClickListener(this);
        shareView.findViewById(R.id.share_sinaweibo).setOnClickListener(this);
        shareView.findViewById(R.id.share_tengxunweibo).setOnClickListener(this);
        shareView.findViewById(R.id.qrcode).setOnClickListener(this);
        waitDialog = new WaitDialog(cxt);
        return sharePopupWindow;
    }

    /**
     * Centres the popup over its own content view; initSharePopup must have run first, or
     * sharePopupWindow is still null.
     */
    public void show () {
        sharePopupWindow.showAtLocation(shareView, Gravity.CENTER, 0, 0);
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);

        // The popup is hidden and the wait dialog shown before the network check, so with no
        // network the dialog is dismissed again at once and nothing is requested.
        sharePopupWindow.hide();

        waitDialog.show();
        int id = v.getId();
        if (Utils.hasNoNet(cxt)) {
            waitDialog.dismiss();
            return;
        }
        // Each button maps to an action code that onResponse matches again: 32 SMS, 33 copy URL,
        // 34 email, 35 chooser, 36 and 37 weibo, 51 QR code.
        if (id == R.id.share_sms) {
            createShare(32);
        } else if (id == R.id.share_copy_url) {
            createShare(33);
        } else if (id == R.id.share_email) {
            createShare(34);
        } else if (id == R.id.share_other) {
            //分享到邮件之外的地方
            createShare(35);
        } else if (id == R.id.share_sinaweibo) {
            // 分享到新浪微博
            createShare(36);
        } else if (id == R.id.share_tengxunweibo) {
            // 分享到腾讯微博
            createShare(37);
        } else if(id == R.id.qrcode) {
            createShare(51);
        }
    }

    private void linkEmail(MelridexAPI.MelridexLink sharelinkls) {
        Intent intent = new Intent(cxt, LinkEmailActivity.class);
        intent.putExtra("url", sharelinkls.url);

        intent.putExtra("names", names);
        intent.putExtra("types", types);

        if (sharelinkls.password != null && !"".equals(sharelinkls.password)) {
            intent.putExtra("password", sharelinkls.password);
        }
        ((Activity) cxt).startActivity(intent);
    }

    /**
     * 执行分享
     * @param action
     */
    private void createShare(Integer action) {

        // Builds parallel arrays of bare file names and type codes, one slot per selected item.
        // dirPath ends as the parent of the last item: "/docs/a.txt" and "/docs/b.png" give names
        // {"a.txt","b.png"} and path "/docs". An empty list sends no names and the path "/".
        String[] paths = new String[listsDetails.size()];
        String[] types = new String[listsDetails.size()];

        String dirPath = "/";
        for(int i=0; i<listsDetails.size(); i++){
            File f = new File(listsDetails.get(i).getPath());
            paths[i] = f.getName();
            types[i] = String.valueOf(listsDetails.get(i).getFileType());
            dirPath = f.getParent();
        }

        // Kept in fields because the email screen needs them later, when the response arrives.
        names = paths;
        this.types = types;
        extras = new Bundle();
        extras.putSerializable("path", dirPath);
        extras.putSerializable("names", paths);
        extras.putInt("action", action);
        // One runnable is created on first use and reused afterwards, with only its data replaced.
        if (runnable == null) {
            runnable = new CreateLinkRunnable(extras, (OperationListener) cxt);
        } else {
            ((CreateLinkRunnable) runnable).setData(extras);
        }
        getmApplication().request(runnable);
    }

    @Override
    public void onResponse(int requestCode, Bundle extras, boolean success, String responseMessage, Object responseMsgBody, MelridexServerException e) {
        if (success) {
            // On success the body is read as a MelridexLink; the cast applies to every request code
            // handled here.
            MelridexAPI.MelridexLink sharelinkls = (MelridexAPI.MelridexLink) responseMsgBody;
            // Dispatch depends on requestCode alone. Codes 36 to 38 all go to executeShare, which
            // turns the code into a channel name.
            if (requestCode == 32) {
                //发短信
                loadSendSms(sharelinkls);
            } else if (requestCode == 33) {
                //复制链接
                copyShareUrl(sharelinkls);
            } else if (requestCode == 34) {
                //生成邮件
                linkEmail(sharelinkls);
            } else if (requestCode == 35) {
                //其他分享途径
                otherShare(sharelinkls);
            } else if (requestCode == 36) {
                //新浪微博
                executeShare(sharelinkls, requestCode);
            } else if (requestCode == 37) {
                executeShare(sharelinkls, requestCode);
            } else if (requestCode == 38) {
                executeShare(sharelinkls, requestCode);
            } else if (requestCode == 51) {
                //链接二维码
                executeLinkQrcode(sharelinkls);
            }
        } else {
            httpFalse(e);
        }
        // Runs on both branches and closes the wait dialog that onClick opened.
        waitDialog.dismiss();
    }

    /**
     * Encodes the URL as a 512 by 512 QR bitmap, followed by a newline, "提取码：" and the password
     * when one is set, and shows it in a separate auto-hiding popup. This local popup shadows the
     * share popup field, which stays unchanged.
     */
    public void executeLinkQrcode(MelridexAPI.MelridexLink sharelinkls) {
        StringBuilder sms = new StringBuilder(
                sharelinkls.url);
        if (sharelinkls.password != null
                && !"".equals(sharelinkls.password)) {
            sms.append("\n提取码：");
            sms.append(sharelinkls.password);

        }

        Bitmap bitmap = ThumbnailUtil.createQRImage(sms.toString(), 512, 512);

        PopupDialog sharePopupWindow = new PopupDialog(cxt, R.layout.ls_link_qrcode);
        View shareView = sharePopupWindow.getContentView();
        ImageView iv = (ImageView) shareView.findViewById(R.id.qrcode);

        iv.setImageBitmap(bitmap);

        sharePopupWindow.setAutoHide();
        sharePopupWindow.show();
    }

    public void loadSendSms(MelridexAPI.MelridexLink sharelinkls) {
        // "smsto:" with no number opens the messaging composer without a recipient; the text goes
        // in the "sms_body" extra.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        // For URL U and password 1234 this gives "U,提取码:1234"; a null or empty password gives just
        // U. The result fills the app's link-content template together with the app name.
        StringBuilder sms = new StringBuilder(
                sharelinkls.url);
        if (sharelinkls.password != null
                && !"".equals(sharelinkls.password)) {
            sms.append(",提取码:");
            sms.append(sharelinkls.password);
        }

        intent.putExtra("sms_body", String.format(
                cxt.getResources().getString(
                        R.string.ls_lw_link_content),
                cxt.getResources().getString(R.string.ls_app_name),
                sms));
        getCxt().startActivity(intent);
    }

    /**
     * Copies the same URL-and-password text as the SMS path, without the template, then confirms
     * with a message.
     */
    public void copyShareUrl(MelridexAPI.MelridexLink sharelinkls) {
        MyClipboardManager clipboardManager = new MyClipboardManager();
        StringBuilder sms = new StringBuilder(
                sharelinkls.url);
        if (sharelinkls.password != null
                && !"".equals(sharelinkls.password)) {
            sms.append(",提取码:");
            sms.append(sharelinkls.password);
        }

        clipboardManager.copyToClipboard(cxt, sms.toString());
        Utils.MessageBox(
                cxt,
                cxt.getResources().getString(
                        R.string.ls_share_copy_url_success));
    }

    protected void otherShare(MelridexAPI.MelridexLink sharelinkls) {
        String description = "";

        {
            StringBuilder sms = new StringBuilder(
                    sharelinkls.url);
            if (sharelinkls.password != null
                    && !"".equals(sharelinkls.password)) {
                sms.append(",提取码:");
                sms.append(sharelinkls.password);
            }

            description = String.format(cxt.getResources()
                            .getString(R.string.ls_lw_link_content),
                    cxt.getResources().getString(R.string.ls_app_name), sms);
        }

        // Sends plain text through a chooser titled with the activity's title. 2007 is the request
        // code the activity's onActivityResult receives when the chooser returns.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("android.ebox.point.send", true);
        // 启动其他分享软件
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        ((Activity) cxt).startActivityForResult(
                Intent.createChooser(intent, ((Activity) cxt).getTitle()),
                2007);
        // The dialog is also dismissed here, and onResponse dismisses it again after this returns.
        waitDialog.dismiss();
    }

    public void setDetails(List<Details> listsDetails) {
        this.listsDetails = listsDetails;
    }

    /**
     * Opens ShareWeiboActivity with the raw URL, the share code and the templated text. The "name"
     * extra is "新浪微博" for 36, "腾讯微博" for 37, "微信" for 38 and null for any other code.
     */
    public void executeShare(MelridexAPI.MelridexLink sharelinkls, Integer shareType) {

        Intent intent = new Intent(cxt, ShareWeiboActivity.class);
        intent.putExtra("shareUrl", sharelinkls.url);
        intent.putExtra("shareType", shareType);

        StringBuilder sms = new StringBuilder(
                sharelinkls.url);
        if (sharelinkls.password != null
                && !"".equals(sharelinkls.password)) {
            sms.append(",提取码:");
            sms.append(sharelinkls.password);
        }

        String description = String.format(cxt.getResources()
                        .getString(R.string.ls_lw_link_content),
                cxt.getResources().getString(R.string.ls_app_name), sms);
        intent.putExtra("content", description);
        //置入当前进入到哪个渠道
        String name = null;
        if (shareType == 36) {
            name = "新浪微博";
        } else if (shareType == 37) {
            name = "腾讯微博";
        } else if (shareType == 38) {
            name = "微信";
        }

        intent.putExtra("name", name);
        cxt.startActivity(intent);
    }
}
