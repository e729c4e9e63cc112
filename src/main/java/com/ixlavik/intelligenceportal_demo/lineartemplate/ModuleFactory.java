/*
 * Chooses which LinearItem2 subclass and layout resource represent one template model. A non-null
 * module value picks by name (letters A to H, MYITEM, MYGROUP, OPERATE_ADD), and any other value
 * falls back to PlainLinearTemplate. Otherwise the orientation decides, then a non-empty title,
 * then allowModule together with moduleType. Every branch creates a new instance, registers it
 * with the helper, copies the model's fields onto it and inflates its layout, so the result is
 * never null.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.DataItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.DualValueItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.GroupItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.ImageTitleItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.ImageValueItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.ImageValueItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.LinearLayoutTemplate;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.MultiValueItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.MyGroupItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.MyItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.OperateModuleView;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.PlainItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.PlainLinearTemplate;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.SectionItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.SimpleItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.items.TextColorItem;

public final class ModuleFactory {

    /**
     * The class has no fields, so calling this through an instance or through the class name
     * behaves the same.
     */
    public static LinearItem2 createModule(LinearItem modelItem,
                                           LinearTemplateHelper helper) {
        LinearItem2 module = null;

        String moduleType = modelItem.getModule();
        // getOrientation yields "H", "V" or an empty string, so a lowercase "h" given to
        // setOrientation never reaches the horizontal branch.
        String orientation = modelItem.getOrientation();
        String title = modelItem.getTitle();
        String allowModule = modelItem.getAllowModule();
        String modelType = modelItem.getModuleType();

        // The module value takes precedence over every other field: a model with module "H"
        // becomes a TextColorItem even when its orientation is "V".
        if (moduleType != null) {
            if (moduleType.equals("A")) {
                ImageValueItem imageValueItem = new ImageValueItem();
                module = imageValueItem;
                // setPage runs before copyFrom, which leaves page untouched, and inflateLayout
                // runs last, once the model's fields are on the item; every branch keeps this
                // order.
                imageValueItem.setPage(helper);
                imageValueItem.copyFrom(modelItem);
                imageValueItem.inflateLayout(R.layout.module_city_a);
            } else if (moduleType.equals("B")) {
                MultiValueItem multiValueItem = new MultiValueItem();
                module = multiValueItem;
                multiValueItem.setPage(helper);
                multiValueItem.copyFrom(modelItem);
                multiValueItem.inflateLayout(R.layout.module_city_b);
            } else if (moduleType.equals("C")) {
                ImageTitleItem imageTitleItem = new ImageTitleItem();
                module = imageTitleItem;
                imageTitleItem.setPage(helper);
                imageTitleItem.copyFrom(modelItem);
                imageTitleItem.inflateLayout(R.layout.module_city_c);
            } else if (moduleType.equals("D")) {
                DualValueItem dualValueItem = new DualValueItem();
                module = dualValueItem;
                dualValueItem.setPage(helper);
                dualValueItem.copyFrom(modelItem);
                dualValueItem.inflateLayout(R.layout.module_city_d);
            } else if (moduleType.equals("E")) {
                ImageValueItem2 imageValueItem2 = new ImageValueItem2();
                module = imageValueItem2;
                imageValueItem2.setPage(helper);
                imageValueItem2.copyFrom(modelItem);
                imageValueItem2.inflateLayout(R.layout.module_city_e);
            } else if (moduleType.equals("F")) {
                DataItem dataItem = new DataItem();
                module = dataItem;
                dataItem.setPage(helper);
                dataItem.copyFrom(modelItem);
                dataItem.inflateLayout(R.layout.module_city_f);
            } else if (moduleType.equals("G")) {
                SectionItem sectionItem = new SectionItem();
                module = sectionItem;
                sectionItem.setPage(helper);
                sectionItem.copyFrom(modelItem);
                sectionItem.inflateLayout(R.layout.module_city_g);
            } else if (moduleType.equals("H")) {
                TextColorItem textColorItem = new TextColorItem();
                module = textColorItem;
                textColorItem.setPage(helper);
                textColorItem.copyFrom(modelItem);
                textColorItem.inflateLayout(R.layout.module_city_h);
            } else if (moduleType.equals("MYITEM")) {
                MyItem myItem = new MyItem();
                module = myItem;
                myItem.setPage(helper);
                myItem.copyFrom(modelItem);
                myItem.inflateLayout(R.layout.module_my_line);
            } else if (moduleType.equals("MYGROUP")) {
                MyGroupItem myGroupItem = new MyGroupItem();
                module = myGroupItem;
                myGroupItem.setPage(helper);
                myGroupItem.copyFrom(modelItem);
                myGroupItem.inflateLayout(R.layout.module_my_group);
            } else if (moduleType.equals("OPERATE_ADD")) {
                SimpleItem simpleItem = new SimpleItem();
                module = simpleItem;
                simpleItem.setPage(helper);
                simpleItem.copyFrom(modelItem);
                simpleItem.inflateLayout(R.layout.module_operate_add);
            } else {
                // Any other module value, including an empty string, gets the unknown-module
                // layout.
                PlainLinearTemplate module10 = new PlainLinearTemplate();
                module = module10;
                module10.setPage(helper);
                module10.copyFrom(modelItem);
                module10.inflateLayout(R.layout.module_unknown);
            }
        } else if ("H".equals(orientation)) {

            PlainItem module11 = new PlainItem();
            module = module11;
            module11.setPage(helper);
            module11.copyFrom(modelItem);
            module11.inflateLayout(R.layout.module_horizontal);

        } else if ("V".equals(orientation)) {

            LinearLayoutTemplate module12 = new LinearLayoutTemplate();
            module = module12;
            module12.setPage(helper);
            module12.copyFrom(modelItem);
            module12.inflateLayout(R.layout.module_vertical);

        } else if (title != null && title.length() > 0) {

            GroupItem module13 = new GroupItem();
            module = module13;
            module13.setPage(helper);
            module13.copyFrom(modelItem);
            module13.inflateLayout(R.layout.module_group);

        } else if (allowModule != null && modelType != null) {

            OperateModuleView module14 = new OperateModuleView();
            module = module14;
            module14.setPage(helper);
            module14.copyFrom(modelItem);
            module14.inflateLayout(R.layout.module_operate_empty);

        } else {

            // Models that match none of the rules share the unknown-module layout with
            // unrecognised module values.
            PlainLinearTemplate module15 = new PlainLinearTemplate();
            module = module15;
            module15.setPage(helper);
            module15.copyFrom(modelItem);
            module15.inflateLayout(R.layout.module_unknown);
        }

        return module;
    }

}
