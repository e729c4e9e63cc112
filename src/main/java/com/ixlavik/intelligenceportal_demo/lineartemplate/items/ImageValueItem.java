/*
 * List item with an image, a title and a value line, filled in inflateLayout from the secondary
 * title, description and image URL. setEditMode, setClickEnabled and recycle reuse the views found
 * there, so inflateLayout must run first. Edit mode also moves the text block to an edit-specific
 * left margin. reset and bindData first pass the item's value string to the page's
 * lookupDictionary and resolveValue, then delegate to the base class. recycle shows the red dot
 * while the module has unread messages.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;

public final class ImageValueItem extends LinearItem2 {

    private TextView titleView;
    private TextView valueView;
    private ImageView imageView;
    private ImageView redDotView;

    private View itemView;

    @Override
    public final void inflateLayout(int resID) {
        super.inflateLayout(resID);

        itemView = getRootView();

        titleView = (TextView) itemView.findViewById(R.id.aSecTitle);
        valueView = (TextView) itemView.findViewById(R.id.aValue);
        imageView = (ImageView) itemView.findViewById(R.id.aImage);
        redDotView = (ImageView) itemView.findViewById(R.id.aRedDot);

        try {
            bindText(getSecTitle(), titleView);
            bindText(getDesc(), valueView);
            bindImage(getImageUrl(), imageView);

            // The local copy shadows the inherited field. An empty key leaves the row without a
            // click listener, and otherwise the clicked view's id is sent as the position.
            String moduleKey = getModuleKey();
            if (moduleKey != null && !moduleKey.equals("")) {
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

        // Only the edit branch changes the margin, text sizes and image size; leaving edit mode
        // restores just the background and the borders.
        if (editMode) {
            itemView.setBackgroundColor(getPage().activity.getResources()
                    .getColor(R.color.lineartemplate_editbg));
            itemView.findViewById(R.id.lineartemplate_borders).setVisibility(
                    View.INVISIBLE);

            // The casts need the text block to sit directly inside a RelativeLayout, or a
            // ClassCastException occurs.
            LinearLayout textContent = (LinearLayout) itemView
                    .findViewById(R.id.lineartemplate_textcontent);
            RelativeLayout.LayoutParams textContentParams = (RelativeLayout.LayoutParams) textContent
                    .getLayoutParams();
            textContentParams.leftMargin = getPage().activity.getResources()
                    .getDimensionPixelSize(
                            R.dimen.lineartemplate_textmarginleft_edit);
            textContent.setLayoutParams(textContentParams);

            titleView.setTextSize((float) (getDimenRaw(R.dimen.main_50px_1) * 0.8));
            valueView.setTextSize((float) (getDimenRaw(R.dimen.main_42px_1) * 0.8));
            ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            // Each image side is 0.8 of its dimen, truncated: 97px becomes 77.
            imageParams.width = (int) (float) (getDimen(R.dimen.lineartemplate_image_width) * 0.8);
            imageParams.height = (int) (float) (getDimen(R.dimen.lineartemplate_image_height) * 0.8);
            imageView.setLayoutParams(imageParams);

        } else {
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

            itemView.setClickable(true);

        } else {

            itemView.setClickable(false);
        }
    }
    @Override
    public final void reset() {
        // Runs the page's dictionary lookup on the item's value string before the base reset.
        String value = this.value;
        getPage().lookupDictionary(value);
        super.reset();
    }
    @Override
    public final void bindData(Object data) {
        // Resolves the item's value string against the new data before the base class binds it.
        String value = this.value;
        getPage().resolveValue(value, data);
        super.bindData(data);
    }

    @Override
    public final void recycle() {
        String moduleKey = getModuleKey();
        int count = IpApplication.getInstance().getUnReadCount(moduleKey);
        // A positive unread count shows the dot; otherwise it is hidden but keeps its space.
        if (count > 0) {
            LinearTemplateHelper.setViewVisibility(redDotView, View.VISIBLE);
        } else {
            LinearTemplateHelper.setViewVisibility(redDotView, View.INVISIBLE);
        }
        // The base recycle runs after the dot is updated.
        super.recycle();
    }
}
