package cn.velnonia.custom.adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

class AddFriendAdapter$3
  implements DialogInterface.OnClickListener
{
  final AddFriendAdapter adapter;
  final EditText resEditor;
  final UserInfo info;

  AddFriendAdapter$3(AddFriendAdapter adapter, EditText resEditor, UserInfo info)
  {
    this.adapter = adapter;
    this.resEditor = resEditor;
    this.info = info;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    String message = this.resEditor.getText().toString().trim();
    this.adapter.userInfoDao = UserInfoDao.getDBProxy(this.adapter.activity);
    UserInfo selfInfo = GpApplication.getInstance().selfInfo;
    String[] params = new String[2];
    params[0] = this.info.getId();
    // With a sender name, the text becomes name, "|", message; for example "abc" and "hi" give
    // "abc|hi". Without a name, only the message is sent.
    if ((selfInfo == null) || (selfInfo.getName() == null) || ("".equals(selfInfo.getName())))
      params[1] = message;
    else
      params[1] = (selfInfo.getName() + "|" + message);
    // params[0] is the target user id and params[1] the request text. When the task is an
    // AsyncTask, it goes through the instrumented execute.
    AddFriendAdapter.AddFriend task = this.adapter.new AddFriend();
    if ((task instanceof AsyncTask))
      AsyncTaskInstrumentation.execute((AsyncTask)task, params);
    else
      task.execute(params);
  }
}
