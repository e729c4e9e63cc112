/*
 * Shows the real-name verification channels as list rows, each bound from one parsed item: name,
 * optional description, an icon loaded through Volley, and an authenticated or unauthenticated
 * badge. The constructor turns the JSON array into typeItemList once, and getCount and getView
 * both read from that list. getView reuses inflated rows through a ViewHolder kept in the view
 * tag, and it cancels any icon request still pending for a recycled row. Clicking an
 * unauthenticated row opens the screen that matches its channel type, while an authenticated row
 * only shows a toast.
 */
package com.ixlavik.intelligenceportal.activity.realname;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @Description 实名认证类型数据适配器
 *
 */
public class RealnameTypeAdapter extends BaseAdapter {

  /**
   * The constructor always assigns this list, and after it the list is never null, because
   * failures fall back to an empty list.
   */
  private List<RealnameTypeItem> typeItemList = new ArrayList<RealnameTypeItem>();
  private Context mContext;
  private Gson gson = new Gson();

  /**
   * Gson maps each array element onto RealnameTypeItem. Any exception, such as a null array or a
   * malformed element, is logged and leaves an empty list, so the adapter shows zero rows instead
   * of throwing.
   */
  public RealnameTypeAdapter(Context context, JSONArray typeItemArray) {
    try {
      typeItemList = gson.fromJson(typeItemArray.toString(),
          new TypeToken<List<RealnameTypeItem>>() {
          }.getType());
    } catch (Exception e) {
      typeItemList = new ArrayList<RealnameTypeItem>();
      e.printStackTrace();
    }
    this.mContext = context;
  }

  @Override
  public int getCount() {
    return typeItemList.size();
  }

  /**
   * This returns null and getItemId returns 0 for every position, so rows are bound only through
   * getView's own lookup in typeItemList.
   */
  @Override
  public Object getItem(int arg0) {
    return null;
  }

  @Override
  public long getItemId(int arg0) {
    return 0;
  }

  /**
   * One holder is created per inflated row and stored in its tag. iconRequest keeps the pending
   * Volley load so that the next bind of this row can cancel it.
   */
  class ViewHolder {
    private TextView textName;
    private TextView textDesc;
    private ImageView imageIcon;
    private LinearLayout layoutAuthed;
    private RelativeLayout layoutLine;
    private LinearLayout layoutUnAuthed;
    private ImageLoader.ImageContainer iconRequest;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(
            R.layout.realname_main_item, null);
        holder = new ViewHolder();
        holder.textName = (TextView) convertView
            .findViewById(R.id.realname_item_name);
        holder.textDesc = (TextView) convertView
            .findViewById(R.id.realname_item_desc);
        holder.imageIcon = (ImageView) convertView
            .findViewById(R.id.realname_item_icon);
        holder.layoutAuthed = (LinearLayout) convertView
            .findViewById(R.id.realname_item_authed);
        holder.layoutUnAuthed = (LinearLayout) convertView
            .findViewById(R.id.realname_item_unauthed);
        holder.layoutLine = (RelativeLayout) convertView
            .findViewById(R.id.realname_item_line);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      RealnameTypeItem typeItem = typeItemList.get(position);
      String channelName = typeItem.getChannelName();
      String channelDesc = typeItem.getChannelDesc();
      final String iconUrl = typeItem.getChannelIcon() + "@3x.png";
      final String isPass = typeItem.getIsPass();
      final String channelType = typeItem.getChannelType();

      holder.textName.setText(channelName);
      // 设置Desc
      if (null != channelDesc && !channelDesc.equals("")) {
        holder.textDesc.setText(channelDesc);
        holder.textDesc.setVisibility(View.VISIBLE);
      } else {
        holder.textDesc.setVisibility(View.GONE);
      }
      // 设置底下横线
      if (position == getCount() - 1) {
        holder.layoutLine.setVisibility(View.VISIBLE);
      } else {
        holder.layoutLine.setVisibility(View.GONE);
      }
      // 设置已认证与未认证
      if ("1".equals(isPass)) {
        holder.layoutAuthed.setVisibility(View.VISIBLE);
        holder.layoutUnAuthed.setVisibility(View.INVISIBLE);
      } else {
        holder.layoutAuthed.setVisibility(View.INVISIBLE);
        holder.layoutUnAuthed.setVisibility(View.VISIBLE);
      }
      // 设置Icon
      final ImageView imageIcon = holder.imageIcon;
      ImageLoader imageLoader = IpApplication.getInstance()
          .getAutoFitImageLoader();
      // A recycled row may still have a load pending for the item it showed before; cancelling it
      // keeps that late bitmap from landing on this item.
      if (holder.iconRequest != null) {
        holder.iconRequest.cancelRequest();
        holder.iconRequest = null;
      }
      // The icon is cleared before loading, so the previous item's image is not shown while the
      // new one loads.
      imageIcon.setImageBitmap(null);
      if (!(null == iconUrl || iconUrl.equals(""))) {
        holder.iconRequest = imageLoader.get(iconUrl, new ImageLoader.ImageListener() {

          @Override
          public void onErrorResponse(VolleyError arg0) {
            imageIcon.setImageBitmap(null);
          }

          @Override
          public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
            // Volley can call onResponse right away with a null bitmap when the image is not
            // cached, so that call is skipped and the real bitmap arrives later.
            if (!(null == response || null == response.getBitmap())) {
              Bitmap bitmap = response.getBitmap();
              imageIcon.setImageBitmap(bitmap);
            }
          }
        });
      }
      // The listener is replaced on every bind, so it captures this position's isPass and
      // channelType rather than those of the item that used the row before.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Tracker.onClick(v);
          if ("1".equals(isPass)) {
            Toast.makeText(mContext, "已认证", Toast.LENGTH_SHORT).show();
          } else {
            // Each known channelType string opens its own activity, and any other value, including
            // null, shows the unsupported toast.
            if ("141517".equals(channelType)) {
              // 手机号认证
              Intent mobileIntent = new Intent(mContext, RealnameMobileActivity.class);
              mContext.startActivity(mobileIntent);
            } else if ("21".equals(channelType)) {
              // CTID认证
              Intent ctidIntent = new Intent(mContext, RealnameCTIDActivity.class);
              mContext.startActivity(ctidIntent);
            } else if ("20".equals(channelType)) {
              // 银行卡认证
              Intent bankcardIntent = new Intent(mContext, RealnameBankcardActivity.class);
              mContext.startActivity(bankcardIntent);
            } else if ("99".equals(channelType)) {
              // 身份证认证
              Intent idcardIntent = new Intent(mContext, RealnameIdcardActivity.class);
              mContext.startActivity(idcardIntent);
            } else {
              Toast.makeText(mContext, "暂不支持该认证方式", Toast.LENGTH_SHORT).show();
            }
          }
        }
      });
      return convertView;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }
}
