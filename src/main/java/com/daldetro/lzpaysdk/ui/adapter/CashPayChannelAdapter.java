/*
 * Binds payment channels into rows sized so that four of them fill the RecyclerView's current
 * height. Each row shows the channel name, an icon picked from a fixed table by the numeric
 * channel id, an optional badge, an error note, a text remark and a selection mark. The public
 * selectedPosition is only read during binding, so whoever changes it must refresh the rows for
 * the marks to move.
 */
package com.daldetro.lzpaysdk.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.data.bean.cash.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class CashPayChannelAdapter extends BaseQuickAdapter<OrderInfo.PayChannel, BaseViewHolder> {

  /**
   * Indexed by channel id minus one, so ids 1 to 4 pick the four icons in the order the
   * constructor adds them.
   */
  private List<Integer> channelIcons = new ArrayList<>();
  /**
   * Its height is read on every bind to size the rows.
   */
  private RecyclerView recyclerView;

  /**
   * Adapter position that gets the selected mark; starts at the first row.
   */
  public int selectedPosition = 0;

  public CashPayChannelAdapter(@Nullable List<OrderInfo.PayChannel> data, RecyclerView recyclerView) {
    super(R.layout.lz_pay_channel_item, data);

    this.recyclerView = recyclerView;
    channelIcons.add(R.mipmap.lz_cash_nj);
    channelIcons.add(R.mipmap.lz_cash_alipay);
    channelIcons.add(R.mipmap.lz_cash_wx);
    channelIcons.add(R.mipmap.lz_cash_yl);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, final OrderInfo.PayChannel item) {
    ViewGroup.LayoutParams itemParams = helper.itemView.getLayoutParams();
    // Example: an 800px-tall list gives 200px rows and a 40px spacer. If the list has not been
    // laid out yet, its height is 0 and the rows get zero height.
    itemParams.height = recyclerView.getHeight() / 4;
    helper.itemView.setLayoutParams(itemParams);

    ViewGroup.LayoutParams spaceParams = helper.getView(R.id.pay_channel_space).getLayoutParams();
    spaceParams.height = itemParams.height / 5;
    helper.getView(R.id.pay_channel_space).setLayoutParams(spaceParams);

    if (!TextUtils.isEmpty(item.PAY_CHANNEL_NAME)) {
      helper.setText(R.id.pay_channel_name, item.PAY_CHANNEL_NAME);
    }
    // A non-numeric id throws NumberFormatException, and an id outside 1 to 4 falls outside the
    // icon list.
    if (!TextUtils.isEmpty(item.PAY_CHANNEL_ID)) {
      // channel icons index from 0
      helper.setImageResource(R.id.pay_channel_icon, channelIcons.get(Integer.parseInt(item.PAY_CHANNEL_ID) - 1));
    }

    // if PAY_IMG_REMARK is not empty, show the remark badge for the payment channel
    if (!TextUtils.isEmpty(item.PAY_IMG_REMARK)) {
      helper.setText(R.id.pay_channel_tv_remark, item.PAY_IMG_REMARK);
      helper.setVisible(R.id.pay_channel_rl_remark, true);
    } else {
      // setGone with false sets the badge to GONE, so an empty remark takes no space.
      helper.setGone(R.id.pay_channel_rl_remark, false);
    }

    if (!TextUtils.isEmpty(item.ERR_REMARK)) {
      helper.setText(R.id.pay_channel_tv_unavailable, "(" + item.ERR_REMARK + ")");
      helper.setVisible(R.id.pay_channel_tv_unavailable, true);
    } else {
      helper.setGone(R.id.pay_channel_tv_unavailable, false);
    }

    // if PAY_REMARK is not empty, display text remark for payment channel
    if (!TextUtils.isEmpty(item.PAY_REMARK)) {
      helper.setText(R.id.pay_channel_tv_mark, item.PAY_REMARK);
      helper.setVisible(R.id.pay_channel_tv_mark, true);
      // The spacer is removed while the text remark shows and is made visible only when there is
      // none, so the two share the same vertical room.
      helper.setGone(R.id.pay_channel_space, false);
    } else {
      helper.setGone(R.id.pay_channel_tv_mark, false);
      helper.setGone(R.id.pay_channel_space, true);
    }

    if (!TextUtils.isEmpty(item.PAY_STATE)) {
      // PAY_STATE 0 shows the unavailable mark whatever the position. Any other number compares
      // the position with selectedPosition. An empty state leaves a recycled row's previous mark
      // in place.
      if (Integer.parseInt(item.PAY_STATE) == 0) {
        helper.setImageResource(R.id.pay_channel_select, R.mipmap.lz_cash_unavailable);
      } else {
        if (helper.getAdapterPosition() == selectedPosition) {
          helper.setImageResource(R.id.pay_channel_select, R.mipmap.lz_cash_select);
        } else {
          helper.setImageResource(R.id.pay_channel_select, R.mipmap.lz_cash_unselect);
        }
      }
    }
  }
}
