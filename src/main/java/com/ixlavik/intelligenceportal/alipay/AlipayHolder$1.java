package com.ixlavik.intelligenceportal.alipay;

import android.content.DialogInterface;

import com.bytedance.applog.tracker.Tracker;

public final class AlipayHolder$1
  implements DialogInterface.OnClickListener
{
  final AlipayHolder holder;

  public AlipayHolder$1(AlipayHolder holder)
  {
    this.holder = holder;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Tracker.onClick(dialog, which);
    this.holder.activity.finish();
  }
}
