package com.mivaro.mobile.epa.riskcheckmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The bank list with its letter bar beside it; a touch on a letter scrolls to its group.
 */
public class RcmLetterListView extends LinearLayout {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final ListView listView;
    private final LinearLayout letterBar;
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;

    public RcmLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        listView = new ListView(context);
        addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        letterBar = new LinearLayout(context);
        letterBar.setOrientation(VERTICAL);
        for (int i = 0; i < LETTERS.length(); i++) {
            final String letter = LETTERS.substring(i, i + 1);
            TextView view = new TextView(context);
            view.setText(letter);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollTo(letter);
                }
            });
            letterBar.addView(view);
        }
        addView(letterBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void scrollTo(String letter) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (letter.equals(String.valueOf(adapter.getItem(i)))) {
                listView.setSelection(i);
                return;
            }
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView;
    }

    public void setLetterVisibility(int visibility) {
        letterBar.setVisibility(visibility);
    }

    public void setLetterHeaderEnable(boolean enabled) {
        headerEnabled = enabled;
    }

    public void setLetterFooterEnable(boolean enabled) {
        footerEnabled = enabled;
    }
}
