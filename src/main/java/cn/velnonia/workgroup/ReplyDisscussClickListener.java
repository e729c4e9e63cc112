/*
 * Posts the current user's reply to a comment on a shared item and refreshes that item's comments.
 * The reply is built from the editor text, with the commented entry's author as target when it has
 * a name. Non-empty text is drawn at once into the item's table, then AddShareDisscuss sends it.
 * GetDisscussForShare then reloads from the newer of the locally stored comment and like times.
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

class ReplyDisscussClickListener implements View.OnClickListener {

    final SharesDisscuss sds;
    final SharesData sharesData;
    final FriendCircleActivity activity;
    final TableLayout tableDiss;
    final int pos;
    ReplyDisscussClickListener(FriendCircleActivity activity,SharesDisscuss sds,SharesData sharesData,TableLayout tableDiss,int pos) {
        super();
        this.activity = activity;
        this.sds = sds;
        this.sharesData = sharesData;
        this.tableDiss = tableDiss;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {
        SharesDisscuss disscussReply = new SharesDisscuss();
        disscussReply.setSid(sds.getSid());
        // An entry with no poster name gives a reply with no target person fields.
        if (sds.getDisscussname() == null || "".equals(sds.getDisscussname())) {

        } else {
            disscussReply.setPersonId(sds.getDisscussid());
            disscussReply.setPersonHeadId(sds.getDissHeadId());
            disscussReply.setPersonName(sds.getDisscussname());
        }
        // The editor content goes to HTML, then through ChatEmoj.FilterHtml, and every "<br>" is
        // removed, joining all lines.
        String content = ChatEmoj.FilterHtml(Html.toHtml(activity.et_editer.getText()));
        if (content.contains("<br>")) {
            content = content.replaceAll("<br>", "");
        }
        // The reply's own id, head and name are the current user's, so the local echo shows the
        // sender.
        disscussReply.setDisscussid(activity.self.getId());
        disscussReply.setDissHeadId(String.valueOf(activity.self.getHeadID()));
        disscussReply.setDisscussname(activity.self.getName());
        disscussReply.setDisscusscontent(content);
        // Seconds since the epoch as text: 5123 ms gives "5".
        String disscussTime = Long.toString((System.currentTimeMillis()) / 1000);
        disscussReply.setDissTime(disscussTime);
        if (content != null && !"".equals(content)) {
            // The adapter's comment list is cleared to hold only this reply, then drawn into
            // tableDiss at pos.
            activity.sharesApter.getDiscussList().clear();
            activity.sharesApter.getDiscussList().add(disscussReply);
            activity.sharesApter.setDisscussContents(sharesData, tableDiss, pos, true);
        }
        if (content != null && !"".equals(content)) {
            // The middle element carries the target id when the entry has a poster name.
            String[] shareDis = { disscussReply.getSid(), (sds.getDisscussname() == null || "".equals(sds.getDisscussname())) ? "" : String.valueOf(sds.getDisscussid()), content };
            FriendCircleActivity.AddShareDisscuss addShareDis = activity.new AddShareDisscuss();
            // A task that is an AsyncTask starts through AsyncTaskInstrumentation.execute; any
            // other runs its own execute.
            if(!(addShareDis instanceof AsyncTask)){
                addShareDis.execute(shareDis);
            }else{
                AsyncTaskInstrumentation.execute(addShareDis, shareDis);
            }
        } else {
            // Empty text sends nothing and posts a message with what 508 through the base
            // activity.
            Message msg = Message.obtain();
            msg.what = 508;
            RtxBaseActivity.sendMessage(msg);
        }
        // This reload runs even for empty text. A null stored time counts as "0".
        String maxCPTime = activity.disscussContentDao.queryDisscussTime(activity.self.getId(), disscussReply.getSid());
        String maxLPTime = activity.likePersonDao.queryLikeTime(activity.self.getId(), disscussReply.getSid());

        if (maxCPTime == null) {
            maxCPTime = "0";
        }
        if (maxLPTime == null) {
            maxLPTime = "0";
        }
        // The larger time is sent: comment "1200" against like "900" sends "1200". A tie sends the
        // like time. A non-numeric value makes parseLong throw.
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
