package cn.velnonia.custom.adapter;

import android.view.View;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Click handler for one user row, branching on the adapter's flagActivity. "addFriend" runs a
 * chain of rejections before opening the add-friend dialog, "addGrouper" opens the add-member
 * dialog, and any other value does nothing.
 */
class AddFriendAdapter$1
  implements View.OnClickListener
{
  final AddFriendAdapter adapter;
  final UserInfo user;

  AddFriendAdapter$1(AddFriendAdapter adapter, UserInfo user)
  {
    this.adapter = adapter;
    this.user = user;
  }

  public void onClick(View view)
  {
    if ("addFriend".equals(this.adapter.flagActivity))
    {
      if (this.user.getId().equals(this.adapter.self.getId()))
      {
        Toast.makeText(this.adapter.activity, "不能添加自己为好友！", 0).show();
        return;
      }
      // Matching is by each stored user's id, not by map key. The first match shows a message and
      // stops the click.
      HashMap<String, UserInfo> allUsers = this.adapter.getAll_user();
      Object[] keys = allUsers.keySet().toArray();
      for (int i = 0; i < keys.length; i++)
      {
        if (allUsers.get(keys[i]).getId().equals(this.user.getId()))
        {
          Toast.makeText(this.adapter.activity, "此联系人已是我的好友，不能重复添加！", 0).show();
          return;
        }
      }
      // findTzTgList is checked with types "0", "1" and "2" in turn, each with its own message. A
      // null list is skipped, and the first id match ends the click.
      ArrayList<UserInfo> leaders = this.adapter.tzTgDao.findTzTgList(this.adapter.self.getId(), "0");
      if (leaders != null)
      {
        Iterator<UserInfo> iterator = leaders.iterator();
        while (iterator.hasNext())
        {
          if (iterator.next().getId().equals(this.user.getId()))
          {
            Toast.makeText(this.adapter.activity, "此联系人是我的团长，不能添加！", 0).show();
            return;
          }
        }
      }
      ArrayList<UserInfo> loyalFans = this.adapter.tzTgDao.findTzTgList(this.adapter.self.getId(), "1");
      if (loyalFans != null)
      {
        Iterator<UserInfo> iterator = loyalFans.iterator();
        while (iterator.hasNext())
        {
          if (iterator.next().getId().equals(this.user.getId()))
          {
            Toast.makeText(this.adapter.activity, "此联系人是我的铁杆，不能添加！", 0).show();
            return;
          }
        }
      }
      ArrayList<UserInfo> groupFans = this.adapter.tzTgDao.findTzTgList(this
        .adapter.self
        .getId(), "2");
      if (groupFans != null)
      {
        Iterator<UserInfo> iterator = groupFans.iterator();
        while (iterator.hasNext())
        {
          if (iterator.next().getId().equals(this.user.getId()))
          {
            Toast.makeText(this.adapter.activity, "此联系人是我的团粉，不能添加！", 0).show();
            return;
          }
        }
      }
      this.adapter.addFriendDialog(this.user);
      return;
    }
    if (!"addGrouper".equals(this.adapter.flagActivity))
      return;
    // Here the self check reads GpApplication.selfInfo rather than adapter.self, so selfInfo must
    // be set before this branch runs.
    this.adapter.userInfoDao = UserInfoDao.getDBProxy(this.adapter.activity);
    UserInfo selfInfo = GpApplication.getInstance().selfInfo;
    if (this.user.getId().equals(selfInfo.getId()))
    {
      Toast.makeText(this.adapter.activity, "不能添加自己到自己建的群中！", 0).show();
      return;
    }
    this.adapter.addGPMDialog(this.adapter.group, this.user);
  }
}
