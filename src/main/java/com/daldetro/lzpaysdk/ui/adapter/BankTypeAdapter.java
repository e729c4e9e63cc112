/*
 * Binds BankType entries into rows of a bank-card list. An entry with accType "2" becomes a fixed
 * add-new-card row with an arrow. Every other entry shows its bank name, a remotely loaded icon
 * and a selection mark driven by item.select. Because holders are recycled between the two kinds
 * of row, the first bind stores each view's original look in its tag, so a later bank-row bind can
 * undo what an add-card bind changed.
 */
package com.daldetro.lzpaysdk.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daldetro.lzpaysdk.PaySdk;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.data.bean.wallet.BankType;

import java.util.List;

public class BankTypeAdapter extends BaseQuickAdapter<BankType, BaseViewHolder> {

  public BankTypeAdapter(@Nullable List<BankType> data) {
    super(R.layout.lz_bank_type_item, data);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, final BankType item) {
    if ("2".equals(item.accType)) {
      helper.setText(R.id.tv_bank_name, "使用新银行卡支付");
      helper.setImageResource(R.id.iv_bank, R.mipmap.lz_add_bank_card);
      ImageView selectView = (ImageView) helper.getView(R.id.iv_bank_select);
      // Stores the layout's own selection drawable in the tag once, before the arrow replaces it,
      // so a bank row that later reuses this holder can put it back.
      if (selectView.getTag() == null) {
        selectView.setTag(selectView.getDrawable());
      }
      helper.setImageResource(R.id.iv_bank_select, R.drawable.lz_ic_right_arrow);
      helper.setVisible(R.id.iv_bank_select, true);
    } else {
      helper.setText(R.id.tv_bank_name, item.bankName);
      ImageView selectView = (ImageView) helper.getView(R.id.iv_bank_select);
      // A holder last used for the add-card row still shows the arrow, so the saved drawable is
      // restored here. No tag means the original drawable was never replaced.
      if (selectView.getTag() instanceof Drawable) {
        selectView.setImageDrawable((Drawable) selectView.getTag());
      }
      TextView nameView = (TextView) helper.getView(R.id.tv_bank_name);
      // The first bank-row bind of a holder records its default text colors. Later binds reapply
      // them, which undoes the grey set below for the last type "0" entry when that holder is
      // reused.
      if (nameView.getTag() instanceof ColorStateList) {
        nameView.setTextColor((ColorStateList) nameView.getTag());
      } else {
        nameView.setTag(nameView.getTextColors());
      }
      helper.setVisible(R.id.iv_bank_select, item.select);

      // Glide shows the wallet icon until bankImage has loaded into the row's icon view.
      RequestOptions options = new RequestOptions()
          .placeholder(R.mipmap.lz_icon_wallet);

      Glide.with(PaySdk.context)
          .load(item.bankImage)
          .apply(options)
          .into((ImageView) helper.getView(R.id.iv_bank));
      // the last entry of account type "0" is shown greyed out without a selection mark
      if ("0".equals(item.accType) && helper.getAdapterPosition() == getItemCount() - 1) {
        helper.setTextColor(R.id.tv_bank_name, Color.parseColor("#999999"));
        helper.setVisible(R.id.iv_bank_select, false);
      }
    }
  }
}
