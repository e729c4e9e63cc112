/*
 * Starts a new search after every edit to the activity's search field. The trimmed text becomes
 * keyWord and runs a Search task with parameters keyWord and "0".
 */
package cn.velnonia.workgroup;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // isRefresh is set on every edit, even when the field ends up empty and no search starts.
        this.activity.isRefresh = true;
        this.activity.keyWord = this.activity.edit_search.getText().toString().trim();
        if (this.activity.keyWord != null && !"".equals(this.activity.keyWord)) {
            SearchActivity.Search search = this.activity.new Search();
            String[] params = new String[]{this.activity.keyWord, "0"};
            // A Search that is an AsyncTask is run through AsyncTaskInstrumentation.execute;
            // otherwise its own execute is called. An empty keyword only calls makeTextLong("").
            if (!(search instanceof AsyncTask)) {
                search.execute(params);
            } else {
                AsyncTaskInstrumentation.execute(search, params);
            }
        } else {
            this.activity.makeTextLong("");
        }
    }
}
