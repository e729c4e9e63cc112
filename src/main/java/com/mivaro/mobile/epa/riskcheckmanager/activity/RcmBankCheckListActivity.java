package com.mivaro.mobile.epa.riskcheckmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.model.BankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed cards the check may use ("Usable") and those it may not ("UnUsable"); picking a
 * usable one returns it as "selectedBank".
 */
public class RcmBankCheckListActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcm_bank_check_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.rcm_sdk_bank_check_list_title);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ArrayList<BankInfo> usable = (ArrayList<BankInfo>) getIntent().getSerializableExtra("Usable");
        ArrayList<BankInfo> unusable = (ArrayList<BankInfo>) getIntent().getSerializableExtra("UnUsable");
        ListView usableList = (ListView) findViewById(R.id.bank_usable_list);
        usableList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names(usable)));
        usableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("selectedBank", (android.os.Parcelable) usable.get(position)));
                finish();
            }
        });
        ListView unusableList = (ListView) findViewById(R.id.bank_unusable_list);
        unusableList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names(unusable)));
    }

    private static List<String> names(List<BankInfo> banks) {
        List<String> names = new ArrayList<>();
        for (int i = 0; banks != null && i < banks.size(); i++) {
            names.add(banks.get(i).bankName + " (" + banks.get(i).cardTailNo + ")");
        }
        return names;
    }
}
