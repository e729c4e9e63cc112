/*
 * List item with a title, a description and up to three values read from the JSON array in the
 * item's value. A withdrawn flag switches between a withdrawn overlay and the bottom info block.
 * The module key can hold several keys joined by "|"; with more than one, the data area gets its
 * own click listener next to the root's. setEditMode, setClickEnabled and recycle reuse the views
 * found in inflateLayout, so inflateLayout must run first. bindData can recolor the second and
 * third value views with a traffic color taken from the second entry's resolved text.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiValueItem extends LinearItem2 {
    private View itemView;
    private TextView titleView;
    private TextView descView;
    private TextView value1View;
    private TextView value2View;
    private TextView value3View;
    private RelativeLayout dataLayout;
    private ImageView redDotView;
    private RelativeLayout withdrawnLayout;
    private RelativeLayout bottomInfoLayout;

    private String[] splitValues;

    @Override
    public final void inflateLayout(int resID) {
        super.inflateLayout(resID);

        itemView = getRootView();

        titleView = (TextView) itemView.findViewById(R.id.bSecTitle);
        descView = (TextView) itemView.findViewById(R.id.bDesc);
        value1View = (TextView) itemView.findViewById(R.id.bValue1);
        value2View = (TextView) itemView.findViewById(R.id.bValue2);
        value3View = (TextView) itemView.findViewById(R.id.bValue3);
        dataLayout = (RelativeLayout) itemView.findViewById(R.id.bData);
        redDotView = (ImageView) itemView.findViewById(R.id.bRedDot);
        withdrawnLayout = (RelativeLayout) itemView.findViewById(R.id.bWithDrawn);
        bottomInfoLayout = (RelativeLayout) itemView.findViewById(R.id.bBottomInfo);

        try {
            final String withdrawn = getWithdrawn();
            // "1" means withdrawn. The overlay and the bottom block swap visibility, and INVISIBLE
            // keeps their space so the layout does not shift.
            if ("1".equals(withdrawn)) {
                withdrawnLayout.setVisibility(View.VISIBLE);
                bottomInfoLayout.setVisibility(View.INVISIBLE);
            } else {
                withdrawnLayout.setVisibility(View.INVISIBLE);
                bottomInfoLayout.setVisibility(View.VISIBLE);
            }

            bindText(getSecTitle(), titleView);
            bindText(getDesc(), descView);
            // Array entries 0, 1 and 2 go to value1, value2 and value3 in that order.
            bindTextArray(value, new TextView[] { value1View, value2View, value3View });

            if (moduleKey != null && !moduleKey.equals("")) {
                // "a|b" is split into ["a","b"]; the pipe is escaped because split takes a regular
                // expression. A single key is kept as a one-element array.
                if (!moduleKey.contains("|")) {
                    splitValues = new String[] { moduleKey };
                } else {
                    splitValues = moduleKey.split("\\|");
                    // Both listeners call onItemClick with the clicked view's id, so a click on
                    // the data area and a click on the root pass different ids.
                    dataLayout.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            Tracker.onClick(view);
                            onItemClick(view.getId());
                        }
                    });
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        Tracker.onClick(view);
                        onItemClick(view.getId());
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final boolean isEditMode() {
        return super.isEditMode();
    }

    @Override
    public final void setEditMode(boolean editMode) {
        super.setEditMode(editMode);

        if (editMode) {
            itemView.setBackgroundColor(getPage().activity.getResources()
                    .getColor(R.color.lineartemplate_editbg));
            itemView.findViewById(R.id.lineartemplate_borders).setVisibility(
                    View.INVISIBLE);

            // The cast needs the block's parent to be a LinearLayout. MATCH_PARENT makes the block
            // fill the item height in edit mode.
            RelativeLayout textContentAll = (RelativeLayout) itemView
                    .findViewById(R.id.lineartemplate_textcontent_all);
            LinearLayout.LayoutParams textContentAllParams = (LinearLayout.LayoutParams) textContentAll
                    .getLayoutParams();
            textContentAllParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            textContentAll.setLayoutParams(textContentAllParams);

            // Each text size is 0.8 of its raw dimen value, which setTextSize reads as sp.
            titleView.setTextSize((float) (getDimenRaw(R.dimen.main_50px_1) * 0.8));
            descView.setTextSize((float) (getDimenRaw(R.dimen.main_42px_1) * 0.8));
            value1View.setTextSize((float) (getDimenRaw(R.dimen.main_42px_1) * 0.8));
            value2View.setTextSize((float) (getDimenRaw(com.dalravia.fangxun.R.dimen.main_58px) * 0.8));
            value3View.setTextSize((float) (getDimenRaw(R.dimen.main_36px) * 0.8));

        } else {
            // Leaving edit mode restores only the background and the borders; the height and text
            // sizes stay as edit mode set them.
            itemView.setBackgroundColor(getPage().activity.getResources()
                    .getColor(R.color.lineartemplate_bg));
            itemView.findViewById(R.id.lineartemplate_borders).setVisibility(
                    View.VISIBLE);
        }
    }

    @Override
    public final void setClickEnabled(boolean clickEnabled) {
        super.setClickEnabled(clickEnabled);

        if (clickEnabled) {

            // The data area and the root are toggled together, so both click paths are enabled or
            // disabled at once.
            dataLayout.setClickable(true);
            itemView.setClickable(true);

        } else {

            dataLayout.setClickable(false);
            itemView.setClickable(false);
        }
    }

    @Override
    public final void bindData(Object data) {
        try {
            if (("").equals(moduleKey)) {
                // Reads the second entry's text, resolves it against the data and uses the result
                // to pick one traffic color for both value2 and value3. A JSONException only
                // prints and skips the recolor.
                JSONArray array = new JSONArray(value);
                JSONObject jsonObject = array.optJSONObject(1);
                String text = jsonObject.optString("text");
                String value = getPage().resolveValue(text, data);
                value2View.setTextColor(TrafficColorHelper.getInstance().getTrafficColor(value));
                value3View.setTextColor(TrafficColorHelper.getInstance().getTrafficColor(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base binding runs after the recolor, whatever its outcome.
        super.bindData(data);
    }

    @Override
    public final void recycle() {
        String moduleKey = getModuleKey();
        // A positive unread count for the module key shows the red dot; otherwise it is hidden but
        // keeps its space.
        int count = IpApplication.getInstance().getUnReadCount(moduleKey);
        if (count > 0) {
            LinearTemplateHelper.setViewVisibility(redDotView, View.VISIBLE);
        } else {
            LinearTemplateHelper.setViewVisibility(redDotView, View.INVISIBLE);
        }
        super.recycle();
    }
}
