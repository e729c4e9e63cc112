/*
 * Binds GroupNotice items to list rows showing title, sender, unread count, optional text with an
 * expand link, and images and a voice clip decoded from two '|'-separated fields. In contentType,
 * field 1 is the picture count, field 2 flags voice, and the last two give the single-image width
 * and height. othersContent holds small/big image hashes in pairs, then the voice label and voice
 * file name. Image taps open ShareImageActivity with the big-image URLs; a missing voice file is
 * downloaded on a background thread, and taps play it through the listener from
 * setLoadShareTextListener. isInVoiceDir gates both download and playback.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.data.infos.GroupNotice;
import cn.velnonia.media.Recorder;
import cn.velnonia.mars.CoreService;
import cn.velnonia.oldactivity.ShareImageActivity;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.HttpDownloader;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupNoticeItemAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<GroupNotice> data;
	private Activity activity;
	/**
	 * Rebuilt on every bind that has pictures; each Clickable keeps the list that existed when it
	 * was created.
	 */
	private ArrayList<String> SmallImgList; 
	private ArrayList<String> bigImgList ; 
	private voiceTextClickListener voiceListener = null;
	/**
	 * Directory argument given to FileUtils.isFileExist when deciding whether a voice file must be
	 * downloaded.
	 */
	private String dirPath = "workgroup" + File.separator + "voice";
	/**
	 * Indexed by image position in getView; the row-hiding logic treats entries 0–2, 3–5 and 6–8
	 * as the three table rows.
	 */
	private int[] imagesResource = {R.id.img1,R.id.img2,R.id.img3,R.id.img4,R.id.img5,R.id.img6,R.id.img7,R.id.img8,R.id.img9};
	
	/**
	 * resources and serverUrl are ignored; the given list is kept as is, so the add and clear
	 * methods below change the caller's list.
	 */
	public GroupNoticeItemAdapter(Activity activity, LayoutInflater inflater,
			List<GroupNotice> data,Resources resources, String serverUrl) {
		super();
		this.activity = activity;
		this.inflater = inflater;
		this.data = data;
	}
	
	public List<GroupNotice> getData(){
		return this.data;
	}
	
	/**
	 * 刷新数据，清空当前缓存，重新加载传递进来的数据列表
	 * @param list	刷新数据列表
	 */
	public void addList(List<GroupNotice> list){
		data.clear();
		data.addAll(list);
	}
	
	public void addAllList(List<GroupNotice> list){
		data.addAll(list);
	}
	
	/**
	 * 向列表末尾追加一个新的数组列表
	 */
	public void addListToLast(List<GroupNotice> list){
		data.addAll(list);
	}
		
	/**
	 * 清楚列表中的所有数据
	 */
	public void clear(){
		data.clear();
	}
	
	/**
	 * 向列表中追加一条数据
	 */
	public void addData(GroupNotice local){
		data.add(local);
	}
	
	/**
	 * 获取数据列表的数据总个数
	 */
	public int count(){
		return data.size();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GroupNotice getItem(int position) {
		return data.get(position);
	}
	
	public void add(List<GroupNotice> list) {
		data.clear();// 清理原有数据
		data.addAll(list);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Voice taps do nothing while this listener is null.
	 */
	public void setLoadShareTextListener(voiceTextClickListener voiceListener){
		this.voiceListener = voiceListener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the previous item's visibility and listeners, which is why every view
		// state is set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gp_group_notice_item, null);
		}
		
		ImageView headImg = (ImageView) convertView.findViewById(R.id.headImg);
		ImageView addrIcon = (ImageView) convertView.findViewById(R.id.addr_icon);
		TextView username = (TextView) convertView.findViewById(R.id.username);
		TextView unreadNum = (TextView) convertView.findViewById(R.id.unread_num);
		TextView sendPerson = (TextView) convertView.findViewById(R.id.send_person);
		ImageView singleImg = (ImageView) convertView.findViewById(R.id.single_img);
		LinearLayout voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice);
		TextView voiceText = (TextView) convertView.findViewById(R.id.voice_text);
		TextView address = (TextView) convertView.findViewById(R.id.address);
		final TextView allContent = (TextView) convertView.findViewById(R.id.allcontent);
		
		TableLayout imgsTable = (TableLayout) convertView.findViewById(R.id.imgs_table);
		TableRow trow1 = (TableRow) convertView.findViewById(R.id.trow1);
		TableRow trow2 = (TableRow) convertView.findViewById(R.id.trow2);
		TableRow trow3 = (TableRow) convertView.findViewById(R.id.trow3);
		
		final LinearLayout shareText = (LinearLayout) convertView.findViewById(R.id.sharetext);
		
		final GroupNotice item = getItem(position);
		addrIcon.setVisibility(View.GONE);
		address.setVisibility(View.GONE);
		
		unreadNum.setText("\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd("+item.getUnreadNum()+")");
		// Re-attached on each bind so the click queries the current item's notice; nothing happens
		// if CoreService.com_2 is null.
		unreadNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CoreService.com_2 != null)
					CoreService.com_2.queryGPNoticePerson(item.getNoticeId());
			}
		});
		
		sendPerson.setVisibility(View.VISIBLE);
		sendPerson.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: " + item.getSendPersonName());
		username.setText(item.getTitle());
		headImg.setBackgroundResource(R.drawable.gp_groups);
		

		// Null or empty text hides both the text area and the expand link.
		if("".equals(item.getTextContent())||item.getTextContent() == null){
			shareText.setVisibility(View.GONE);
			allContent.setVisibility(View.GONE);
		}else{
			shareText.setVisibility(View.VISIBLE);
			// Clears the TextView added when this recycled row last showed text.
			shareText.removeAllViews();
			final TextView contentText = new TextView(activity);
			contentText.setId(position);
			contentText.setTextColor(Color.BLACK);			
			// Texts up to 53 chars show whole; longer ones are cut to 48 chars plus "...", e.g. 60
			// chars shows chars 0–47 and the expand link.
			if (item.getTextContent().length() <= 53){
				allContent.setVisibility(View.GONE);
				contentText.setText(item.getTextContent());
			}else{
				contentText.setText(item.getTextContent().substring(0,48) + "...");
				contentText.setSingleLine(false);
				contentText.setLines(3);
				allContent.setVisibility(View.VISIBLE);
				// Expanding lifts the line limit, shows the full text and hides the link.
				allContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						contentText.setMaxLines(Integer.MAX_VALUE);
						contentText.setText(item.getTextContent());
						allContent.setVisibility(View.GONE);
					}
				});
			}
			shareText.addView(contentText);			
		}

		// The -1 limit keeps trailing empty fields, so "a|2|" gives three entries and indexes stay
		// stable.
		String[] contentTypes = item.getContentType().split("\\|" ,-1); 		//图片数量，音频
		String[] othersContents = item.getOthersContent().split("\\|" ,-1);   //小图|大图 成对排列，其后为音频信息
		
				
		voiceLayout.setVisibility(View.VISIBLE);
		
		// Fewer than two fields means no media at all.
		if(contentTypes.length > 1){
			// With no pictures the voice label sits at othersContent[0] and its file name at [1].
			if("".equals(contentTypes[1]) || "0".equals(contentTypes[1])){ //表示没有图片
				imgsTable.setVisibility(View.GONE);
				singleImg.setVisibility(View.GONE);
				//添加音频
				if(contentTypes[2] != null && !"0".equals(contentTypes[2])){
					voiceText.setText(othersContents[0]);
					if(!FileUtils.isFileExist(othersContents[1],dirPath)){
						new Thread(new DownloadHttpThread(othersContents[1])).start();
					}	
					voiceLayout.setOnClickListener(new voiceClickable(othersContents[1]));				
				}else{
					voiceLayout.setVisibility(View.GONE);
				}
			
			}else{
				// Image hashes take two slots each, so with 3 pictures indexes 0–5 are images, 6
				// is the voice label and 7 the voice file name.
				int picNum = Integer.parseInt(contentTypes[1]);  //图片数量
				int imgserverIndex = picNum*2;
				//添加音频
				if(contentTypes[2] != null && !"0".equals(contentTypes[2])){
					voiceText.setText(othersContents[imgserverIndex]);
					if(!FileUtils.isFileExist(othersContents[imgserverIndex+1],dirPath)){
						new Thread(new DownloadHttpThread(othersContents[imgserverIndex+1])).start();
					}	
					voiceLayout.setOnClickListener(new voiceClickable(othersContents[imgserverIndex+1]));				
				}else{
					voiceLayout.setVisibility(View.GONE);
				}
			
				SmallImgList = new ArrayList<String>();
				bigImgList = new ArrayList<String>();
				//添加图片
				for(int i = 0; i < imgserverIndex ; i= i+2){
					SmallImgList.add("http://203.0.113.10:8080/chatPic"+"?md5=" + othersContents[i]);
					if(i+1 < imgserverIndex){
						bigImgList.add("http://203.0.113.10:8080/chatPic"+"?md5=" + othersContents[i+1]);
					}	
				}
				//默认情况显示
				imgsTable.setVisibility(View.VISIBLE);
				trow1.setVisibility(View.VISIBLE);
				trow2.setVisibility(View.VISIBLE);
				trow3.setVisibility(View.VISIBLE);
				singleImg.setVisibility(View.GONE);
			
				// A single picture is drawn in its own view instead of the table, sized from the
				// last two contentType fields.
				if(SmallImgList.size() == 1){ //只有一张图
					//显示第一张图
					imgsTable.setVisibility(View.GONE);
					singleImg.setVisibility(View.VISIBLE);
					singleImg.setOnClickListener(new Clickable(0,bigImgList));
					ImageLoader.getInstance().displayImage(SmallImgList.get(0), singleImg, CommonUtil.Imageoptions);
					int imgWidth = 0 ;
					int imgHeight = 0 ;
					// Unparseable sizes stay 0; the layout is replaced only if at least one
					// dimension is non-zero.
					try{
						imgWidth = Integer.parseInt(contentTypes[contentTypes.length-2]);
						imgHeight = Integer.parseInt(contentTypes[contentTypes.length-1]);
					}catch(NumberFormatException e){
						
					}
					if(imgWidth != 0 || imgHeight != 0)
						singleImg.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
				}else{
					//绑定点击监听
					for(int i = 0; i < SmallImgList.size(); i++){
						ImageView imgV = (ImageView)convertView.findViewById(imagesResource[i]);
						imgV.setOnClickListener(new Clickable(i,bigImgList));
						ImageLoader.getInstance().displayImage(SmallImgList.get(i), imgV, CommonUtil.Imageoptions);
					}
					//默认情况显示
					for(int i = 0; i < 9; i++){
						ImageView v = (ImageView) convertView.findViewById(imagesResource[i]);
						v.setVisibility(View.VISIBLE);
					}
					int size = SmallImgList.size();
					// For 5 images, view 5 is hidden and row three is hidden; for 2 images, view 2
					// and rows two and three are hidden.
					if(size <= 3 ){
						//显示第一行图片
						for(int i = size; i < 3; i++){
							ImageView v = (ImageView) convertView.findViewById(imagesResource[i]);
							v.setVisibility(View.GONE);
						}
						trow2.setVisibility(View.GONE);
						trow3.setVisibility(View.GONE);
						
					}else if(size <= 6){
						//显示第二行图片
						for(int i = size; i < 6; i++){
							ImageView v = (ImageView) convertView.findViewById(imagesResource[i]);
							v.setVisibility(View.GONE);
						}
						trow3.setVisibility(View.GONE);
					}else if(size <= 9){
						//显示第三行图片
						for(int i = SmallImgList.size(); i < 9; i++){
							ImageView v = (ImageView) convertView.findViewById(imagesResource[i]);
							v.setVisibility(View.GONE);
						}
					}
				}
			}
		}else{
			//表示没有图片和音频数据
			imgsTable.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Opens ShareImageActivity with the tapped position as "index" and the big-image URL list as
	 * "url".
	 */
	class Clickable implements View.OnClickListener{
		private int index ;
		private ArrayList<String> url;
		public Clickable(int index, ArrayList<String> url){
			this.index = index;
			this.url = url;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent (activity,ShareImageActivity.class);
			intent.putExtra("index", index);
			intent.putStringArrayListExtra("url", url);
			activity.startActivity(intent);
		}
	}	

	/**
	 * Fetches a voice file by md5 query with st=amr and saves it under Recorder.dirPath with the
	 * same name; failures are only printed.
	 */
	private class DownloadHttpThread implements Runnable{
		private String url = "http://203.0.113.10:8080/audio";
		private String save_path = Recorder.dirPath;
		private String filename = "";
		
		public DownloadHttpThread(String filename){
			this.filename = filename;
		}
		
		@Override
		public void run() {
			// Names resolving outside the voice directory are dropped before any request is made.
			if (!isInVoiceDir(this.filename)) {
				return;
			}
			try {
				new HttpDownloader().downFile(this.url + "?md5=" + this.filename +"&st=amr", save_path, this.filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Plays the clip only when the file exists inside the voice directory; otherwise shows a
	 * toast.
	 */
	class voiceClickable implements View.OnClickListener{
		private String filename = "";
		public voiceClickable(String filename){
			this.filename = filename;
		}
		@Override
		public void onClick(View v) {
			String url = FileUtils.SDCardRoot + Recorder.dirPath +  File.separator + filename;
			File f = new File(url);
			if(isInVoiceDir(filename) && f.exists()){
				if(voiceListener != null){
					voiceListener.playRecorder(url);
				}
			}else{
				Toast.makeText(activity, "\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 1).show();
			}		
		}	
	}
	
	/**
	 * Canonical paths resolve ".." and links; with base B, "a.amr" gives B/a.amr and passes, while
	 * "../x" resolves outside B and fails. Appending the separator also rejects siblings whose
	 * names merely start with B's name, and the base itself.
	 */
	private boolean isInVoiceDir(String filename) {
		if (filename == null || filename.length() == 0) {
			return false;
		}
		try {
			File base = new File(FileUtils.SDCardRoot + Recorder.dirPath).getCanonicalFile();
			File target = new File(base, filename).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Implemented by the screen that owns playback; receives the full path of a downloaded voice
	 * file.
	 */
	public interface voiceTextClickListener{
		public void playRecorder(String url);
	}
}
