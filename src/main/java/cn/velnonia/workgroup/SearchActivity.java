package cn.velnonia.workgroup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.SearchAdapter;
import cn.velnonia.custom.ui.PullToRefreshLayout;
import cn.velnonia.data.infos.SearchResult;
import cn.velnonia.tools.HttpURLConnTool;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Searches notices, news, performance, knowledge and exams (the BOC service's /BOC/Search) as the
 * keyword is typed (SearchTextWatcher); pulling down searches again, pulling up loads the next page.
 */
public class SearchActivity extends RtxBaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    boolean isRefresh = true;
    String keyWord = "";
    EditText edit_search;
    private SearchAdapter adapter;
    private PullToRefreshLayout pulling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_search);
        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new SearchTextWatcher(this));
        adapter = new SearchAdapter(this, new ArrayList<SearchResult>());
        ((ListView) findViewById(R.id.lv_search)).setAdapter(adapter);
        ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);
        findViewById(R.id.backIcon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onRefresh(PullToRefreshLayout layout) {
        pulling = layout;
        isRefresh = true;
        new Search().execute(keyWord, "0");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout layout) {
        pulling = layout;
        isRefresh = false;
        new Search().execute(keyWord, String.valueOf(adapter.getCount()));
    }

    /** params: the keyword, the first result wanted. Null when the search failed. */
    class Search extends AsyncTask<String, Void, ArrayList<SearchResult>> {
        @Override
        protected ArrayList<SearchResult> doInBackground(String... params) {
            try {
                String answer = HttpURLConnTool.getInstance().HttpURLConnByGet(
                        GpApplication.getInstance().context.getString(R.string.gp_boc_base) + "/BOC/Search",
                        "keyword=" + URLEncoder.encode(params[0], "UTF-8") + "&start=" + params[1]);
                JSONObject json = new JSONObject(answer);
                if (!"success".equals(json.optString("result"))) {
                    return null;
                }
                return new ArrayList<SearchResult>(Arrays.asList(
                        new Gson().fromJson(json.getJSONArray("list").toString(), SearchResult[].class)));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResult> list) {
            Handler done;
            if (list == null) {
                makeTextLong("搜索失败");
                done = isRefresh ? pulling == null ? null : new SearchRefreshHandler(SearchActivity.this, pulling)
                        : new SearchFailedLoadMoreHandler(SearchActivity.this, pulling);
            } else if (isRefresh) {
                adapter.addList(list);
                if (list.isEmpty()) {
                    makeTextLong("没有找到相关内容");
                }
                done = pulling == null ? null : new SearchRefreshHandler(SearchActivity.this, pulling);
            } else if (list.isEmpty()) {
                makeTextLong("没有更多了");
                done = new SearchNoMoreHandler(SearchActivity.this, pulling);
            } else {
                adapter.addListToLast(list);
                done = new SearchLoadMoreHandler(SearchActivity.this, pulling);
            }
            adapter.notifyDataSetChanged();
            if (done != null) {
                done.sendEmptyMessage(0);
            }
            pulling = null;
        }
    }

    @Override
    public void processMessage(Message msg) {
    }
}
