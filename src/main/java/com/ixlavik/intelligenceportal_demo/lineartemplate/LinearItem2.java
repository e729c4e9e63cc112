/*
 * Base for linear-template items: it inflates an item's root view and fills TextViews and
 * ImageViews from template strings. A text value may be plain text, a one-entry JSON array
 * carrying text, color and size, or an array of several entries, which bindText turns into a
 * horizontal row of generated TextViews through bindTextViews. bindTextViews then calls bindText
 * once per entry. Strings holding '$' or '%' go to the page for dynamic binding instead of being
 * set directly. editMode shrinks generated text sizes by 0.8, and onItemClick either shows a
 * withdrawn notice or opens the item's module.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialogNew;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateMainActivity;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinearItem2 extends LinearItem {
    private View rootView;
    private LinearLayout textLayout;

    protected LinearLayout contentLayout;
    /**
     * Read by setTextSizeSpec and createTextView to scale sizes by 0.8; subclasses also restyle
     * their views when it changes.
     */
    protected boolean editMode = false;
    protected boolean clickEnabled = false;

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Inflates with the application context and a null parent, so the layout's root layout_
     * attributes are not applied here; subclasses call this before looking up their child views in
     * the root.
     */
    public void inflateLayout(int resID) {
        View view = LayoutInflater.from(IpApplication.getInstance())
                .inflate(resID, null);
        setRootView(view);
    }

    /**
     * Returns pixels after the density conversion, and needs getPage().activity to be set.
     */
    public final float getDimen(int id) {
        float value = getPage().activity.getResources().getDimension(id);
        return value;
    }

    /**
     * Resolves references and returns only the stored number with no unit conversion, so a dimen
     * declared as 14sp yields 14, which callers pass to setTextSize.
     */
    public final float getDimenRaw(int id) {
        TypedValue value = new TypedValue();
        getPage().activity.getResources().getValue(id,
                value, true);
        float result=TypedValue.complexToFloat(value.data);
        return result;
    }

    public final boolean hasContentLayout() {
        return contentLayout != null;
    }

    public final LinearLayout getContentLayout() {
        return contentLayout;
    }


    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Any occurrence counts, so "50%" is dynamic as well as "$name$"; a null value throws.
     */
    public boolean isDynamicValue(String value) {
        return value.contains("$") || value.contains("%");
    }

    public LinearLayout getTextLayout() {
        return textLayout;
    }

    public void setTextLayout(LinearLayout textLayout) {
        this.textLayout = textLayout;
    }

    /**
     * True only for text that parses as an array with at least two entries; "[]", a one-entry
     * array or malformed JSON all return false and take the single-entry path in bindText.
     */
    private static boolean isMultiJson(String value) {
        if (value.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(value);
                return array.length() > 1;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public final void bindText(String value, TextView view) {
        String v = value;
        String color = null;
        String androidSize = null;
        if (isMultiJson(value)) {
            // Several entries: the view is replaced by a horizontal row of text views
            ViewGroup parent = (ViewGroup) view.getParent();
            final LinearLayout temp = new LinearLayout(view.getContext(), null);
            temp.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Finds the view's slot in its parent; if it is not found, the row is filled but never
            // attached.
            int index = -1;
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).equals(view)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                new TextView(view.getContext());


                // The original view is removed and the row is inserted at the same index with the
                // view's layout params, so it takes the view's place.
                parent.removeView(view);
                parent.addView(temp, index, params);
            }
            bindTextViews(value, temp);
            return;
        }
        try {
            // If the value is not JSON, this inner catch keeps v as the raw string with no color
            // or size, so plain text is set as is; an empty array "[]" instead gives a null object
            // whose NullPointerException reaches the outer catch and leaves the view untouched.
            try {
                JSONArray array = new JSONArray(value);
                final JSONObject jsonObject = array.optJSONObject(0);
                v = jsonObject.optString("text");
                color = jsonObject.optString("color");
                androidSize = jsonObject.optString("androidSize");
                if (androidSize == null || "".equals(androidSize)) {
                    String size = jsonObject.optString("");
                    if (size != null && !"".equals(size)) {
                        androidSize = size + "";
                    }
                }

            } catch (JSONException e) {
            }

            // Example: [{"text":"$count$","color":"#FF0000"}] hands "$count$" to the page binder
            // and then colors the view red.
            if (isDynamicValue(v)) {
                applyRichText(v, view);
            } else {
                view.setText(v);
            }

            if (color != null && color.length() > 0) {
                setTextColorHex(color, view);
            }

            // A size is applied only in the "<size>-<unit>" form, for example "16-sp".
            if (androidSize != null && !"".equals(androidSize)
                    && androidSize.contains("-")) {
                setTextSizeSpec(androidSize, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is wrapped in its own one-element array before it is passed to bindText, so
     * isMultiJson sees a single entry and bindText does not recurse back here. On any failure the
     * row is cleared and shows the raw string in one view.
     */
    public final void bindTextViews(String value, LinearLayout temp) {
        temp.removeAllViews();
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject jsonObject = array.getJSONObject(i);

                TextView view = createTextView(temp.getContext());
                temp.addView(view);
                JSONArray tempArray = new JSONArray();
                tempArray.put(jsonObject);
                bindText(tempArray.toString(), view);

            }
        } catch (Exception e) {
            temp.removeAllViews();
            TextView view = createTextView(temp.getContext());
            temp.addView(view);
            view.setText(value);
            e.printStackTrace();
        }
    }

    /**
     * Entry i goes to values[i]. Unlike bindText, a missing size arrives at setTextSizeSpec as an
     * empty string, where parsing fails and is swallowed. Any JSONException sets every view to
     * "--".
     */
    public final void bindTextArray(String value, TextView[] values) {
        try {
            JSONArray array = new JSONArray(value);
            String v;
            String color;
            String androidSize;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                v = jsonObject.optString("text");
                color = jsonObject.optString("color");
                androidSize = jsonObject.optString("androidSize");

                if (isDynamicValue(v)) {
                    applyRichText(v, values[i]);
                } else {
                    values[i].setText(v);
                }

                if (color != null && color.length() > 0) {
                    setTextColorHex(color, values[i]);
                }

                if (androidSize != null) {
                    setTextSizeSpec(androidSize, values[i]);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            for (int i = 0; i < values.length; i++) {
                values[i].setText("--");
            }
        }
    }

    public final void bindImage(String imageUrl, ImageView view) {
        if (imageUrl == null || imageUrl.equals("")) {
            return;
        }

        if (isDynamicValue(imageUrl)) {
            String path = imageUrl.substring(1, imageUrl.length() - 1);
            getPage().imageUrlMap.put(view, path);
        } else {
            boolean imageResource = imageUrl.length() > 2
                    && imageUrl.startsWith("$") && imageUrl.endsWith("$");
            if (imageResource) {
                page.loadImage(
                        getPage().lookupDictionary(imageUrl), view);
            } else {
                page.loadImage(imageUrl + "@6x.png", view);
            }
        }
    }

    private void applyRichText(String value, TextView view) {
        getPage().bindText(value, view);
    }

    /**
     * Expects "#RRGGBB" and ignores alpha: "#3A7BFF" gives r=58, g=123, b=255. Shorter or non-hex
     * strings throw, the error is printed and the color is left unchanged.
     */
    private static void setTextColorHex(String value, TextView view) {
        try {
            int r = Integer.valueOf(value.substring(1, 3), 16);
            int g = Integer.valueOf(value.substring(3, 5), 16);
            int b = Integer.valueOf(value.substring(5, 7), 16);
            view.setTextColor(Color.rgb(r, g, b));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The value has the form "<size>-<unit>"
    private void setTextSizeSpec(String value, TextView view) {
        // "16-sp" splits into ["16","sp"], and edit mode turns 16 into 12.8. A value without "-"
        // makes pArr[1] throw, and the generic catch leaves the size unchanged.
        String[] pArr = value.split("-");
        float size = 0;
        try {
            size = Float.parseFloat(pArr[0]);
            if (editMode) {
                size = (float) (size * 0.8);
            }
            if (pArr[1].equals("")) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else if (pArr[1].equals("")) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            } else if (pArr[1].equals("")) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            }
        } catch (NumberFormatException e) {

        } catch (Exception e) {

        }
    }

    /**
     * Inflates the default text view without a parent. In edit mode its size is set to 0.8 of the
     * raw main_42px_1 value, which setTextSize reads as sp.
     */
    private TextView createTextView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView view = (TextView) inflater.inflate(
                R.layout.module_defaulttextview, null);
        if (isEditMode()) {
            view.setTextSize((float) (getDimenRaw(R.dimen.main_42px_1) * 0.8));
        }
        return view;
    }

    /**
     * The position argument is forwarded to ModuleNavigator unchanged.
     */
    public final void onItemClick(int position) {
        BytedanceInterface.setAppClickEntryName("");

        final boolean withdrawn = "1".equals(getWithdrawn());
        if (withdrawn) {
            // A withdrawn item shows a notice dialog: the left button does nothing and the right
            // one starts OperateMainActivity. The callbacks are assigned right after show, before
            // the user can press a button.
            final ConfirmTipDialogNew dialog = ConfirmTipDialogNew.newInstance("", "该功能已经下架", "", "");
            dialog.show(NewMainActivity.getInstance().getSupportFragmentManager(), "");
            dialog.leftCallback = new ClickCallback() {
                @Override
                public void Onclick() {
                }
            };
            dialog.rightCallback = new ClickCallback() {
                @Override
                public void Onclick() {
                    Intent intent = new Intent(NewMainActivity.getInstance(), OperateMainActivity.class);
                    NewMainActivity.getInstance().startActivity(intent);
                }
            };
            dialog.leftTextColor = Color.parseColor("");
            dialog.rightTextColor = Color.parseColor("");
        }
        // Only an item that is not withdrawn opens its module.
        if (!withdrawn) {
            ModuleNavigator.getInstance().openModule(getPage().activity,
                    getModuleKey(), position);
        }
    }

}
