/*
 * Binds one list item's views from template strings. A text entry is a JSON array of objects with
 * text, color and androidSize, and an image entry is a template or a resource name. Values
 * containing "$" or "%" go to the context's bindText or bindImageTemplate to be filled in later,
 * and other values are set directly. A "#RRGGBB" color string and a "number-unit" size string
 * become the text color and text size. The item view and the parent layout are held through plain
 * setters and getters.
 */
package com.ixlavik.intelligenceportal_demo.layout;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.ixlavik.intelligenceportal.IpApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ItemBinder 列表元素绑定器。<br>
 * 在具体的列表元素中通过模板引入数据，生成实际显示的文本和图片。
 */
public class ItemBinder extends LayoutNode {

    /**
     * No code here assigns it; updateBounds only reports whether it has been set.
     */
    protected LinearLayout rootLayout;

    private LinearLayout parentLayout;

    private View itemView;

    public void setItemView(View view) {
        itemView = view;
    }

    public void inflateItemView(int layoutId) {
        // Inflates with the application context and no parent, so the XML root's layout params are
        // not attached until the view is added to a container.
        LayoutInflater layoutInflater = LayoutInflater.from(IpApplication.getInstance());

        setItemView(layoutInflater.inflate(layoutId, null));
    }

    /**
     * True only once rootLayout has been assigned.
     */
    public final boolean updateBounds() {
        return rootLayout != null;
    }

    public final LinearLayout getRootLayout() {
        return rootLayout;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * A "$" or "%" anywhere counts, so a text such as "50%" also goes down the template path.
     */
    public boolean isTemplate(String template) {
        return template.contains("$") || template.contains("%");
    }

    public LinearLayout getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(LinearLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * Expects a JSON array whose first object holds text, color and androidSize, e.g.
     * [{"text":"Hi","color":"#FF0000","androidSize":"17-sp"}]. If parsing fails, the raw string is
     * shown as the text and the color and size are left alone.
     */
    public final void bindStyledText(String styledText, TextView textView) {
        try {
            String text = styledText;
            String hexColor = null;
            String androidSize = null;

            try {

                JSONArray jsonArray = JSONArrayInstrumentation.init(styledText);
                // If the first element is not an object, jsonObject is null and the next line
                // throws. The outer handler catches it and leaves the view unchanged.
                JSONObject jsonObject = jsonArray.optJSONObject(0);

                text = jsonObject.optString("text");
                hexColor = jsonObject.optString("color");
                androidSize = jsonObject.optString("androidSize");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 显示文字
            if (isTemplate(text)) {
                bindTextTemplate(text, textView);
            } else {
                textView.setText(text);
            }

            // 设置文字颜色
            if (hexColor != null && hexColor.length() > 0) {
                applyTextColor(hexColor, textView);
            }

            // 设置文字大小
            if (androidSize != null && !"".equals(androidSize)) {

                // Sizes without the "-" separator are ignored instead of being passed on.
                if (androidSize.contains("-")) {
                    applyTextSize(androidSize, textView);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Object j of the array is applied to textViews[j], so the array must not hold more objects
     * than there are views. Unlike bindStyledText, a size string reaches applyTextSize without a
     * "-" check.
     */
    public final void bindTextViews(String styledTexts, TextView[] textViews) {
        try {
            JSONArray jsonArray = JSONArrayInstrumentation.init(styledTexts);

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.optJSONObject(j);
                String text = jsonObject.optString("text");
                String hexColor = jsonObject.optString("color");
                String androidSize = jsonObject.optString("androidSize");

                if (isTemplate(text)) {
                    bindTextTemplate(text, textViews[j]);
                } else {
                    textViews[j].setText(text);
                }

                if ((hexColor != null) && (hexColor.length() > 0)) {
                    applyTextColor(hexColor, textViews[j]);
                }

                if (androidSize != null) {
                    applyTextSize(androidSize, textViews[j]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

            // Only parsing the array can throw here, and when it does every view shows "--".
            for (int k = 0; k < textViews.length; k++) {
                textViews[k].setText("--");
            }
        }
    }

    public final void bindImage(String template, ImageView imageView) {
        // A null or empty template leaves the image view unchanged.
        if (template != null && !template.equals("")) {
            // 图片资源为模板
            if (isTemplate(template)) {
                // Drops the first and last character, so "%logo.url%" is registered as "logo.url".
                String itemTemplate = template.substring(1, template.length() - 1);

                getContext().bindImageTemplate(itemTemplate, imageView);
            } else if (template.length() > 2 && template.startsWith("$") && template.endsWith("$"))
            {
                // 从配置中取出imageId
                String imageId = getContext().lookupVariable(template);

                context.loadImage(imageId, imageView);
            } else {
                context.loadImage(template + "@6x.png", imageView);
            }
        }
    }

    private void bindTextTemplate(String textTemplate, TextView textView) {
        getContext().bindText(textTemplate, textView);
    }

    /**
     * Reads "#RRGGBB" at fixed positions, so "#FF8000" gives red 255, green 128, blue 0, always
     * fully opaque. Shorter or non-hex strings throw, the exception is caught, and the color stays
     * as it was.
     */
    private static void applyTextColor(String htmlColor, TextView textView) {
        try {
            int red = Integer.valueOf(htmlColor.substring(1, 3), 16).intValue();
            int green = Integer.valueOf(htmlColor.substring(3, 5), 16).intValue();
            int blue = Integer.valueOf(htmlColor.substring(5, 7), 16).intValue();
            textView.setTextColor(Color.rgb(red, green, blue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses "number-unit"; for example, "17-sp" sets 17 scaled pixels. Units other than sp, dip
     * and px, or a value with no "-", leave the size unchanged because the failure is swallowed.
     */
    private static void applyTextSize(String androidSize, TextView textView) {

        // 例如17-sp（字体大小-单位）
        String[] arrSize = androidSize.split("-");

        try {
            float size = Float.parseFloat(arrSize[0]);

            if (arrSize[1].equals("sp")) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else if (arrSize[1].equals("dip")) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            } else if (arrSize[1].equals("px")) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
    }

}
