package cn.velnonia.custom.adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

class AddFriendAdapter$6
  implements DialogInterface.OnClickListener
{
  final AddFriendAdapter adapter;
  final Group group;
  final UserInfo userInfo;

  AddFriendAdapter$6(AddFriendAdapter adapter, Group group, UserInfo userInfo)
  {
    this.adapter = adapter;
    this.group = group;
    this.userInfo = userInfo;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // params[0] is the group id and params[1] the id of the user being added.
    String[] params = new String[2];
    params[0] = this.group.getId();
    params[1] = this.userInfo.getId();
    AddFriendAdapter.AddGrouper task = this.adapter.new AddGrouper();
    if ((task instanceof AsyncTask))
      AsyncTaskInstrumentation.execute((AsyncTask)task, params);
    else
      task.execute(params);
    // The user and group are stored on the adapter when the task is started. A later confirm
    // overwrites both fields.
    this.adapter.gpm_add = this.userInfo;
    this.adapter.gp = this.group;
  }
}
