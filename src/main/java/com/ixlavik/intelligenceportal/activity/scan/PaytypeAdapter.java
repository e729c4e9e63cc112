/*
 * Lists the bank cards from a JSON object's "cardList" for a payment-method popup, showing each
 * card's name and logo. The row whose seq equals selectedSeq is marked, and callers set that value
 * through setSelectedSeq. getView reuses rows through a ViewHolder and loads logos through Volley,
 * guarding each callback with the URL stored on the holder.
 */
package com.ixlavik.intelligenceportal.activity.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ClassName: PaytypeAdapter Function: 选择支付方式弹窗数据绑定. <br/>
 *
 */
public class PaytypeAdapter extends BaseAdapter {

  private JSONArray cardList = new JSONArray();
  private String payTitle = "";
  private String payDesc = "";
  /**
   * Because this starts as "", no row is marked until it is set, except for items with no "seq"
   * key, since optString returns "" for an absent key.
   */
  private String selectedSeq = "";
  private Context mContext;

  public PaytypeAdapter(Context context, JSONObject jsonObj) {
    mContext = context;
    cardList = jsonObj.optJSONArray("cardList");
    payTitle = jsonObj.optString("payTitle");
    payDesc = jsonObj.optString("payDesc");
  }

  class ViewHolder {
    private ImageView imageIcon;
    private TextView textName;
    private String url;
    private ImageView imageSelected;
  }

  public String getSelectedSeq() {
    return selectedSeq;
  }

  public void setSelectedSeq(String selectedSeq) {
    this.selectedSeq = selectedSeq;
  }

  @Override
  public int getCount() {
    return cardList.length();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(
          R.layout.newscanpay_paytypepopup_item, null);
      holder = new ViewHolder();
      holder.textName = (TextView) convertView
          .findViewById(R.id.paytypeitem_paytypename);
      holder.imageIcon = (ImageView) convertView
          .findViewById(R.id.paytypeitem_paytypeicon);
      holder.imageSelected = (ImageView) convertView
          .findViewById(R.id.paytypeitem_selected);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    JSONObject newItem = cardList.optJSONObject(position);
    String bankShowDesc = newItem.optString("bankShowDesc");
    final String logoUrl = newItem.optString("logoUrl");
    String bankShowName = newItem.optString("bankShowName");
    holder.textName.setText(String.valueOf(bankShowName));
    String seq = newItem.optString("seq");
    // Seq values are compared as strings, so each card whose seq matches is marked.
    if (seq.equals(getSelectedSeq())) {
      holder.imageSelected.setVisibility(View.VISIBLE);
    } else {
      holder.imageSelected.setVisibility(View.INVISIBLE);
    }

    holder.url = logoUrl;
    // The icon is reset before loading, so a recycled row does not show the previous card's logo
    // while the new one loads.
    holder.imageIcon.setImageResource(R.drawable.transparent);
    final ViewHolder capturedHolder = holder;

    ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
    if (!(null == logoUrl || logoUrl.equals(""))) {
      imageLoader.get(logoUrl, new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
          // A failure is applied only if the row is still bound to this logoUrl.
          if (!logoUrl.equals(capturedHolder.url)) {
            return;
          }
          capturedHolder.imageIcon.setImageResource(R.drawable.transparent);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
          // The response is dropped when it is for a URL the row has moved away from, or when it
          // is Volley's first callback with a null bitmap, which comes before an uncached image
          // arrives.
          if (null == capturedHolder.url || !capturedHolder.url.equals(response.getRequestUrl())
              || null == response.getBitmap()) {
            return;
          }
          capturedHolder.imageIcon.setImageBitmap(response.getBitmap());
        }
      });
    }
    return convertView;
  }

}
