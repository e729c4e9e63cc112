/*
 * Lays out a twelve-key numeric pad whose key faces depend only on adapter position, ignoring the
 * Integer item. Each key's height is a quarter of 31% of the screen height; on a 1920px screen,
 * 1920 * 0.31 * 0.25 = 148.8 is cast down to 148px.
 */
package com.daldetro.lzpaysdk.ui.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.util.UiUtils;

import java.util.List;

public class KeyBoardAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

  public KeyBoardAdapter(List<Integer> data){
    super(R.layout.lz_keyboard_item, data);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, Integer item) {
    FrameLayout keyboard = helper.getView(R.id.rl_keyboard);
    ViewGroup.LayoutParams layoutParams = keyboard.getLayoutParams();
    layoutParams.height = (int) (UiUtils.getScreenHeight() * 0.31 * 0.25);
    keyboard.setLayoutParams(layoutParams);
    // Position 9 is a blank grey key, 10 shows zero and 11 is the grey delete key. Every other
    // position shows position + 1, so positions 0 to 8 read 1 to 9.
    if (helper.getAdapterPosition() == 9){
      helper.setBackgroundColor(R.id.rl_keyboard, Color.parseColor("#E3E6ED"));
    } else if (helper.getAdapterPosition() == 10){
      helper.setText(R.id.tv_keyboard, "0");
      helper.setVisible(R.id.tv_keyboard, true);
    } else if (helper.getAdapterPosition() == 11){
      helper.setBackgroundColor(R.id.iv_keyboard, Color.parseColor("#E3E6ED"));
      helper.setImageResource(R.id.iv_keyboard, R.mipmap.lz_keyboard_delete);
      helper.setVisible(R.id.iv_keyboard, true);
    } else {
      helper.setText(R.id.tv_keyboard, helper.getAdapterPosition() + 1 + "");
      helper.setVisible(R.id.tv_keyboard, true);
    }
  }
}
