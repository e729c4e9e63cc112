package cn.velnonia.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar's menu: a popup list of actions shown under the view that opens it; a tap on an
 * action goes to the item listener with the action and its position.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final List<ActionItem> actions = new ArrayList<ActionItem>();
    private final List<String> titles = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    private OnItemOnClickListener itemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onItemClick(actions.get(position), position);
                }
            }
        });
        setContentView(list);
        setWidth(width == ViewGroup.LayoutParams.WRAP_CONTENT ? 400 : width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(ActionItem action) {
        actions.add(action);
        titles.add(action.mTitle);
        adapter.notifyDataSetChanged();
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
