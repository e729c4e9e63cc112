package com.ixlavik.intelligenceportal.components;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixlavik.intelligenceportal.R;

/** The confirm dialog asking the logged-in user's password again: the account shown, a password field. */
public class ConfirmLoginDialog extends ConfirmTipDialog {

    private EditText password;

    public static ConfirmLoginDialog newInstance(String username) {
        ConfirmLoginDialog dialog = new ConfirmLoginDialog();
        dialog.setArguments(ConfirmTipDialog.newInstance("请输入登录密码", "账号：" + username, "取消", "确定").getArguments());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View message = view.findViewById(R.id.dialog_message);
        ViewGroup parent = (ViewGroup) message.getParent();
        password = new EditText(getActivity());
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        parent.addView(password, parent.indexOfChild(message) + 1);
        return view;
    }

    public String getPassword() {
        return password == null ? null : password.getText().toString();
    }
}
