/*
 * Shows module search results held in a JSONArray, one row per menu entry, with a highlighted name
 * and description, an icon, and a pin or unpin label. Tapping the label runs menuTopDialog, then
 * openConfirm, then sendMenuTop. That path may show a tip dialog, may redirect to MoreActivity
 * once the pinned limit of 8 is reached, and otherwise shows the shared popup dialog and sends an
 * encrypted request through RequestSender. The caller must keep topCount current through
 * setTopCount, because it is the only input to the limit checks. This class sends the request but
 * does not read its response.
 */
package com.ixlavik.intelligenceportal.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.more.MoreActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleSearchResultAdapter extends BaseAdapter {

    private RequestSender mHttp;
    private JSONArray mJsonArrayModule;
    private Context mContext;
    private ModuleSearchManager manager;
    /**
     * Number of already pinned entries, supplied by the caller; it stays 0 until setTopCount is
     * called, so the limit checks pass until then.
     */
    private int topCount;
    /**
     * Shared progress dialog shown before each pin request; this class never dismisses it.
     */
    public Dialog mPopupDialog;
    /**
     * Holds the most recently created tip dialog so that its own button callbacks can dismiss it.
     */
    private Dialog mTipDialog;

    public ModuleSearchResultAdapter(Context context, JSONArray jsonArrayModule, RequestSender http, Dialog popupDialog) {
        mHttp = http;
        mJsonArrayModule = jsonArrayModule;
        mContext = context;
        manager = ModuleSearchManager.getInstance();
        mPopupDialog = popupDialog;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    @Override
    public int getCount() {
        return mJsonArrayModule.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.modulesearch_resultitem, null);
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.modulesearch_resulticon);
            holder.textName = (TextView) convertView.findViewById(R.id.modulesearch_resultname);
            holder.textDesc = (TextView) convertView.findViewById(R.id.modulesearch_resultdesc);
            holder.textTop = (TextView) convertView.findViewById(R.id.modulesearch_toptext);
            convertView.setTag(holder);
        }

        try {
            // getString throws JSONException if menuKey, menuImg, menuName or menuDesc is missing,
            // and the catch below then skips the rest of this row's binding. A missing topFlag
            // only gives an empty string, which counts as not pinned.
            JSONObject object = mJsonArrayModule.optJSONObject(position);
            String menuKey = object.getString("menuKey");
            String topFlag = object.optString("topFlag");
            String menuImg = object.getString("menuImg");
            menuImg = AppConstants.fileDownloadPath + menuImg + "@4x.png";
            String menuName = object.getString("menuName");
            String menuDesc = object.getString("menuDesc");
            // ModuleSearchManager gets the text, a base color and a key color; it decides how the
            // text is highlighted.
            holder.textName.setText(manager.getSpannableString(mContext, menuName, mContext.getResources().getColor(R.color.modulesearch_searchresult_title), mContext.getResources().getColor(R.color.modulesearch_searchresult_key)));
            holder.textDesc.setText(manager.getSpannableString(mContext, menuDesc, mContext.getResources().getColor(R.color.modulesearch_searchresult_desc), mContext.getResources().getColor(R.color.modulesearch_searchresult_key)));

            // topFlag "1" marks a pinned entry, so its label offers unpinning, and any other value
            // offers pinning.
            if ("1".equals(topFlag)) {
                holder.textTop.setText("取消置顶");
            } else {
                holder.textTop.setText("置顶");
            }

            final TextView textTop = holder.textTop;
            textTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // The click sends the opposite of the current flag: "1" leads to "0" (unpin),
                    // and anything else leads to "1" (pin).
                    if ("1".equals(topFlag)) {
                        menuTopDialog(menuKey, "0");
                    } else {
                        menuTopDialog(menuKey, "1");
                    }
                }
            });

            // An empty description hides its TextView so the row collapses to the name line.
            if (menuDesc != null && !menuDesc.equals("")) {
                holder.textDesc.setVisibility(View.VISIBLE);
            } else {
                holder.textDesc.setVisibility(View.GONE);
            }

            ImageView imageIcon = holder.imageIcon;
            ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
            // The icon is cleared and the tag set before loading, so a recycled row neither shows
            // a stale icon nor accepts a stale response.
            imageIcon.setImageBitmap(null);
            final String iconUrl = menuImg;
            imageIcon.setTag(iconUrl);

            imageLoader.get(menuImg, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    // The tag check drops a bitmap for a URL this row no longer shows.
                    if (response != null && response.getBitmap() != null && iconUrl.equals(imageIcon.getTag())) {

                        Bitmap bitmap = response.getBitmap();

                        //设置imageview
                        imageIcon.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the icon is blanked only if the row still belongs to this URL.
                    if (iconUrl.equals(imageIcon.getTag())) {
                        imageIcon.setImageBitmap(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * 置顶（添加已有应用）提示
     */
    private void menuTopDialog(final String menuKey, final String isTop) {
        // Unpinning skips both the limit and the tip and goes straight to openConfirm, which sends
        // the request.
        if ("0".equals(isTop)) {
            openConfirm(menuKey, isTop);
            return;
        }

        // Below the limit of 8, a tip may be shown first. shouldShowDialog limits how many times
        // it appears, and the counter is raised before the dialog is built.
        if (getTopCount() < 8) {

            boolean showDialog = SearchUtils.shouldShowDialog(mContext);
            if (showDialog) {
                SearchUtils.addShowDialog(mContext);
                // Only the right button goes on to openConfirm. The left callback just closes the
                // dialog, and createTopConfirmDialog itself dismisses the dialog after either
                // callback.
                mTipDialog = SearchUtils.createTopConfirmDialog((Activity) mContext, "提示", "加入到底部导航\n“全部”-“我的应用”中置顶”", true, "取消", "确定",
                        new ClickCallback() {
                            @Override
                            public void Onclick() {
                                mTipDialog.dismiss();
                            }
                        }, new ClickCallback() {
                            @Override
                            public void Onclick() {
                                openConfirm(menuKey, isTop);
                            }
                        },
                        Color.parseColor("#959595"),
                        Color.parseColor("#2268f2"));
                mTipDialog.show();
            } else {
                openConfirm(menuKey, isTop);
                return;
            }

        } else {
            // At 8 or more, the right button still calls openConfirm, which at this count opens
            // MoreActivity instead of sending a request.
            mTipDialog = SearchUtils.createTopConfirmDialog((Activity) mContext, "提示", "我的应用最多支持8个，如需要置顶，请先删除不常用的应用后再添加", false, "取消", "去设置",
                    new ClickCallback() {
                        @Override
                        public void Onclick() {
                            mTipDialog.dismiss();
                        }
                    }, new ClickCallback() {
                        @Override
                        public void Onclick() {
                            openConfirm(menuKey, isTop);
                        }
                    },
                    Color.parseColor("#959595"),
                    Color.parseColor("#2268f2"));
            mTipDialog.show();
        }
    }

    private void openConfirm(final String menuKey, final String isTop) {
        // This check runs again here because both dialogs reach it. A pin request at the limit
        // opens MoreActivity and returns, while an unpin ("0") always falls through.
        if (getTopCount() >= 8 && !"0".equals(isTop)) {
            Intent intent = new Intent(mContext, MoreActivity.class);
            mContext.startActivity(intent);
            return;
        }

        sendMenuTop(menuKey, isTop);
    }

    /**
     * 发送请求：置顶（添加已有应用），取消置顶（删除已有应用）
     */
    private void sendMenuTop(String menuKey, String isTop) {
        // The popup is shown only when it exists and is not already visible, so repeated taps do
        // not show it again.
        if ((mPopupDialog != null) && (!mPopupDialog.isShowing())) {
            mPopupDialog.show();
        }

        // isTop is "1" to pin or "0" to unpin, as chosen in getView.
        Map<String, String> param = new HashMap<>();
        param.put("menuKey", menuKey);
        param.put("isTop", isTop);

        mHttp.sendEncryptedRequest(2332, param);
    }

    class ViewHolder {
        private ImageView imageIcon;
        private TextView textName;
        private TextView textDesc;
        private TextView textTop;
    }
}
