/*
 * Holds the data and the on-screen view for an ID card scan. ScanInfo gathers the recognised
 * fields and image paths and serialises them to JSON in toString. Which keys are written depends
 * on type and front. ResultView inflates the result layout and fills its text fields from the
 * SDK's ResultData, one card side at a time. It also exposes its buttons so callers can wire them
 * up, and moves the scan area whenever setPreviewRect receives a rectangle that differs from the
 * previous one.
 */
package com.gardetia.hhscan;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.gardetia.scantest.R;

import org.json.JSONObject;

/**
 * 身份证扫描识别工具类
 */
public final class ScanUtils {
    /**
     * 身份证扫描识别信息对象
     */
    public static final class ScanInfo {
        /**
         * Chooses the JSON shape in toString: 2 writes both sides, 1 writes one side picked by
         * front, and any other value yields an empty object.
         */
        int type;                    // 扫描类型
        boolean front;               // 是否是正面
        String name;                 // 姓名
        String sex;                  // 性别
        String national;             // 民族
        String birthday;             // 出生年月
        String address;              // 地址
        String idNumber;             // 身份证号
        String issueAuthority;       // 发证机关
        String validity;             // 有效期
        int sourceWidth;
        int sourceHeight;
        String idShotsPath;          // 图像
        String avatarPath;           // 头像
        String frontTrimImagePath;   // 正面身份证裁剪后的图
        String backTrimImagePath;    // 背面身份证裁剪后的图
        boolean frontCaptured;
        boolean backCaptured;

        /**
         * 最后把 扫描识别结果 以 JSON格式返回
         */
        @Override
        public final String toString() {
            // Null fields end up absent, because JSONObject.put with a null value removes the key
            // instead of storing it; sourceWidth, sourceHeight and the two captured flags are
            // never written.
            JSONObject jsonResult = new JSONObject();
            try {
                // Type 2 is the only case that writes both trimImagePath_front and
                // trimImagePath_back in one object.
                if (2 == this.type) {
                    jsonResult.put("front", front);
                    jsonResult.put("name", name);
                    jsonResult.put("sex", sex);
                    jsonResult.put("national", national);
                    jsonResult.put("birthday", birthday);
                    jsonResult.put("address", address);
                    jsonResult.put("id", idNumber);
                    jsonResult.put("issueauthority", issueAuthority);
                    jsonResult.put("validity", validity);
                    jsonResult.put("idShotsPath", idShotsPath);
                    jsonResult.put("avatarPath", avatarPath);
                    jsonResult.put("trimImagePath_front", frontTrimImagePath);
                    jsonResult.put("trimImagePath_back", backTrimImagePath);
                } else if (1 == this.type) {
                    // Both branches write the same text keys and differ only in which trimmed
                    // image path they add.
                    if (front) {
                        /** 正面 数据返回 */
                        jsonResult.put("front", front);
                        jsonResult.put("name", name);
                        jsonResult.put("sex", sex);
                        jsonResult.put("national", national);
                        jsonResult.put("birthday", birthday);
                        jsonResult.put("address", address);
                        jsonResult.put("id", idNumber);
                        jsonResult.put("issueauthority", issueAuthority);
                        jsonResult.put("validity", validity);
                        jsonResult.put("idShotsPath", idShotsPath);
                        jsonResult.put("avatarPath", avatarPath);
                        jsonResult.put("trimImagePath_front", frontTrimImagePath);
                    } else {
                        /** 反面 数据返回 */
                        jsonResult.put("front", front);
                        jsonResult.put("name", name);
                        jsonResult.put("sex", sex);
                        jsonResult.put("national", national);
                        jsonResult.put("birthday", birthday);
                        jsonResult.put("address", address);
                        jsonResult.put("id", idNumber);
                        jsonResult.put("issueauthority", issueAuthority);
                        jsonResult.put("validity", validity);
                        jsonResult.put("idShotsPath", idShotsPath);
                        jsonResult.put("avatarPath", avatarPath);
                        jsonResult.put("trimImagePath_back", backTrimImagePath);
                    }
                }
            } catch (Exception e) {
                // A JSONException leaves the keys put so far in jsonResult, so the caller gets
                // partial JSON rather than an exception.
                e.printStackTrace();
            }
            // When type is neither 1 nor 2 nothing was put, so this returns "{}".
            return jsonResult.toString();
        }
    }

