/*
 * A custom title bar that inflates ls_fragment_headbar into itself and sets it up from XML
 * attributes. The attributes give the title, right text and right image, and choose whether the
 * back button, down arrow, right text and right image are shown. Getters expose the inner views so
 * screens can add their own text and listeners. The down-arrow, back-button and right-text setters
 * change the matching view at once. The back button is wired to this class, which finishes the
 * hosting Activity.
 */
package com.galnovik.android.melridex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;

/***
 * 自定义actionBar
 */
public class HeadBar extends LinearLayout implements View.OnClickListener {
    private String title = "";
    private Boolean showDownArrow = false;
    private Boolean showLeftItem = false;
    private Boolean showRightItem = false;
    private Boolean showRightItemImg = false;// 显示多面图按钮
    private String rightItemText = "";
    private ImageView btnBack;
    private TextView tvTitle;
    private ImageView imgDownArrow;
    private LinearLayout btnCenter;
    private TextView tvRight;
    private ImageView btnRight;

    public HeadBar(final Context context,AttributeSet attrs) {
        super(context, attrs);

        // The drawable is taken out before recycle, because the TypedArray cannot be read after it
        // is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ls_HeadBar,0,0);

        // getString returns null for a missing attribute, which is why title and rightItemText are
        // null-checked below; a null leaves the layout's own text.
        title = a.getString(R.styleable.ls_HeadBar_ls_headTitle);
        showDownArrow = a.getBoolean(R.styleable.ls_HeadBar_ls_showDownArrow,false);
        showLeftItem = a.getBoolean(R.styleable.ls_HeadBar_ls_showLeftItem,false);
        showRightItem = a.getBoolean(R.styleable.ls_HeadBar_ls_showRightItem,false);
        showRightItemImg = a.getBoolean(R.styleable.ls_HeadBar_ls_showRightItemImg,false);
        rightItemText = a.getString(R.styleable.ls_HeadBar_ls_rightItemText);
        Drawable btnRightDrawable = a.getDrawable(R.styleable.ls_HeadBar_ls_btnRight);

        a.recycle();

        // Inflated with no parent, then added below with match_parent width and wrap_content
        // height.
        View v = LayoutInflater.from(context).inflate(R.layout.ls_fragment_headbar, null);

        // In the layout-editor preview, the lookups and setup are skipped, so the inner view
        // fields stay null. The raw layout is still added.
        if (!this.isInEditMode()) {

        	btnBack = (ImageView) v.findViewById(R.id.lw_btn_head_left);
            btnCenter = (LinearLayout) v.findViewById(R.id.lw_head_btn_center);
            tvTitle = (TextView) v.findViewById(R.id.lw_head_text_center);
            tvRight = (TextView) v.findViewById(R.id.lw_head_btn_right);
            imgDownArrow = (ImageView) v.findViewById(R.id.lw_head_ic_down_center);
            btnRight = (ImageView) v.findViewById(R.id.lw_head_btn_right_img);

            if (title != null) {
                tvTitle.setText(title);
            }

            if (rightItemText != null) {
                tvRight.setText(rightItemText);
            }
            
            if (btnRightDrawable != null) {
            	btnRight.setImageDrawable(btnRightDrawable);
            }

            if (showLeftItem) {
                btnBack.setVisibility(View.VISIBLE);
            } else {
                btnBack.setVisibility(View.GONE);
            }
            
            // The listener is attached even while the button is hidden, so showing it later
            // through setShowLeftItem needs no extra wiring.
            btnBack.setOnClickListener(this);

            if (showDownArrow) {
                imgDownArrow.setVisibility(View.VISIBLE);
            } else {
                imgDownArrow.setVisibility(View.GONE);
            }

            if (showRightItem) {
                tvRight.setVisibility(View.VISIBLE);
            } else {
                tvRight.setVisibility(View.GONE);
            }
            
            if (showRightItemImg) {
                btnRight.setVisibility(View.VISIBLE);
            } else {
                btnRight.setVisibility(View.GONE);
            }
        }

        this.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getLeftItem() {
        return btnBack;
    }

    public TextView getCenterTitleView() {
        return tvTitle;
    }

    public ImageView getCenterDownArrowView() {
        return imgDownArrow;
    }

    public LinearLayout getCenterView() {
        return btnCenter;
    }

    public TextView getRightItem() {
        return tvRight;
    }

    public Boolean getShowDownArrow() {
        return showDownArrow;
    }

    /**
     * This and the other visibility setters use the inner view fields, so they depend on the
     * lookups done outside edit mode.
     */
    public void setShowDownArrow(Boolean showDownArrow) {
        this.showDownArrow = showDownArrow;
        if (showDownArrow) {
            imgDownArrow.setVisibility(View.VISIBLE);
        } else {
            imgDownArrow.setVisibility(View.GONE);
        }
    }

    public Boolean getShowLeftItem() {
        return showLeftItem;
    }

    public void setShowLeftItem(Boolean showLeftItem) {
        this.showLeftItem = showLeftItem;
        if (showLeftItem) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }
    }

    public Boolean getShowRightItem() {
        return showRightItem;
    }

    public void setShowRightItem(Boolean showRightItem) {
        this.showRightItem = showRightItem;
        if (showRightItem) {
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.GONE);
        }
    }
    
    public Boolean getShowRightItemImg() {
        return showRightItemImg;
    }

    public void setShowRightItemImg(Boolean showRightItemImg) {
        this.showRightItemImg = showRightItemImg;
    }
    
    public ImageView getBtnRight() {
		return btnRight;
	}

	public void setBtnRight(ImageView btnRight) {
		this.btnRight = btnRight;
	}

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.lw_btn_head_left) {
            Activity activity = (Activity) getContext();
            activity.finish();
        }
    }
}
