/*
 * Posts a reply to a comment on a shared item. The comment's author becomes the reply target when
 * it has a name. The reply is built from the editor text and the current user, and non-empty text
 * is drawn at once into the item's comment table. AddShareDisscuss then sends it.
 * GetDisscussForShare then reloads comments from the newer of the locally stored comment and like
 * times.
 */
package cn.velnonia.workgroup;

import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TableLayout;

import cn.velnonia.data.infos.SharesData;
import cn.velnonia.data.infos.SharesDisscuss;
import cn.velnonia.data.trans.ChatEmoj;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

class ReplyAllDisscussClickListener implements View.OnClickListener {

    final FriendCircleActivity activity;
    final SharesDisscuss sdos;
    final SharesData sharesDatas;
    final TableLayout tables;
    final int postion;
    ReplyAllDisscussClickListener(FriendCircleActivity activity,SharesDisscuss sdos,SharesData sdos2,TableLayout tables, int pap) {
        super();
        this.activity = activity;
        this.sdos = sdos;
        this.sharesDatas = sdos2;
        this.tables = tables;
        this.postion = pap;
        
    }

    @Override
    public void onClick(View v) {
        SharesDisscuss disscussReply = new SharesDisscuss();
        disscussReply.setSid(sdos.getSid());
        // When the comment has no poster name, the reply carries no target person fields.
        if (sdos.getDisscussname() == null || "".equals(sdos.getDisscussname())) {

        } else {
            disscussReply.setPersonId(sdos.getDisscussid());
            disscussReply.setPersonHeadId(sdos.getDissHeadId());
            disscussReply.setPersonName(sdos.getDisscussname());
        }
        // The editor content is turned into HTML, passed through ChatEmoj.FilterHtml, and stripped
        // of every "<br>", so line breaks are lost.
        String content = ChatEmoj.FilterHtml(Html.toHtml(activity.et_editer.getText()));
        if (content.contains("<br>")) {
            content = content.replaceAll("<br>", "");
        }
        disscussReply.setDissHeadId(String.valueOf(activity.self.getHeadID()));
        disscussReply.setDisscussname(activity.self.getName());
        disscussReply.setDisscusscontent(content);
        // Seconds since the epoch as text: 5123 ms gives "5".
        String disscussTime = Long.toString((System.currentTimeMillis()) / 1000);
        disscussReply.setDissTime(disscussTime);
        if (content != null && !"".equals(content)) {
            // Local echo: the adapter's comment list is cleared to hold only this reply, then
            // drawn into the table at this position.
            activity.sharesApter.getDiscussList().clear();
            activity.sharesApter.getDiscussList().add(disscussReply);
            activity.sharesApter.setDisscussContents(sharesDatas, tables, postion, true);
        }
        if (content != null && !"".equals(content)) {
            // The arguments are the share id, the commented entry's disscussid (passed even when
            // that entry has no name) and the text.
            String[] shareDis = { disscussReply.getSid(), sdos.getDisscussid(), content };
            FriendCircleActivity.AddShareDisscuss addShareDis = activity.new AddShareDisscuss();
            // A task that is an AsyncTask starts through AsyncTaskInstrumentation.execute; any
            // other runs its own execute.
            if(!(addShareDis instanceof AsyncTask)){
                addShareDis.execute(shareDis);
            }else{
                AsyncTaskInstrumentation.execute(addShareDis, shareDis);
            }
        } else {
            // Empty text sends nothing and posts a message with what 508 through the base activity
            // instead.
            Message msg = Message.obtain();
            msg.what = 508;
            RtxBaseActivity.sendMessage(msg);
        }
        // The reload runs even for empty text. A missing stored time counts as "0".
        String maxCPTime = activity.disscussContentDao.queryDisscussTime(activity.self.getId(), disscussReply.getSid());
        String maxLPTime = activity.likePersonDao.queryLikeTime(activity.self.getId(), disscussReply.getSid());

        if (maxCPTime == null) {
            maxCPTime = "0";
        }
        if (maxLPTime == null) {
            maxLPTime = "0";
        }
        // The larger time is sent: comment "1200" and like "900" pass "1200". A tie passes the
        // like time. Non-numeric text makes parseLong throw.
        if (Long.parseLong(maxCPTime) > Long.parseLong(maxLPTime)) {
            String[] disReplay = { disscussReply.getSid(), maxCPTime };
            FriendCircleActivity.GetDisscussForShare getDis = activity.new GetDisscussForShare();
            if(!(getDis instanceof AsyncTask)){
                getDis.execute(disReplay);
            }else{
                AsyncTaskInstrumentation.execute(getDis, disReplay);
            }
        } else {
            String[] disReplay = { disscussReply.getSid(), maxLPTime };
            FriendCircleActivity.GetDisscussForShare getDis = activity.new GetDisscussForShare();
            if(!(getDis instanceof AsyncTask)){
                getDis.execute(disReplay);
            }else{
                AsyncTaskInstrumentation.execute(getDis, disReplay);
            }
        }
    
    }
    
}
