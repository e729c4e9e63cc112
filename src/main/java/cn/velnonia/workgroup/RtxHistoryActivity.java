/*
 * Shows a paged chat history between the signed-in user and one target, whose id and chat type
 * (default 16) come from the starting intent, loading each page through the application's database
 * helper. The previous and next buttons change the page number, reload the list and post message
 * 902 to a handler, which rebinds the adapter and refreshes the page counter. The delete button
 * asks for confirmation, removes the history and reloads the current page. Tapping a voice entry
 * plays its local file on a background task while a small popup is shown, and playback is stopped
 * and released on pause.
 */
package cn.velnonia.workgroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ChatHistoryAdapter;
import cn.velnonia.data.infos.Page;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.media.Recorder;
import cn.velnonia.tools.FileUtils;

import com.bytedance.applog.tracker.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class RtxHistoryActivity extends RtxBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Stored by processMessage when a 401 message arrives and re-sent from finish only when it is
	 * non-null.
	 */
	MessageInfo info;
	private static boolean isHome;
	protected List<MessageInfo> list;
	protected Page<MessageInfo> page;
	private ImageButton prev_page_btn,next_page_btn,delete_history_btn;
	private String id_2,selfId;
	private ListView chat_history_list;
	private TextView prev_next,pnum;
	private ImageView backIcon;
	private Handler mHandler;
	private TextView titleName;
	private int cmd;
	private ChatHistoryAdapter adapter;
	/**
	 * Replaced in onCreate by the CHAT_TYPE extra and passed to the query as a string.
	 */
	private int msgType=0;
	/* 录制和播放相关 */
	private View listenLayout; // 监听view
	private PopupWindow pw_listen; // 监听框
	/**
	 * Created lazily by startPlaying, reused through reset, and set back to null by stopPlaying so
	 * the next play builds a fresh player.
	 */
	private MediaPlayer mp; // 播放器


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_chat_history);
		initView();
		addListener();
		// The target id, chat type and selfId must be set before getPage runs, because the query
		// uses all three.
		this.id_2=(String)this.getIntent().getSerializableExtra("TARGET_ID");
		msgType=this.getIntent().getIntExtra("CHAT_TYPE", 16);
		selfId=GpApplication.getInstance().selfInfo.getId();
		mHandler=new MyHandler(this);
		page=new Page<MessageInfo>();
		page=getPage(page);
		list=page.getResult();
		// Must run after list is loaded, since updateTextView reads list.size().
		updateTextView();
		adapter=new ChatHistoryAdapter(this, list);
		chat_history_list.setAdapter(adapter);
	}

	private void initView(){
		backIcon=( ImageView)findViewById(R.id.backIcon);
		titleName=(TextView)findViewById(R.id.titleName);
		chat_history_list=(ListView)findViewById(R.id.chat_history_list);
		prev_page_btn=(ImageButton)findViewById(R.id.prev_page_btn);
		next_page_btn=(ImageButton)findViewById(R.id.next_page_btn);
		delete_history_btn=(ImageButton)findViewById(R.id.delete_history_btn);
		prev_next=(TextView)findViewById(R.id.prev_next);
		pnum=(TextView)findViewById(R.id.pnum);
		listenLayout = getLayoutInflater().inflate(R.layout.gp_pop_listening_view, null);
		titleName.setText("聊天记录");
	}
	private void addListener(){
		backIcon.setOnClickListener(this);
		prev_page_btn.setOnClickListener(this);
		next_page_btn.setOnClickListener(this);
		delete_history_btn.setOnClickListener(this);
		chat_history_list.setOnItemClickListener(this);
	}

	// 更新批量改变数据的UI
	private void updateUI() {
		// Called only from MyHandler on message 902, after the caller has already replaced list
		// with the new page.
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		updateTextView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlaying();
	}

	/**
	 * Page numbers are zero-based and shown plus one, so pageNo 0 of 3 pages shows "1" and "/3";
	 * an empty list shows "0" and "/0".
	 */
	private void updateTextView(){
		if(list.size()==0){
			pnum.setText("0");
			prev_next.setText("/0");
		}else{
			// The addition runs before the string join, so pageNo 2 gives "3", not "21".
			pnum.setText(page.getPageNo()+1+"");
			prev_next.setText("/"+page.getTotalPages());
		}
	}


	public Page<MessageInfo> getPage(Page<MessageInfo> p){
		return GpApplication.getInstance().dbhelper.select(p, selfId, id_2,String.valueOf(msgType) );
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		if(v==prev_page_btn){
			// Nothing happens on the first page; the page number is lowered before the query so
			// the query fetches the earlier page.
			if(page.isHasPre()){
				page.setPageNo(page.getPageNo()-1);
				list=getPage(page).getResult();
				// The refresh goes through the handler as message 902 instead of calling updateUI
				// directly.
				Message msg=Message.obtain();
				msg.what=902;
				mHandler.sendMessage(msg);
			}
		}else if(v==next_page_btn){
			if(page.isHasNext())
			{
				page.setPageNo(page.getPageNo()+1);
				list=getPage(page).getResult();
				Message msg=Message.obtain();
				msg.what=902;
				mHandler.sendMessage(msg);
			}
		}
		else if(v==delete_history_btn){
			AlertDialog.Builder dialog=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.gp_MyDialog2));
			dialog.setTitle("删除聊天历史记录?");
			dialog.setPositiveButton("是", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Tracker.onClick(dialog, which);
					makeTextShort("删除记录...");
					try {
						// The delete is keyed only by selfId and id_2, not by msgType; if it
						// throws, the trace is printed and the list is left unchanged.
						GpApplication.getInstance().dbhelper.deleteHistory(selfId, id_2);
						list=getPage(page).getResult();
						Message msg=Message.obtain();
						msg.what=902;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			dialog.setNegativeButton("否",null);
			dialog.show();
		}else if(v==backIcon){
			finish();
		}

	}

	@Override
	public void processMessage(Message msg) {
		// Only what 401 is kept; all other messages are ignored.
		switch (msg.what) {
		case 401:
			info = (MessageInfo)msg.obj;
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		this.setResult(cmd);
		// The stored 401 message is posted again with the same code and object.
		if(info != null){
			Message m = Message.obtain();
			m.what = 401;
			m.obj = info;
			sendMessage(m);
		}
	}

	MessageInfo msgObj;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		Tracker.onItemClick(parent, view, pos, id);
		msgObj=adapter.getItem(pos);

		String msg= msgObj.getMsg();
		if(msg!=null){
			msg=msg.trim();
		}
		// A voice entry's text holds the file name in its second pipe-separated field, so
		// "x|a.amr" resolves to SDCardRoot plus Recorder.dirPath plus "/a.amr".
		if(msgObj.getSubType()== 1 ){
			//语音类型
			String fn= msg.split("\\|")[1];
			String fnPath= FileUtils.SDCardRoot+ Recorder.dirPath+File.separator+fn;
			boolean exist= new File(fnPath).exists();
			// A missing file gives a short toast and no playback.
			if(exist){
				//语音已经下载
				showListenView();
				PlayVoiceTask task=new PlayVoiceTask();
				task.execute(fnPath);
			}else{
				makeTextShort("录音文件不存在");
			}
		}
	}

	/**
	 * 显示监听声音的 提示
	 */
	public void showListenView() {
		// The popup is built once at a fixed 150 by 150 size; later calls only show it again when
		// it is hidden.
		if (pw_listen == null) {
			pw_listen = new PopupWindow(listenLayout, 150, 150);
			pw_listen.showAtLocation(chat_history_list ,
					Gravity.CENTER, 0, 0);
		} else if (!pw_listen.isShowing()) {
			pw_listen.showAtLocation(chat_history_list,
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 隐藏监听声音的 提示
	 */
	public void dismisListenView() {
		if (pw_listen != null && pw_listen.isShowing()) {
			pw_listen.dismiss();
		}
	}

	// -----------播放片段内容-----------------------

	/**
	 * 播放音频片段
	 */
	public void startPlaying(String fn) {
		try {
			// The first play creates the player and attaches the completion listener; later plays
			// reset the existing player so it accepts a new data source.
			if (mp == null) {
				mp = new MediaPlayer();
				mp.setOnCompletionListener(new CompletionListener());
			} else {
				mp.reset();
			}

			File f = new File(fn);
			FileInputStream fis = new FileInputStream(f);
			// prepare is synchronous and blocks, which is why playback is started from
			// PlayVoiceTask; any failure is only printed.
			mp.setDataSource(fis.getFD());
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 播放完成监听器
	class CompletionListener implements android.media.MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer player) {
			// Resetting on completion keeps the player allocated for reuse; only stopPlaying
			// releases it.
			player.reset();
			dismisListenView();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlaying() {
		// Runs from onPause, so leaving the screen ends any playback.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}

	}

	/* 非UI线程 语音播放Task */
	class PlayVoiceTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {
			// Only the first path is used; the returned "0" is ignored, since onPostExecute is
			// empty.
			String fn = param[0];
			startPlaying(fn);
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}

	private void showMsgcountsInBar(boolean isShowOrNot) {
	}

	/**
	 * Reacts only to what 902 and holds a strong reference to the activity it refreshes.
	 */
	static class MyHandler extends Handler{
		private RtxHistoryActivity activity;
		public MyHandler(RtxHistoryActivity activity){
			this.activity=activity;
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==902){
				activity.updateUI();
			}
		}
	}

}
