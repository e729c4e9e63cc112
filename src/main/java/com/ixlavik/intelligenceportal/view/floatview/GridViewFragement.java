/*
 * Fragment that shows the floating menu as a single-row GridView of three text items and acts on
 * taps by position. A tap on the service item asks for confirmation, then requests CALL_PHONE and
 * calls the configured service number. The feedback item opens SettingFeedbackActivity, and the
 * third item opens a website through an ACTION_VIEW intent. Lifecycle and visibility changes are
 * forwarded to Tracker.
 */
package com.ixlavik.intelligenceportal.view.floatview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.setting.SettingFeedbackActivity;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

public class GridViewFragement extends Fragment {

    private GridView gridView;
    private FloatViewAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载gridview布局文件
        View view = inflater.inflate(R.layout.grid_view, null);
        gridView = (GridView) view.findViewById(R.id.grid);
        int num;

        // The column count equals the item count, so all three items sit in one row; getMenuItems
        // builds a fresh list on each call.
        num = getMenuItems().size();
        gridView.setNumColumns(num);
        // 初始化适配器
        menuAdapter = new FloatViewAdapter(getActivity(), getMenuItems());

        // 将GridView传给适配器
        menuAdapter.gridView = gridView;
        // 对GridView设置Adapter
        gridView.setAdapter(menuAdapter);
        // Tracker.onItemClick reports every tap before the position is checked.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Tracker.onItemClick(adapterView, view, i, l);
                // Positions follow the order in getMenuItems: 0 is the service call, 1 feedback, 2
                // the website, so reordering that list means changing these branches.
                if (i == 0) {
                    IpApplication.getInstance();
                    // The number dialed is this servicetel config value, read when the item is
                    // tapped, while the dialog text shows getServicePhoneNum() instead.
                    final String value = IpApplication.configMap.get("servicetel").getValue();
                    ConfirmTipDialog dialog = ConfirmTipDialog.newInstance("提示", "确认拨打客服电话:" + IpApplication.getInstance().getServicePhoneNum() + "?",
                            "取 消", getResources()
                                    .getString(R.string.exit_ok));
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                    // The call flow runs only from the dialog's leftCallback; no callback is set
                    // for the other button.
                    dialog.leftCallback = new ClickCallback() {
                        @Override
                        public void Onclick() {

                            // A null or empty number ends with a toast and no permission request.
                            if (value == null || "".equals(value)) {
                                Toast.makeText(getActivity(), "无法获得电话号码", Toast.LENGTH_LONG).show();
                            } else {

                                // AndPermission asks for CALL_PHONE; onGranted places the call,
                                // onDenied reports the refusal, and start() begins the request.
                                AndPermission.with(getActivity())

                                        .permission(Manifest.permission.CALL_PHONE)

                                        .rationale(new Rationale() {
                                            @Override
                                            public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                                                executor.execute();
                                            }
                                        })

                                        .onGranted(new Action() {
                                            @Override
                                            public void onAction(List< String > data) {
                                                try {
                                                    // ACTION_CALL dials without the dialer's
                                                    // confirmation and needs CALL_PHONE. Any exception
                                                    // is printed and shown as a toast. phoneCallStarted is set
                                                    // only if startActivity returns.
                                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + value));
                                                    startActivity(intent);
                                                    RegisterPrefs.flagB = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getActivity(), "无法拨打电话", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        })

                                        .onDenied(new Action() {
                                            @Override
                                            public void onAction(List< String > data) {
                                                // Denial places no call; the denied permissions are
                                                // passed to PermissionHelper for display.
                                                AndPermission.hasAlwaysDeniedPermission(getActivity(), data);
                                                PermissionHelper.showDeniedPermissions(getActivity(), data);
                                            }
                                        })
                                        .start();
                            }


                        }
                    };
                } else if (i == 1) {
                    Intent intent = new Intent(getActivity(), SettingFeedbackActivity.class);
                    startActivity(intent);
                } else if (i == 2) {
                    // Opens the site in whichever app handles ACTION_VIEW for this URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.city-portal.example/"));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * The order of these labels sets both their display order and the click positions handled
     * above.
     */
    private static List<String> getMenuItems() {
        List<String> list = new ArrayList<>();
        list.add("客服");
        list.add("意见反馈");
        list.add("官网");
        return list;
    }

    /**
     * Each lifecycle and visibility override reports to Tracker first, then runs the normal
     * Fragment behavior.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
