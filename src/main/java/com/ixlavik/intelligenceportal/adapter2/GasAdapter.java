/*
 * Binds a list of gas accounts to rows showing the card number and any arrears, and routes taps on
 * each row to viewing, rebinding, editing or deleting that account. A mode chosen through setMode
 * decides which of the arrow, edit and delete icons each row shows and whether tapping the row
 * body opens anything. One click listener per row serves the body, edit and delete icons and tells
 * them apart by view id. Deletion goes through a confirmation dialog whose callback sends request
 * 67 through the shared RequestSender and shows the activity's popup dialog.
 */
package com.ixlavik.intelligenceportal.adapter2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasBindActivity;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasItem;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class GasAdapter extends BaseAdapter {
    final BaseActivity activity;
    final List<GasItem> items;
    final RequestSender requestClient;

    /**
     * 0 shows the arrow and makes the row body clickable, 1 shows the edit icon and 2 shows the
     * delete icon. It starts at 0.
     */
    private int mode = 0;

    /**
     * Caches the seven child views found once when a row is inflated, so recycled rows skip the
     * lookups.
     */
    final class ViewHolder {
        RelativeLayout container;
        TextView accountText;
        TextView addressText;
        TextView arrearageText;
        ImageView arrowIcon;
        ImageView editButton;
        ImageView deleteButton;
    }

    public GasAdapter(BaseActivity activity,
                      List<GasItem> items,
                      RequestSender requestClient) {
        this.activity = activity;
        this.items = items;
        this.requestClient = requestClient;
    }

    public final int getCount() {
        return this.items.size();
    }

    /**
     * No id or item is exposed. Every position yields 0 and null, so getView and the click
     * handlers read the items list directly.
     */
    public final long getItemId(int i) {
        return 0L;
    }

    public final Object getItem(int i) {
        return null;
    }

    /**
     * notifyDataSetChanged rebinds the rows already on screen, so they pick up the new icon
     * visibility.
     */
    public final void setMode(int mode){
        this.mode = mode;
        notifyDataSetChanged();
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final LayoutInflater inflater = LayoutInflater.from(this.activity);
        ViewHolder holder = null;
        // A fresh row is inflated without a parent and its holder is stored as the tag. Recycled
        // rows reuse that holder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.gas_accountitem, null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) view.findViewById(R.id.gas_list);
            holder.accountText = ( (TextView) view.findViewById(R.id.gas_account));
            holder.addressText = ( (TextView) view.findViewById(R.id.gas_address));
            holder.arrowIcon = ( (ImageView) view.findViewById(R.id.gas_arrow));
            holder.deleteButton = ( (ImageView) view.findViewById(R.id.gas_delete));
            holder.editButton = ( (ImageView) view.findViewById(R.id.gas_edit));
            holder.arrearageText = ( (TextView) view.findViewById(R.id.gas_arrearage));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GasItem gasItem = this.items.get(position);
        holder.accountText.setText("卡号：" + gasItem.getBandingAccount());
        holder.addressText.setText("");
        // The address line is always hidden and takes no space.
        holder.addressText.setVisibility(View.GONE);
        String gas_arrearage = gasItem.getArrearage();
        // A null or empty arrears value clears the text, so a recycled row does not keep the
        // previous account's amount.
        if ((gas_arrearage == null) || ("".equals(gas_arrearage))) {
            holder.arrearageText.setText("");
        } else {
            holder.arrearageText.setText(PortalInfoUtils.buildDetailSpan(this.activity, gas_arrearage));
        }
        // position is captured here, and the listener is replaced on every getView. Each click
        // therefore acts on the row currently bound to this view.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public final void onClick(View v) {
                Tracker.onClick(v);
                Intent intent;
                int id = v.getId();
                // Tapping the row body acts only in mode 0. In the other modes it does nothing.
                if (id == R.id.gas_list) {
                        if (mode == 0) {
                            String gas_del_flag = GasAdapter.this.items.get(position).getDelFlag();
                            // The delete flag is compared as text. 0 opens the account detail
                            // screen with the whole item, 2 opens the bind screen marked as a
                            // password change, and any other value does nothing.
                            if (gas_del_flag.equals("0")) {
                                intent = new Intent(
                                        GasAdapter.this.activity,
                                        NewGasActivity.class);
                                intent.putExtra("gasitem",
                                        (Serializable) GasAdapter.this.items.get(position));
                                // Before the detail screen starts, the item's id, bound account
                                // and bound password are stored through the PortalInfoUtils
                                // setters. The flag-2 path below stores only the account and
                                // password.
                                PortalInfoUtils.setUserName(items.get(position).getId());
                                PortalInfoUtils.setAccessToken(items.get(position).getBandingAccount());
                                PortalInfoUtils.setUserPhone(items.get(position).getBandingPassword());
                                GasAdapter.this.activity.startActivity(intent);
                            } else if (gas_del_flag.equals("2")){
                                intent = new Intent(
                                        GasAdapter.this.activity,
                                        NewGasBindActivity.class);
                                intent.putExtra("familyid",
                                        GasAdapter.this.items.get(position).getFamilyId());
                                intent.putExtra("ispasswordchanged", true);
                                PortalInfoUtils.setAccessToken(items.get(position).getBandingAccount());
                                PortalInfoUtils.setUserPhone(items.get(position).getBandingPassword());
                                GasAdapter.this.activity.startActivity(intent);
                            }
                        }
                } else if (id == R.id.gas_delete) {
                        // The dialog is shown before its leftCallback is assigned. The callback
                        // looks up the row's id by position when it runs, not when the dialog
                        // opened.
                        final ConfirmTipDialog confirmTipDialog = ConfirmTipDialog.newInstance("提示", "是否确认删除？",
                                "取 消", activity.getResources().getString(R.string.exit_ok));
                        confirmTipDialog.show(activity.getSupportFragmentManager(), "");
                        confirmTipDialog.leftCallback = new ClickCallback() {
                            @Override
                            public void Onclick() {
                                HashMap paramsMap = new HashMap();
                                paramsMap.put("id",
                                        GasAdapter.this.items.get(position).getId());
                                requestClient.sendEncryptedRequest(67, paramsMap);
                                // The request is sent whether or not the activity has a popup
                                // dialog.
                                if (activity.mPopupDialog != null
                                        && !activity.
                                        mPopupDialog.isShowing()) {
                                    activity.mPopupDialog.show();
                                }
                            }
                        };
                } else if (id == R.id.gas_edit) {
                        // Editing opens the same bind screen as the flag-2 path with the same
                        // extras, but stores only the bound account, not the password.
                        intent = new Intent(activity,NewGasBindActivity.class);
                        intent.putExtra("familyid",
                                GasAdapter.this.items.get(position).getFamilyId());
                        intent.putExtra("ispasswordchanged", true);
                        PortalInfoUtils.setAccessToken(items.get(position).getBandingAccount());
                        activity.startActivity(intent);
                }
            }
        };
        // All three views share one listener, so the id check inside onClick is what separates
        // their actions.
        holder.container.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);
        holder.editButton.setOnClickListener(clickListener);
        // Any mode outside 0–2 leaves whatever visibility
        // the recycled row last had.
        switch (mode)
        {
            // GONE removes the hidden icons from the layout, so the visible one can take their
            // space.
            case 0:
                holder.deleteButton.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.GONE);
                break;
            case 1:
                holder.deleteButton.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.GONE);
                break;
        }

        return view;
    }
}
