/*
 * Binds a list of water accounts to rows showing the account, address and any arrears, with edit
 * and delete icons whose visibility follows a display mode. The delete icon opens a confirmation
 * dialog whose callback sends request 67 with the account's binding id and shows the activity's
 * popup dialog. The edit icon opens the water bind screen in edit mode for that account. The
 * family id is fixed for each adapter and is passed on every edit.
 */
package com.ixlavik.intelligenceportal.adapter2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterBindActivity;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterFee;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.HashMap;
import java.util.List;

public final class WaterAdapter extends BaseAdapter {
    private RequestSender requestClient;
    private BaseActivity activity;
    private List<WaterInfo> waters;
    private String familyId;
    /**
     * 0 shows the arrow, 1 the edit icon and 2 the delete icon. The field is public, but writing
     * it directly skips the rebind that setMode triggers.
     */
    public int mode = 0;

    public WaterAdapter(BaseActivity activity,
                        RequestSender requestClient,
                        List<WaterInfo> waters,
                        String familyId) {
        this.requestClient = requestClient;
        this.activity = activity;
        this.waters = waters;
        this.familyId = familyId;
    }

    public void setMode(int newMode){
        mode = newMode;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.waters.size();
    }

    /**
     * Every position yields id 0 and a null item, and getView reads the waters list directly.
     */
    public long getItemId(int i) {
        return 0L;
    }

    public Object getItem(int i) {
        return null;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder = null;
        // Rows are inflated with the activity's inflater and no parent. The holder saved as the
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.water_accountlistitem, null);
            holder = new ViewHolder();
            holder.arrowIcon = (ImageView) view.findViewById(
                    R.id.water_arraw);
            holder.deleteButton = ( (ImageView) view.findViewById(R.id.water_delete));
            holder.editButton = ( (ImageView) view.findViewById(R.id.water_edit));
            holder.accountText = ( (TextView) view.findViewById(R.id.water_account));
            holder.addressText = ( (TextView) view.findViewById(R.id.water_address));
            holder.arrearageText = ( (TextView) view.findViewById(R.id.water_arrearage));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.accountText.setText("卡号：" + waters.get(position).getAccount());
        // Concatenating with an empty string turns a null address into the text null.
        holder.addressText.setText("" + waters.get(position).getWaterAddr());
        // Arrears come from the nested fee object. With no fee the value stays empty and the text
        // is cleared, so a recycled row drops the previous amount.
        WaterFee fee = waters.get(position).getWaterFee();
        String arrears = "";
        if (fee != null)
        {
            arrears = fee.getArrearage();
        }
        if (arrears == null || "".equals(arrears)) {
            holder.arrearageText.setText("");
        } else {
            holder.arrearageText.setText(PortalInfoUtils.buildDetailSpan(activity, arrears));
        }

        // New listeners replace the old ones on every bind, so position always refers to the row
        // now shown in this view.
        holder.deleteButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ConfirmTipDialog confirmTipDialog = ConfirmTipDialog.newInstance("确认", "是否确认删除该帐号", "取消", "确定");
                // The callback is assigned before show and looks up the binding id by position
                // when it runs.
                confirmTipDialog.leftCallback = new ClickCallback() {
                    @Override
                    public void Onclick() {
                        HashMap paramsMap = new HashMap();
                        paramsMap.put("id",
                                waters.get(position).getBindingID());
                        requestClient.sendEncryptedRequest(
                                67, paramsMap);
                        if (activity.mPopupDialog != null
                                && !activity.mPopupDialog.isShowing()) {
                            activity.mPopupDialog.show();
                        }
                    }
                };
                confirmTipDialog.show(activity.getSupportFragmentManager(), "tag");
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = new Intent(activity, NewWaterBindActivity.class);
                // Only the account identifies the row to the edit screen, and the family id is the
                // one given to the constructor.
                intent.putExtra("water_oper", "water_edit");
                intent.putExtra("familyid", familyId);
                intent.putExtra("account", waters.get(position).getAccount());
                activity.startActivity(intent);
            }
        });

        // Unlike GONE, INVISIBLE keeps each hidden icon's space, so the row layout stays the same
        // across modes. A mode outside 0 to 2 keeps the recycled row's last visibility.
        switch (mode)
        {
            case 0:
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.editButton.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
        }

        return view;
    }

    /**
     * Holds the six child views looked up once for each inflated row.
     */
    final class ViewHolder {
        ImageView arrowIcon;
        ImageView editButton;
        ImageView deleteButton;
        TextView accountText;
        TextView addressText;
        TextView arrearageText;

        ViewHolder() {
        }
    }
}