    /**
     * 扫描结果视图
     */
    public static class ResultView extends RelativeLayout implements DialogInterface.OnClickListener {
        private TextView sexText;  // 性别文本
        private TextView nameText;  // 姓名文本
        private TextView nationalText;  // 民族文本
        private TextView birthdayText;  // 出生年月文本
        private TextView addressText;  // 地址文本
        private TextView idNumberText;  // 身份证号文本
        private TextView issueAuthorityText;  // 发证机关文本
        private TextView validityText;  // 有效期文本
        private LinearLayout frontBgLayout;  // 正面背景布局
        private LinearLayout backBgLayout;  // 反面背景布局
        private TextView frontTextView;  // 正面文本布局
        private TextView backTextView;  // 背面文本布局
        private RelativeLayout contentLayout;  // 中间扫描区域布局
        private Button frontButton;  // 扫描正面按钮
        private Button backButton;  // 扫描反面按钮
        private Button finishButton;  // 扫描完成按钮
        private RelativeLayout flashLayout;  // 灯光布局
        private ImageView flashImage;  // 灯光按钮
        private RelativeLayout closeLayout;  // 关闭布局按钮
        /**
         * Rectangle last applied to contentLayout, null until the first setPreviewRect call; it is
         * the caller's object itself, not a copy.
         */
        private RectF previewRect;

        /**
         * 扫描结果视图构造函数
         * @param context
         *          上下文环境
         */
        public ResultView(Context context) {
            super(context);
            // Inflating with a null root ignores the layout params on the XML root, so the next
            // line supplies MATCH_PARENT in both directions.
            View view = LayoutInflater.from(context).inflate(R.layout.hhscan_scanresult, null);
            this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Each cast assumes the matching id has that widget type in hhscan_scanresult; a
            // mismatch throws ClassCastException here at construction.
            this.sexText = (TextView) view.findViewById(R.id.zjsy_scanresult_sex);
            this.nameText = (TextView) view.findViewById(R.id.zjsy_scanresult_name);
            this.nationalText = (TextView) view.findViewById(R.id.zjsy_scanresult_national);
            this.birthdayText = (TextView) view.findViewById(R.id.zjsy_scanresult_birthday);
            this.addressText = (TextView) view.findViewById(R.id.zjsy_scanresult_address);
            this.idNumberText = (TextView) view.findViewById(R.id.zjsy_scanresult_idnumber);
            this.issueAuthorityText = (TextView) view.findViewById(R.id.zjsy_scanresult_issueauthority);
            this.validityText = (TextView) view.findViewById(R.id.zjsy_scanresult_validity);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.hhscan_scan_content);
            this.frontButton = (Button) view.findViewById(R.id.hhscan_scanresult_front);
            this.backButton = (Button) view.findViewById(R.id.hhscan_scanresult_back);
            this.finishButton = (Button) view.findViewById(R.id.hhscan_scanresult_finish);
            this.flashLayout = (RelativeLayout) view.findViewById(R.id.hhscan_scanresult_flash);
            this.flashImage = (ImageView) view.findViewById(R.id.hhscan_scanresult_flashimg);
            this.closeLayout = (RelativeLayout) view.findViewById(R.id.hhscan_scanresult_close);
            this.frontBgLayout = (LinearLayout) view.findViewById(R.id.hhscan_scanresult_frontbg);
            this.frontTextView = (TextView) view.findViewById(R.id.hhscan_scanresult_fronttext);
            this.backBgLayout = (LinearLayout) view.findViewById(R.id.hhscan_scanresult_backbg);
            this.backTextView = (TextView) view.findViewById(R.id.hhscan_scanresult_backtext);
        }

        /**
         * 扫描识别结果数据设置
         * @param scanInfo
         *          扫描识别信息对象
         */
        public void setData(ScanInfo scanInfo) {}


        /**
         * Only one side's fields are updated per call, so fields shown from an earlier call for
         * the other side stay on screen.
         */
        public void setDataResult(ResultData dataResult) {
            if (dataResult.isFront()) {
                // 设置正面数据
                this.setDataFront(dataResult.getName(), dataResult.getSex(),
                        dataResult.getNational(), dataResult.getBirthday(),
                        dataResult.getAddress(), dataResult.getId());
            } else {
                // 设置反面数据
                this.setDataBack(dataResult.getIssueauthority(), dataResult.getValidity());
            }
        }

