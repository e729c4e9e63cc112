package cn.velnonia.custom.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.TzTgDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_AddUserToGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_NewFriendRequest_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The people AddFriendActivity found: each row's add button (AddClickListener) asks a friend
 * request ("addFriend") or adds the person to the group ("addGrouper"), each after a confirm dialog.
 */
public class AddFriendAdapter extends BaseAdapter {

    final RtxBaseActivity activity;
    final String flagActivity;
    final Group group;
    final UserInfo self;
    final TzTgDao tzTgDao;
    UserInfoDao userInfoDao;
    /** The member being added and its group, kept for the answer of the add. */
    UserInfo gpm_add;
    Group gp;
    private List<UserInfo> users = new ArrayList<UserInfo>();

    public AddFriendAdapter(RtxBaseActivity activity, String flagActivity, Group group) {
        this.activity = activity;
        this.flagActivity = flagActivity;
        this.group = group;
        this.self = GpApplication.getInstance().selfInfo;
        this.tzTgDao = TzTgDao.getInstance(activity);
        this.userInfoDao = UserInfoDao.getDBProxy(activity);
    }

    public void setData(List<UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /** The user's friends by id. */
    HashMap<String, UserInfo> getAll_user() {
        HashMap<String, UserInfo> all = new HashMap<String, UserInfo>();
        for (UserInfo u : userInfoDao.findFriend(self.getId())) {
            all.put(u.getId(), u);
        }
        return all;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gp_add_friend_item, parent, false);
        }
        UserInfo user = getItem(position);
        ((ImageView) convertView.findViewById(R.id.head)).setImageBitmap(
                CommonUtil.createHead(activity.getResources(), user.getHeadID(), user.getId()));
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getName());
        convertView.findViewById(R.id.add).setOnClickListener(new AddClickListener(this, user));
        return convertView;
    }

    /** Shows whom the request goes to (read only) and takes its message. */
    void addFriendDialog(UserInfo info) {
        EditText to = new EditText(activity);
        to.setText(info.getName());
        to.setFilters(new InputFilter[]{new FriendNameFilter(this)});
        EditText resEditor = new EditText(activity);
        resEditor.setId(R.id.gp_add_friend_reason);
        resEditor.setHint(R.string.gp_add_friend_hint);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(to);
        body.addView(resEditor);
        new AlertDialog.Builder(activity).setTitle(R.string.gp_add_friend).setView(body)
                .setPositiveButton(R.string.gp_ok, new SendFriendRequestListener(this, resEditor, info))
                .setNegativeButton(R.string.gp_cancel, new CancelFriendRequestListener(this)).show();
    }

    /** Asks to confirm adding the user to the group. */
    void addGPMDialog(Group group, UserInfo userInfo) {
        EditText text = new EditText(activity);
        text.setText(activity.getString(R.string.gp_add_grouper_confirm, userInfo.getName(), group.getName()));
        text.setFilters(new InputFilter[]{new GrouperConfirmFilter(this)});
        new AlertDialog.Builder(activity).setTitle(R.string.gp_add_grouper).setView(text)
                .setPositiveButton(R.string.gp_ok, new AddGrouperListener(this, group, userInfo))
                .setNegativeButton(R.string.gp_cancel, new CancelAddGrouperListener(this)).show();
    }

    /** params: the user's id, the request's text. */
    class AddFriend extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            MarsServiceProxy.send(new CMD_NewFriendRequest_TaskWrapper(params[0], params[1]) {
                @Override
                public void onOK() {
                    activity.makeTextShort("请求发送成功");
                }

                @Override
                public void onError() {
                    activity.makeTextShort("请求发送失败");
                }
            });
            return null;
        }
    }

    /** params: the group's id, the user's id. */
    class AddGrouper extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            MarsServiceProxy.send(new CMD_AddUserToGroup_TaskWrapper(params[0], params[1]) {
                @Override
                public void onOK() {
                    GroupDao.getDBProxy(activity).saveGroupMem(gp, self.getId(), gpm_add);
                    activity.makeTextShort("添加成功");
                    activity.setResult(RtxBaseActivity.RESULT_OK);
                }

                @Override
                public void onError() {
                    activity.makeTextShort("添加失败");
                }
            });
            return null;
        }
    }

    /**
     * Click handler for one user row, branching on the adapter's flagActivity. "addFriend" runs a
     * chain of rejections before opening the add-friend dialog, "addGrouper" opens the add-member
     * dialog, and any other value does nothing.
     */
    private static class AddClickListener
      implements View.OnClickListener
    {
      final AddFriendAdapter adapter;
      final UserInfo user;

      AddClickListener(AddFriendAdapter adapter, UserInfo user)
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
            Toast.makeText(this.adapter.activity, "不能添加自己为好友！", Toast.LENGTH_SHORT).show();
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
              Toast.makeText(this.adapter.activity, "此联系人已是我的好友，不能重复添加！", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(this.adapter.activity, "此联系人是我的团长，不能添加！", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(this.adapter.activity, "此联系人是我的铁杆，不能添加！", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(this.adapter.activity, "此联系人是我的团粉，不能添加！", Toast.LENGTH_SHORT).show();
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
          Toast.makeText(this.adapter.activity, "不能添加自己到自己建的群中！", Toast.LENGTH_SHORT).show();
          return;
        }
        this.adapter.addGPMDialog(this.adapter.group, this.user);
      }
    }

    private static class FriendNameFilter
      implements InputFilter
    {
      final AddFriendAdapter adapter;

      FriendNameFilter(AddFriendAdapter adapter)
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

    private static class SendFriendRequestListener
      implements DialogInterface.OnClickListener
    {
      final AddFriendAdapter adapter;
      final EditText resEditor;
      final UserInfo info;

      SendFriendRequestListener(AddFriendAdapter adapter, EditText resEditor, UserInfo info)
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
          AsyncTaskInstrumentation.execute(task, params);
        else
          task.execute(params);
      }
    }

    private static class CancelFriendRequestListener
      implements DialogInterface.OnClickListener
    {
      final AddFriendAdapter adapter;

      CancelFriendRequestListener(AddFriendAdapter adapter)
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

    private static class GrouperConfirmFilter
      implements InputFilter
    {
      final AddFriendAdapter adapter;

      GrouperConfirmFilter(AddFriendAdapter adapter)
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

    private static class AddGrouperListener
      implements DialogInterface.OnClickListener
    {
      final AddFriendAdapter adapter;
      final Group group;
      final UserInfo userInfo;

      AddGrouperListener(AddFriendAdapter adapter, Group group, UserInfo userInfo)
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
          AsyncTaskInstrumentation.execute(task, params);
        else
          task.execute(params);
        // The user and group are stored on the adapter when the task is started. A later confirm
        // overwrites both fields.
        this.adapter.gpm_add = this.userInfo;
        this.adapter.gp = this.group;
      }
    }

    private static class CancelAddGrouperListener
      implements DialogInterface.OnClickListener
    {
      final AddFriendAdapter adapter;

      CancelAddGrouperListener(AddFriendAdapter adapter)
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
}
