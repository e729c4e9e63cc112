package cn.velnonia.mars;

import android.content.Context;

import cn.velnonia.workgroup.R;

/**
 * Where the IM server is and which client version the long link announces. The address is a
 * setting (res/values/strings_velnonia_core.xml: gp_im_host, gp_im_long_port, gp_im_short_port).
 */
public class MarsServiceProfile {

    private final Context context;

    public MarsServiceProfile(Context context) {
        this.context = context;
    }

    public short magic() {
        return 0x0110;
    }

    public short productID() {
        return 200;
    }

    public String longLinkHost() {
        return context.getString(R.string.gp_im_host);
    }

    public int[] longLinkPorts() {
        return new int[]{Integer.parseInt(context.getString(R.string.gp_im_long_port))};
    }

    public int shortLinkPort() {
        return Integer.parseInt(context.getString(R.string.gp_im_short_port));
    }
}
