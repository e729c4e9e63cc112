package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.var.BroadListener;
import cn.velnonia.scroll.content.Conversation;

/**
 * The module's main screen: the session list (Conversation). Started by the portal with the
 * account to log on with (extras name, password, token, deviceId), and by a notification with the
 * session it is about (extra sessionName).
 */
public class RtxActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_rtx);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gp_rtx_content, new Conversation()).commit();
        }
        logOn(getIntent());
    }

    private void logOn(Intent intent) {
        String name = intent.getStringExtra("name");
        if (name == null || name.isEmpty()) {
            return;
        }
        GpApplication.getInstance().LogOn(name, intent.getStringExtra("password"),
                intent.getStringExtra("deviceId"), intent.getStringExtra("token"), new BroadListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(RtxActivity.this, R.string.gp_login_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        logOn(intent);
        GpApplication.getInstance().mainActivityonNewIntent(intent, new BroadListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GpApplication.getInstance().mainActivityOnResume();
    }

    @Override
    protected void onPause() {
        GpApplication.getInstance().mainActivityOnPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        GpApplication.getInstance().mainActivityOnDestroy();
        super.onDestroy();
    }
}