        /**
         * 正面扫描识别结果数据设置
         * @param name
         *          人员姓名
         * @param sex
         *          人员性别
         * @param national
         *          人员民族
         * @param birthday
         *          出生日期
         * @param address
         *          家庭地址
         * @param idNumber
         *          身份证号码
         */
        public void setDataFront(String name, String sex, String national,
                                 String birthday, String address, String idNumber) {
            // String.valueOf on a null String yields the text "null", so missing values show as
            // that word instead of throwing.
            this.nameText.setText(String.valueOf(name));
            this.sexText.setText(String.valueOf(sex));
            this.nationalText.setText(String.valueOf(national));
            this.birthdayText.setText(String.valueOf(birthday));
            this.addressText.setText(String.valueOf(address));
            this.idNumberText.setText(String.valueOf(idNumber));

            // Marks the front tab as done with white text on blue; nothing in this class switches
            // it back, so it stays marked for the life of the view.
            this.frontTextView.setTextColor(this.getContext().getResources().getColor(R.color.hhscan_white_color));
            this.frontBgLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.hhscan_scanresult_titleblue));
        }

        /**
         * 反面扫描识别结果数据设置
         * @param issueAuthority
         *          发证机关信息
         * @param validity
         *          证件的有效期
         */
        public void setDataBack(String issueAuthority, String validity) {
            // Same null handling as setDataFront: a null value displays as "null".
            this.issueAuthorityText.setText(String.valueOf(issueAuthority));
            this.validityText.setText(String.valueOf(validity));

            // Marks the back tab as done in the same way the front tab is marked, and likewise it
            // is never reset here.
            this.backTextView.setTextColor(this.getContext().getResources().getColor(R.color.hhscan_white_color));
            this.backBgLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.hhscan_scanresult_titleblue));
        }

        /**
         * 获取灯光按钮
         */
        public ImageView getImgFlash() {
            // Returns the live child of the inflated layout, so any change the caller makes shows
            // on screen at once.
            return this.flashImage;
        }

        /**
         * 获取前面扫描按钮
         */
        public Button getBtnFront() {
            return this.frontButton;
        }

        /**
         * 后面扫描按钮
         */
        public Button getBtnBack() {
            return this.backButton;
        }

        /**
         * 获取完成扫描按钮
         */
        public Button getBtnFinish() {
            return this.finishButton;
        }

        /**
         * 获取顶部灯光布局
         */
        public RelativeLayout getLayoutFlash() {
            return this.flashLayout;
        }

        /**
         * 获取关闭布局按钮
         */
        public RelativeLayout getLayoutClose() {
            return this.closeLayout;
        }

        /**
         * Forwards every dialog click to the Tracker analytics hook and does nothing else.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Tracker.onClick(dialog, which);
        }

        /**
         * set preview rect
         * @param rect rect
         */
        public void setPreviewRect(RectF rect) {
            // rect must be non-null: on the first call it is stored directly, and later calls read
            // its edges here.
            if (null != this.previewRect) {
                // Edges within 0.1 of the stored ones count as unchanged. For example, left 10.00
                // then 10.05 differ by 0.05, so the call returns early and skips a relayout.
                if (nearlyEqual(previewRect.left, rect.left)
                        && nearlyEqual(previewRect.top, rect.top)
                        && nearlyEqual(previewRect.right, rect.right)
                        && nearlyEqual(previewRect.bottom, rect.bottom)) {
                    return;
                }
            }
            // The previous rect reference is replaced before updatePreviewLayout reads
            // previewRect.
            this.previewRect = rect;
            this.updatePreviewLayout();
        }

        /**
         * Nearly equal
         * @param value1 value1
         * @param value2 value2
         * @return result
         */
        private static boolean nearlyEqual(float value1, float value2) {
            // Strict less-than, so a difference of exactly 0.1 counts as a change.
            return Math.abs(value1 - value2) < 0.1;
        }

        /**
         * Update preview layout
         */
        private void updatePreviewLayout() {
            // The cast requires contentLayout's parent to be a RelativeLayout; the same params
            // object is edited and then set back.
            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) this.contentLayout.getLayoutParams();
            // The float-to-int casts drop the fraction, so left 12.9 becomes a 12-pixel margin.
            relativeLayout.leftMargin = (int) this.previewRect.left;
            relativeLayout.topMargin = (int) this.previewRect.top;
            // Width and height are taken from the unrounded edges and then truncated. For example,
            // right 300.7 minus left 12.9 gives 287.8, which becomes 287.
            relativeLayout.width = (int)(this.previewRect.right - this.previewRect.left);
            relativeLayout.height = (int)(this.previewRect.bottom - this.previewRect.top);
            // Setting the params again triggers a relayout so the new margins and size take
            // effect.
            this.contentLayout.setLayoutParams(relativeLayout);
        }
    }
}
