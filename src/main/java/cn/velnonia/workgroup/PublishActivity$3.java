package cn.velnonia.workgroup;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Only what == 1 has an effect (it shows lin); 2 and all other codes do nothing.
 */
class PublishActivity$3 extends Handler {
    final PublishActivity activity;

    PublishActivity$3(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.lin.setVisibility(View.VISIBLE);
                break;
            case 2:
                break;
        }
    }

}
