package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.os.Message;

import com.ixlavik.intelligenceportal.utils.pay.ParamSigner;

import java.util.Hashtable;

class MoudleWebActivity$42
    implements Runnable
{

    MoudleWebActivity$42(MoudleWebActivity this$0, Hashtable hashtable)
    {
        super();
        activity = this$0;
        paramsHashtable = hashtable;
    }

    @Override
    public void run()
    {
        String s = ParamSigner.sign(paramsHashtable);
        if (s == null || !"00".equals(s.split("&")[0]))
        {
            activity.mBestPayHandler.sendEmptyMessage(1);
            return;
        } else
        {
            Message message = new Message();
            message.what = 0;
            paramsHashtable.remove("MAC_ORDER");
            message.obj = paramsHashtable;
            activity.mBestPayHandler.sendMessage(message);
            return;
        }
    }

    final MoudleWebActivity activity;
    final Hashtable paramsHashtable;
}
