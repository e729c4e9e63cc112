/*
 * Handles video-live pushes keyed by field 0. "C" saves the stream address from field 2 through
 * VideoLiveDao and sends code 1321 with that address. "F" deletes it and sends 1324 with field 1
 * as obj, plus the address and the packet's randomNum in a bundle. Any other value does nothing.
 */
package cn.velnonia.mars.cmdhandler_video;

import android.os.Bundle;
import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.videolive.VideoLiveDao;

import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.List;

public class CMD_SYS_VIDEO_LIVE_OnPushHandler implements CMDOnPushHandler {
    @Override
    public ProcessResult process(Packet.DataPacket dp) throws Exception {
        ProcessResult pr = new ProcessResult();
        List<String> list = Arrays.asList(dp.subField.fields);
        VideoLiveDao videoLiveDao = VideoLiveDao.getDBProxy(GpApplication.getInstance().context);
        Message msg = Message.obtain();
        if(list.get(0).equals("C")){
            Log.i("NetTransportWorker:", "have VideoLive");
            // Field 2 is the key for both saving and deleting, so an "F" push removes the row only
            // if its field 2 matches the value saved by "C".
            videoLiveDao.saveVideoliveInfo(list.get(2));

            msg.obj = list.get(2);
            msg.what = 1321;
            GpApplication.getInstance().sendMessage(msg);
        }else if(list.get(0).equals("F")){
            Log.i("NetTransportWorker:", "VideoLive END");
            videoLiveDao.delVideoliveInfo(list.get(2));
            msg.obj = list.get(1);
            Bundle b = new Bundle();
            b.putString("videoUrl", list.get(2));
            b.putInt("randomNum", dp.randomNum);
            msg.setData(b);

            msg.what = 1324;
            //---------------------------------------随机数也带上
            GpApplication.getInstance().sendMessage(msg);
        }
        return pr;
    }

}
