package cn.velnonia.custom.adapter;

import android.content.DialogInterface;

class AddFriendAdapter$7
  implements DialogInterface.OnClickListener
{
  final AddFriendAdapter adapter;

  AddFriendAdapter$7(AddFriendAdapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * Dismisses the dialog and does nothing else.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
