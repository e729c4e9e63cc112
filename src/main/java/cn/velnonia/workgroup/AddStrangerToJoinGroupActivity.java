package cn.velnonia.workgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The card of a person found by name and phone (extra "info") while members are chosen for a
 * group chat; "add" answers result code 1, which the search screen hands back as "strangerInfo".
 */
public class AddStrangerToJoinGroupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_add_stranger);
        UserInfo info = (UserInfo) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.gp_stranger_name)).setText(info.getName());
        ((TextView) findViewById(R.id.gp_stranger_mobile)).setText(info.getMobile());
        ImageLoader.getInstance().displayImage(info.getHeadID(), (ImageView) findViewById(R.id.gp_stranger_head),
                CommonUtil.UserInfooptions);
        findViewById(R.id.gp_stranger_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });
        findViewById(R.id.gp_stranger_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
