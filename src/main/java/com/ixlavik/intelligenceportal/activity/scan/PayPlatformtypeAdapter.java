/*
 * Lists the payment platforms from a JSON object's "payList" for a selection popup, and marks the
 * row whose payType equals selectedPayType. The constructor picks the initial selection, and
 * getPayType lets a caller map a clicked position to the type it passes to setSelectedPayType.
 * getView binds each row and loads its icon through Volley, storing the requested URL on the
 * holder so that late callbacks for a recycled row are dropped.
 */
package com.ixlavik.intelligenceportal.activity.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ClassName: PayPlatformtypeAdapter Function: 选择支付方式弹窗数据绑定. <br/>
 * 
 *
 */
public class PayPlatformtypeAdapter extends BaseAdapter {

  private JSONArray payPlatformList = new JSONArray();
  private String selectedPayType = "";
  private Context mContext;

  /**
   * The first item whose isChoose is "1" wins, and the loop breaks, so later flagged items are
   * ignored. For isChoose values "0","1","1", the second item is selected. If none is flagged, the
   * first item's payType is used, and an empty list leaves "".
   */
  public PayPlatformtypeAdapter(Context context, JSONObject jsonObj) {
    mContext = context;
    payPlatformList = jsonObj.optJSONArray("payList");
    for (int i = 0; i < payPlatformList.length(); i++) {
      JSONObject newItem = payPlatformList.optJSONObject(i);
      String isChoose = newItem.optString("isChoose");
      String payIcon = newItem.optString("payIcon");
      String payType = newItem.optString("payType");
      if ("1".equals(isChoose)) {
        // 设置为已选择支付方式
        setSelectedPayType(payType);
        break;
      }
    }
    // 无默认选中,默认选中第一个
    if (payPlatformList.length() > 0 && "".equals(getSelectedPayType())) {
      setSelectedPayType(payPlatformList.optJSONObject(0).optString("payType"));
    }
  }

  class ViewHolder {
    private ImageView imageIcon;
    /**
     * This holds the icon URL the row currently shows, so image callbacks can tell whether they
     * are still current.
     */
    private String url;
    private ImageView imageSelected;
  }

  public String getSelectedPayType() {
    return selectedPayType;
  }

  public void setSelectedPayType(String selectedPayType) {
    this.selectedPayType = selectedPayType;
  }

  @Override
  public int getCount() {
    return payPlatformList.length();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  public String getPayType(int position) {
    JSONObject newItem = payPlatformList.optJSONObject(position);
    return newItem.optString("payType");
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(
          R.layout.newscanpay_payplatformtypepopup_item, null);
      holder = new ViewHolder();
      holder.imageIcon = (ImageView) convertView
          .findViewById(R.id.payplatformtypeitem_paytypeicon);
      holder.imageSelected = (ImageView) convertView
          .findViewById(R.id.payplatformtypeitem_selected);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    JSONObject newItem = payPlatformList.optJSONObject(position);
    final String payIcon = newItem.optString("payIcon") + "@3x.png";
    String payType = newItem.optString("payType");
    // Selection is compared by the payType string, so items that share a payType are all marked.
    if (payType.equals(getSelectedPayType())) {
      holder.imageSelected.setVisibility(View.VISIBLE);
    } else {
      holder.imageSelected.setVisibility(View.INVISIBLE);
    }

    // The URL is stored before the request because Volley can deliver a cached bitmap
    // synchronously inside get, and that call compares against this field.
    holder.url = payIcon;
    final ViewHolder capturedHolder = holder;

    ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
    if (!(null == payIcon || payIcon.equals(""))) {
      imageLoader.get(payIcon, new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
          // An error for a URL the row no longer shows is ignored, so it cannot blank the icon of
          // a newer item.
          if (!payIcon.equals(capturedHolder.url)) {
            return;
          }
          capturedHolder.imageIcon.setImageResource(R.drawable.transparent);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
          // Responses for a URL the row no longer shows are dropped, and so is Volley's first
          // callback with a null bitmap when the image is not cached.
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
