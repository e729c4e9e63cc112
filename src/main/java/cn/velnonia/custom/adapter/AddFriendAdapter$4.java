package cn.velnonia.custom.adapter;

import android.content.DialogInterface;

class AddFriendAdapter$4
  implements DialogInterface.OnClickListener
{
  final AddFriendAdapter adapter;

  AddFriendAdapter$4(AddFriendAdapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * Dismisses the dialog and sends nothing.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
