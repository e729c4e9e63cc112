/*
 * Joins a face-to-face group identified by a four-character number, which arrives in the launching
 * Intent together with a latitude and longitude. onCreate shows the digits in four fields and
 * sends an "S" face-to-face command. Its reply, and later 2004/2006 messages through
 * processMessage, set isfirst and fill glist, which MyAdapter draws as a grid of avatars and
 * names. The join button sends an "E" command through joinF2FGroup, after a confirmation when
 * isfirst is set, then saves the returned group and opens the group chat. Leaving by the back icon
 * or back key sends an "L" command and finishes with result code 8.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_Face2FaceGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_RefreshGroupMember_TaskWrapper;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.CommonUtil;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gp_ftf_enter extends RtxBaseActivity implements View.OnClickListener {

    private EditText one,two,three,four;
    private ImageView backIcon;
    private GridView myGridView;
    private String number;
    private DisplayMetrics metric;
    private TableRow.LayoutParams params;
    private Button joinGroup;
    private TextView titleName;
    private ArrayList<UserInfo> glist;
    /**
     * Static, so every instance of this screen shares it; findviewlistener sets it from the
     * application's selfInfo, and it is added to glist on the S reply or on a 2004 message with no
     * UserInfo.
     */
    private static UserInfo self;//登录用户
    private MyAdapter adapter;
    private double Latitude,Longitude;
    private MyProgressDialog progressDialog;
    /**
     * Decides whether the join button asks for confirmation first; it is set from field 5 of the S
     * reply or from arg1 of a 2004 message, and is false until then.
     */
    private boolean isfirst = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_ftof_enter);
        glist = new ArrayList<>();
        // Must run before the digits are set and before the S command is sent, because it creates
        // the EditTexts, assigns self and builds the adapter that the reply callback notifies.
        findviewlistener();
        number =getIntent().getStringExtra("number");
        // Passing the field's own value as the default means a missing extra leaves 0.0.
        Latitude=getIntent().getDoubleExtra("Latitude",Latitude);
        Longitude=getIntent().getDoubleExtra("Longitude",Longitude);
        // number must be at least four characters long, or substring throws before anything is
        // sent; for "4821" the fields show 4, 8, 2 and 1.
        one.setText(number.substring(0, 1));
        two.setText(number.substring(1, 2));
        three.setText(number.substring(2, 3));
        four.setText(number.substring(3, 4));

        MarsServiceProxy.send(new CMD_Face2FaceGroup_TaskWrapper("S",Longitude,Latitude,number) {
            @Override
            public void onError() {

            }

            @Override
            public void onOK() {
                // Field 5 of the first returned packet is the flag: exactly "1" sets isfirst, and
                // any other string, such as "0" or "true", clears it.
                List<String> list=Arrays.asList(response.list[0].subField.fields);
                String isFirst = list.get(5);
                if(isFirst.equals("1")){
                    isfirst = true;
                }else {
                    isfirst = false;
                }
                // The contains check goes by UserInfo.equals and keeps the user from appearing
                // twice if a 2004 message added them first.
                if(!glist.contains(self)){
                    glist.add(self);
                    adapter.notifyDataSetChanged();
                }

            }
        });


        // Created after the send, so only joinF2FGroup, which runs from a click, uses it.
        progressDialog = new MyProgressDialog(this);
    }

    public void findviewlistener(){
        backIcon=(ImageView) findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        one=(EditText) findViewById(R.id.gp_ftf_Eone);
        two=(EditText) findViewById(R.id.gp_ftf_Etwo);
        three=(EditText) findViewById(R.id.gp_ftf_Ethree);
        four=(EditText) findViewById(R.id.gp_ftf_Efour);
        joinGroup=(Button) findViewById(R.id.gp_FtF_joingroup);
        titleName=(TextView) findViewById(R.id.titleName);
        titleName.setText("面对面加群");
        joinGroup.setOnClickListener(this);

        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 1dp margin on each side, converted to pixels and truncated: at density 2.75 this gives
        // 2 px.
        params.setMargins((int)(metric.density*1), (int)(metric.density*1), (int)(metric.density*1), (int)(metric.density*1));
        params.gravity= Gravity.CENTER_HORIZONTAL;
        self = GpApplication.getInstance().selfInfo;

        myGridView=(GridView) findViewById(R.id.my_gridview);
        adapter=new MyAdapter();
        myGridView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backIcon:
                // The L command is sent without waiting for it; the result is set and the activity
                // finished at once, whatever the reply.
                MarsServiceProxy.send(new CMD_Face2FaceGroup_TaskWrapper("L",Longitude,Latitude,number){

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onOK() {

                    }
                });
                // Result code 8 is set only on this path; the join path finishes without setting a
                // result.
                setResult(8);
                finish();
                break;
            case R.id.gp_FtF_joingroup:
                // When isfirst is set, a dialog warns that entering makes the number invalid. Only
                // its positive button calls joinF2FGroup, and the negative one just closes the
                // dialog.
                if(isfirst){
                    new AlertDialog(Gp_ftf_enter.this).builder()
                            .setMsg("您是本群群主，一旦进入群，此数字失效，您要继续操作吗？")
                            .setPositiveButton("确定",new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    joinF2FGroup();
                                }
                            }).setNegativeButton("取消",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                        }
                    }).show();
                }else {
                    joinF2FGroup();
                }


                break;
        }

    }

    private void joinF2FGroup() {
        progressDialog.setMessage("正在进入群聊...");
        progressDialog.show();
        MarsServiceProxy.send(new CMD_Face2FaceGroup_TaskWrapper("E",Longitude,Latitude,number) {
            @Override
            public void onError() {
                // On failure the progress dialog is closed and a long, centered toast says the
                // number is no longer valid; the activity stays open.
                progressDialog.dismiss();
                Toast toast=Toast.makeText(getApplicationContext(), "群主已在您之前进入群，此数字已失效。若要加群请询问群主邀请码！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onOK() {
                GroupDao groupdao = GroupDao.getDBProxy(GpApplication.getInstance().context);
                // Fields 5, 6, 8, 9 and 10 of the first packet are read as group id, leader id,
                // join time, group name and invite code, and the packet's msgTime becomes the
                // Group's fourth constructor argument.
                Packet.DataPacket data = response.list[0];
                List<String> sList=Arrays.asList(data.subField.fields);
                String groupId=sList.get(5);
                String leaderId=sList.get(6);
                String joinTime=sList.get(8);
                String gpName=sList.get(9);

                Group gInfo = new Group(groupId,leaderId, joinTime,
                        String.valueOf(data.msgTime), gpName);
                // A group id of 1024 gives the session name G1024, which is also stored as the
                // sessionName string before the chat screen opens.
                gInfo.setSessionName("G" + groupId);
                Log.i("NetTransportWorker s[10]",sList.get(10));
                gInfo.setInviteCode(sList.get(10));
                groupdao.saveGroup(gInfo, self.getId());
                // The member refresh is sent without waiting for its reply.
                MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(groupId,"0") {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onOK() {

                    }
                });
                progressDialog.dismiss();
                GpApplication.getInstance().dataHelper.putString(
                        "sessionName", gInfo.getSessionName());
                Intent toGroupchat = new Intent(mContext,
                        RtxGroupActivity.class);
                toGroupchat.putExtra("needzhuan", "no");
                toGroupchat.putExtra("Bean", gInfo);
                startActivity(toGroupchat);
                // Finishing here removes this screen from the back stack and sends no L command.
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // Removes members whose id equals the string in msg.obj, then redraws the grid.
            case 2006:
                String id=(String) msg.obj;
                for(int i =0;i<glist.size();i++){
                    if(glist.get(i).getId().equals(id)){
                        glist.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 2004:
                // A non-null UserInfo is added unless already present. A null obj instead carries
                // the isfirst flag in arg1, where 1 means true, and adds self. The early returns
                // skip the redraw when nothing changed.
                UserInfo info=(UserInfo) msg.obj;
                if(info!=null){
                    if(glist.contains(info)){
                        return;
                    }else {
                        glist.add(info);
                    }
                }else {
                    if(msg.arg1==1){
                        isfirst = true;
                    }else {
                        isfirst = false;
                    }
                    if(glist.contains(self)){
                        return;
                    }else {
                        glist.add(self);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back button leaves the same way as the back icon (RtxBaseActivity's
        // onKeyDown only finishes).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Goes through the back icon handler so the L command and result code 8 are sent;
            // returning false keeps the key from reaching the base class.
            onClick(backIcon);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyAdapter extends BaseAdapter{

        public MyAdapter(){}
        @Override
        public int getCount() {
            // A null glist shows an empty grid.
            return glist==null?0:glist.size();
        }

        @Override
        public Object getItem(int position) {
            return glist.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView ==null){// 如果当前页面没有需要显示的View，则解析新的View，否则重用ConvertView
                holder=new ViewHolder();
                convertView = LayoutInflater.from(Gp_ftf_enter.this).inflate(R.layout.gp_item_gv_rtcgroupcard, null);

                holder.ivHead= (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivDelete = (ImageView)convertView.findViewById(R.id.iv_delete);
                holder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);

                // Sizes are set only when a new view is inflated, and recycled views keep them.
                // Each head image is a square one sixth of the screen width, and the name gets the
                // same width: on a 1080 px wide screen both are 180 px.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                ViewGroup.LayoutParams lParams= holder.ivHead.getLayoutParams();
                lParams.width=width/6 ;
                lParams.height=width/6;
                holder.ivHead.setLayoutParams(lParams);

                ViewGroup.LayoutParams l2Params = holder.tvName.getLayoutParams();
                l2Params.width = width/6;
                holder.tvName.setLayoutParams(l2Params);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The delete badge from the card layout is hidden on every bind, recycled views
            // included.
            holder.ivDelete.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(glist.get(position).getHeadID(),
                    holder.ivHead, CommonUtil.UserInfooptions);
                holder.tvName.setText(glist.get(position).getName());
            return convertView;
        }

    }
    /**
     * Holds the card's child views in the convertView tag so recycled cells skip findViewById.
     */
    static class ViewHolder{
        ImageView ivHead;
        TextView tvName;
        ImageView ivDelete;
        LinearLayout llRoot;
    }
}
