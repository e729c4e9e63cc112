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

/**
 * Builds the view item for one parsed template element.
 */
public final class ModuleFactory {

    /**
     * Checks run in a fixed order: a module code wins over orientation, orientation over a
     * non-empty title, and a title over the allowModule and moduleType pair. Every branch assigns
     * a result, so null is never returned. helper must not be null, because setPage dereferences
     * it.
     */
    public static LinearItem2 createModule(LinearItem modelItem,
                                           LinearTemplateHelper helper) {
        LinearItem2 module = null;

        // Holds the module code ("A" to "H", "MYITEM" and so on); the module type itself is in
        // modelType.
        String moduleType = modelItem.getModule();
        String orientation = modelItem.getOrientation();
        String title = modelItem.getTitle();
        String allowModule = modelItem.getAllowModule();
        String modelType = modelItem.getModuleType();

        if (moduleType != null) {
            if (moduleType.equals("A")) {
                ImageValueItem module1 = new ImageValueItem();
                module = module1;
                // Every branch keeps the same order: register with the page, copy the parsed
                // attributes, then inflate the layout. copyFrom leaves the page reference
                // untouched, so the registration made here is kept.
                module1.setPage(helper);
                module1.copyFrom(modelItem);
                module1.inflateLayout(R.layout.module_city_a);
            } else if (moduleType.equals("B")) {
                MultiValueItem module2 = new MultiValueItem();
                module = module2;
                module2.setPage(helper);
                module2.copyFrom(modelItem);
                module2.inflateLayout(R.layout.module_city_b);
            } else if (moduleType.equals("C")) {
                ImageTitleItem module3 = new ImageTitleItem();
                module = module3;
                module3.setPage(helper);
                module3.copyFrom(modelItem);
                module3.inflateLayout(R.layout.module_city_c);
            } else if (moduleType.equals("D")) {
                DualValueItem module4 = new DualValueItem();
                module = module4;
                module4.setPage(helper);
                module4.copyFrom(modelItem);
                module4.inflateLayout(R.layout.module_city_d);
            } else if (moduleType.equals("E")) {
                ImageValueItem2 module5 = new ImageValueItem2();
                module = module5;
                module5.setPage(helper);
                module5.copyFrom(modelItem);
                module5.inflateLayout(R.layout.module_city_e);
            } else if (moduleType.equals("F")) {
                DataItem module6 = new DataItem();
                module = module6;
                module6.setPage(helper);
                module6.copyFrom(modelItem);
                module6.inflateLayout(R.layout.module_city_f);
            } else if (moduleType.equals("G")) {
                SectionItem module7 = new SectionItem();
                module = module7;
                module7.setPage(helper);
                module7.copyFrom(modelItem);
                module7.inflateLayout(R.layout.module_city_g);
            } else if (moduleType.equals("H")) {
                TextColorItem module8 = new TextColorItem();
                module = module8;
                module8.setPage(helper);
                module8.copyFrom(modelItem);
                module8.inflateLayout(R.layout.module_city_h);
            } else if (moduleType.equals("MYITEM")) {
                MyItem module9 = new MyItem();
                module = module9;
                module9.setPage(helper);
                module9.copyFrom(modelItem);
                module9.inflateLayout(R.layout.module_my_line);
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

            PlainLinearTemplate module15 = new PlainLinearTemplate();
            module = module15;
            module15.setPage(helper);
            module15.copyFrom(modelItem);
            module15.inflateLayout(R.layout.module_unknown);
        }

        return module;
    }

}
