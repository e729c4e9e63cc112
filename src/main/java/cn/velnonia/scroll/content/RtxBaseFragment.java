package cn.velnonia.scroll.content;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import cn.velnonia.app.GpApplication;

/**
 * A module fragment that receives GpApplication's broadcast messages (processMessage) while it
 * exists.
 */
public abstract class RtxBaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GpApplication.getInstance().addFragment(this);
    }

    @Override
    public void onDestroy() {
        GpApplication.getInstance().removeFragment(this);
        super.onDestroy();
    }

    public abstract void processMessage(Message msg);
}
