package cn.velnonia.workgroup;

import cn.velnonia.data.infos.Business;
import cn.velnonia.tools.PageView;

/**
 * Routes taps from the face page: Del_Type items go to MsgDel, and every other type goes to
 * faceAdd.
 */
class PublishActivity$1 implements PageView.OnFaceItemListener {
    final PublishActivity activity;

    PublishActivity$1(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void clickItem(Business b) {
        if (b.getType() == Business.Del_Type) {
            activity.MsgDel(b);
        } else
            activity.faceAdd(b);
    }
}
