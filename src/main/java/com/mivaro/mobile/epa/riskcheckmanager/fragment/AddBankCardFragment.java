package com.mivaro.mobile.epa.riskcheckmanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.activity.RcmBankListActivity;

/**
 * The add-card page's body: the banks that take a new card, by card type (RcmBankListActivity,
 * with the page's extras).
 */
public class AddBankCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rcm_add_bankcard, container, false);
        root.findViewById(R.id.bank_check_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RcmBankListActivity.class);
                if (getArguments() != null) {
                    intent.putExtras(getArguments());
                }
                startActivity(intent);
            }
        });
        return root;
    }
}
