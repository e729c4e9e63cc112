package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's friends by name or phone as the text is typed; the clear mark
 * (SearchFriendTextWatcher) empties the box; a found friend opens the person's card.
 */
public class SearchFriendActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    View clear_text;
    private EditText et_search;
    private ArrayAdapter<String> names;
    private final List<UserInfo> found = new ArrayList<UserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_search_friend);
        clear_text = findViewById(R.id.clear_text);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(new SearchFriendTextWatcher(this));
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        names = new ArrayAdapter<String>(this, R.layout.gp_simple_text_item, R.id.name, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_search);
        list.setAdapter(names);
        list.setOnItemClickListener(this);
        clear_text.setOnClickListener(this);
        findViewById(R.id.backIcon).setOnClickListener(this);
    }

    private void search(String key) {
        found.clear();
        names.clear();
        if (!key.isEmpty()) {
            found.addAll(UserInfoDao.getDBProxy(this).findRecordByuser(key, GpApplication.getInstance().selfInfo.getId()));
        }
        for (UserInfo u : found) {
            names.add(u.getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_text) {
            et_search.setText("");
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, RtxPersonCardsActivity.class);
        intent.putExtra("userId", found.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void processMessage(Message msg) {
    }
}
