/*
 * A page slot that holds one swappable operating module and lets the user delete it or pick a
 * replacement. inflateLayout must run first: it caches the child views, wires the clicks and sizes
 * the container by module type. addChild and removeAllChildren keep the delete button and
 * selectedModule in step with what is shown. Both click paths edit the page's moduleIds at the
 * index where operateItems holds this view, save them, clear page.cachedData and rebuild the page
 * from the JSON stored under "homeinfodata".
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.view.PinnedHeaderListView;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营模块的一个显示单元
 */
public final class OperateModuleView extends LinearItem2 implements View.OnClickListener {

    /**
     * 当前显示的运营模块
     */
    public LinearItem selectedModule;

    /**
     * Cached result of getRootView(), set in inflateLayout; the fields below are null until then.
     */
    private View rootView;
    private RelativeLayout contentLayout4;
    private RelativeLayout itemContent;
    private RelativeLayout deleteButton;

    @Override
    public void inflateLayout(int layoutId) {
        super.inflateLayout(layoutId);
        rootView = getRootView();

        contentLayout4 = (RelativeLayout) rootView.findViewById(R.id.operate_moudlecontent);
        itemContent = (RelativeLayout) rootView.findViewById(R.id.operate_itemcontent);
        deleteButton = (RelativeLayout) rootView.findViewById(R.id.operate_delete);
        deleteButton.setOnClickListener(this);
        itemContent.setOnClickListener(this);


        // Types "A" and "D" use the content1 height and "B" uses the other dimension; any other
        // type keeps the height given in the layout file.
        String moduleType = getModuleType();

        if ("A".equals(moduleType)) {
            int iHeight = IpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.new_city_item_content1_Height);
            ViewGroup.LayoutParams layout_params = contentLayout4.getLayoutParams();
            layout_params.height = iHeight;
            contentLayout4.setLayoutParams(layout_params);
        } else if ("B".equals(moduleType)) {
            int iHeight = IpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.new_city_item_content_Height);
            ViewGroup.LayoutParams layout_params = contentLayout4.getLayoutParams();
            layout_params.height = iHeight;
            contentLayout4.setLayoutParams(layout_params);
        } else if ("D".equals(moduleType)) {
            int iHeight = IpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.new_city_item_content1_Height);
            ViewGroup.LayoutParams layout_params = contentLayout4.getLayoutParams();
            layout_params.height = iHeight;
            contentLayout4.setLayoutParams(layout_params);
        }

    }

    @Override
    public void removeAllChildren() {
        selectedModule = null;
        itemContent.removeAllViews();
        deleteButton.setVisibility(View.INVISIBLE);
        super.removeAllChildren();
    }

    @Override
    public void addChild(LinearItem child) {
        if (child instanceof LinearItem2) {
            View itemView = ((LinearItem2) child).getRootView();
            // -1, -1 is MATCH_PARENT in both directions, so the child's view fills the slot.
            itemContent.addView(itemView, new ViewGroup.LayoutParams(-1, -1));

            // A SimpleItem hides the delete button and leaves selectedModule as it was, which is
            // null after removeAllChildren; any other LinearItem2 becomes the module that can be
            // deleted.
            if (child instanceof SimpleItem) {
                deleteButton.setVisibility(View.INVISIBLE);
            } else {
                selectedModule = child;
                deleteButton.setVisibility(View.VISIBLE);
            }

        }


        // super.addChild runs for every child, including children that are not LinearItem2 and so
        // were never added to itemContent.
        super.addChild(child);
    }


    @Override
    public void reset() {
        LinearTemplateHelper page = getPage();
        // The page looks up this.value in its dictionary before the parent class resets.
        page.lookupDictionary(this.value);
        super.reset();
    }

    @Override
    public void bindData(Object data) {
        LinearTemplateHelper page = getPage();
        // The page resolves this.value against the new data before the parent class binds it.
        page.resolveValue(this.value, data);
        super.bindData(data);
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.operate_delete) {//删除模块
            LinearTemplateHelper page = getPage();
            page.cachedData = null;
            // moduleIds is indexed in parallel with operateItems. Every index whose item equals
            // this view is set to null. If no index matches, nothing changes, but the ids are
            // still saved and the page is still reloaded.
            for (int i = 0; i < page.operateItems.size(); i++) {
                if (page.operateItems.get(i).equals(this)) {
                    page.moduleIds.set(i, null);
                }
            }
            page.saveModuleIds();

            // If the stored JSON fails to parse, the JSONException is only printed: the ids stay
            // saved, but the page is not rebuilt.
            String responeInfo = PreferenceStore.getInstance(IpApplication.getInstance()).getString("homeinfodata");
            try {
                getPage().setData(new JSONObject(responeInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.operate_itemcontent) {//点击需要更改的模块

            final BaseActivity activity = getPage().activity;
            //组装模块数据
            final ChooseModuleAdapter adapter = new ChooseModuleAdapter(activity, getPage().sourceItems);
            // The list is cut down to the modules this slot allows.
            adapter.updateSections(getAllowModule());
            // The toast only informs the user; the dialog below still opens, with an empty list.
            if (adapter.getCount() == 0) {
                Toast.makeText(activity, "可选模块为空", Toast.LENGTH_SHORT).show();
            }
            // The dialog is shown first and its content then replaced with the custom layout, so
            // the findViewById calls below search that layout.
            final AlertDialog dialog = new AlertDialog.Builder(getPage().activity).show();
            dialog.setContentView(R.layout.lineartemplate_choosemodulepopup);
            // Gravity BOTTOM with width and height of -1 (MATCH_PARENT) and zero decor padding
            // makes the dialog fill the window with no inset.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = -1;
            lp.height = -1;
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setWindowAnimations(R.style.choosemoduledialog);

            // A tap on the background area closes the dialog without changing anything.
            RelativeLayout bgLayout = (RelativeLayout) dialog.findViewById(R.id.operatepopup_bg);
            bgLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dialog.dismiss();
                }
            });

            PinnedHeaderListView listView = (PinnedHeaderListView) dialog.findViewById(R.id.operatepopup_moduleList);
            TextView title = (TextView) dialog.findViewById(R.id.operatepopup_title);
            title.setText(this.getPage().templateName + "");


            // The adapter also serves as the scroll listener.
            listView.setOnScrollListener(adapter);
            listView.setAdapter(adapter);
            View headerView = LayoutInflater.from(activity).inflate(R.layout.lineartemplate_choosemoduleitem_title, listView, false);
            // The header is inflated against listView for its layout params but not attached
            // (false), because the list takes it as its pinned header.
            listView.setPinnedHeaderView(headerView);

            //点选某项模块跳出对话框
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Tracker.onItemClick(parent, view, position, id);
                    JSONObject clicckData;

                    try {
                        // position is used directly as an index into adapter.visibleItems.
                        LinearItem item = adapter.visibleItems.get(position);
                        LinearTemplateHelper page = getPage();
                        //选中模块后的逻辑
                        String moduleId = item.getModuleId();
                        page.cachedData = null;
                        for (int i = 0; i < page.operateItems.size(); i++) {
                            if (page.operateItems.get(i).equals(OperateModuleView.this)) {
                                // This mirrors the delete path, but stores the chosen module id
                                // instead of null at each matching index.
                                page.moduleIds.set(i, moduleId);
                            }
                        }
                        page.saveModuleIds();

                        String responeInfo = PreferenceStore.getInstance(IpApplication.getInstance()).getString("homeinfodata");
                        clicckData = new JSONObject(responeInfo);
                        OperateModuleView.this.getPage().setData(clicckData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog closes whether or not the stored JSON parsed.
                    dialog.dismiss();
                }
            });
        }

    }

}
