/*
 * Lists group members, marking creators and administrators with a role icon and drawing each head
 * through CommonUtil.createHead from the member's head ID, online flag and id. Tapping a head
 * opens RtxPersonCardsActivity for that member's id. The constructor splits a tab-separated id
 * string once, and members whose id matches one of its entries after the first get a fixed suffix
 * on their name. removeItem and addItem change the shared list in place and do not notify the
 * view, so callers refresh it themselves.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxPersonCardsActivity;

import com.bytedance.applog.tracker.Tracker;

import java.util.List;

public class GrouperAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<UserInfo> list;
    private Context context;
    private String[] personIds;

    public GrouperAdapter(Context context, List<UserInfo> list, String ids) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        // An empty string leaves personIds null, and getView checks for that before matching.
        // Split with limit -1 keeps trailing empty entries, so "a\tb\t" gives the three entries
        // "a", "b" and "".
        if (!"".equals(ids)) {
            this.personIds = ids.split("\t", -1);
        }
    }

    public int getCount() {
        return this.list.size();
    }

    public UserInfo getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * 删除一条群成员
     */

    public void removeItem(UserInfo user) {
        list.remove(user);
    }

    /**
     * 添加群成员
     */

    public void addItem(UserInfo userInfo) {
        list.add(userInfo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.gp_grouper, null);
        }
        UserInfo user = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.chat_role);

        // Role "2" shows the creator icon, "1" shows the administrator icon, and "0" clears the
        // image.
        if ("2".equals(user.getRole())) {
            icon.setImageResource(R.drawable.gp_group_creator);
            icon.setVisibility(View.VISIBLE);
        } else if ("1".equals(user.getRole())) {
            icon.setImageResource(R.drawable.gp_group_administrator);
            icon.setVisibility(View.VISIBLE);
        } else if ("0".equals(user.getRole())){
            icon.setImageDrawable(null);
        }

        ImageView group_item_head = (ImageView) convertView.findViewById(R.id.group_item_head);
        group_item_head.setImageBitmap(CommonUtil.createHead(context.getResources(), user.getHeadID(), user.isOnline(), user.getId()));

        TextView name = (TextView) convertView.findViewById(R.id.groupname);
        TextView type = (TextView) convertView.findViewById(R.id.my_type);
        type.setText(user.getPhone());

        name.setText(user.getName());
        if (personIds != null) {
            // Matching starts at index 1, so the first tab-separated entry is never compared: with
            // "x\tu7", only a member whose id is "u7" gets the suffix.
            for (int value = 1; value < personIds.length; value++) {
                if (user.getId().equals(personIds[value])) {
                    name.setText(user.getName() + "(\u03b4\ufffd\ufffd)");
                    break;
                }
            }
        }
        // A new listener is built on every bind and captures this row's user, so a recycled row
        // opens the card of the member it currently shows.
        group_item_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                Intent intent = new Intent(context, RtxPersonCardsActivity.class);
                intent.putExtra("userId", user.getId());
                context.startActivity(intent);
            }
        });
        TextView groupnotice = (TextView) convertView.findViewById(R.id.groupnotice);
        groupnotice.setText("(" + user.getId() + ")");
        groupnotice.setText(user.getId());
        return convertView;
    }

    public List<UserInfo> getList() {
        return list;
    }

    public void setList(List<UserInfo> list) {
        this.list = list;
    }
}
