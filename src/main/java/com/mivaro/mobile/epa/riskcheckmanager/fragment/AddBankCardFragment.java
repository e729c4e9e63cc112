package com.mivaro.mobile.epa.riskcheckmanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.activity.RcmBankListActivity;
import com.mivaro.mobile.epa.riskcheckmanager.util.ButtonUtil;
import com.mivaro.mobile.epa.riskcheckmanager.util.InputFormatUtil;
import com.mivaro.mobile.epa.kits.view.CommEdit;

/**
 * Adding a bank card: the card number, with the list of banks that take it.
 */
public class AddBankCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rcm_add_bankcard, container, false);
        EditText cardEdit = ((CommEdit) root.findViewById(R.id.bankcardnum)).getEditText();
        final Button next = (Button) root.findViewById(R.id.ok);
        ButtonUtil.setButtonEnabled(next, false);
        InputFormatUtil.formatBankCardInput(cardEdit, new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                ButtonUtil.setButtonEnabled(next, s.length() >= 17);
            }
        });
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
