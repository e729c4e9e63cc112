/*
 * Draws one password slot per data item and shows the dot in the first filledPositions.size()
 * slots, so only the size of that shared list matters, not what it holds.
 */
package com.daldetro.lzpaysdk.ui.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daldetro.lzpaysdk.R;

import java.util.List;

public class PasswordAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

  /**
   * Held by reference; the owner changes it and must refresh the adapter for the dots to update.
   */
  private List<Integer> filledPositions;

  public PasswordAdapter(List<Integer> data, List<Integer> filledPositions) {
    super(R.layout.lz_password_item, data);
    this.filledPositions = filledPositions;
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, Integer item) {
    if (helper.getAdapterPosition() < filledPositions.size()) {
      helper.setVisible(R.id.iv_password, true);
    } else {
      helper.setVisible(R.id.iv_password, false);
    }
  }
}
