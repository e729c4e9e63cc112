package cn.velnonia.custom.adapter;

import android.text.InputFilter;
import android.text.Spanned;

class AddFriendAdapter$5
  implements InputFilter
{
  final AddFriendAdapter adapter;

  AddFriendAdapter$5(AddFriendAdapter adapter)
  {
    this.adapter = adapter;
  }

  // Rejects any new input and keeps the existing text unchanged.
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd)
  {
    if (source.length() > 0)
      return "";
    // An empty source means a deletion. Returning the replaced span puts it back, so deletions are
    // undone as well.
    return dest.subSequence(destStart, destEnd);
  }
}
