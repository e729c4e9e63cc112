/*
 * Shows a company notice session's card: a four-column grid of the company's work modules, plus
 * switches for pinning and muting the session. onCreate reads the session Bean from the
 * "GROUP_CARD" extra, derives the company id from it and loads modules through WorkModulesDao.
 * updatemodules refills the list the adapter holds and refreshAdapter resizes the grid; the same
 * reload runs on resume and on message 2031. Switch changes go to the server through
 * MarsServiceProxy and reach the local session table only when the server answers OK. Tapping a
 * module opens it in UrlWebViewActivity while the user still belongs to the company, and leaving
 * returns result 10 or 9 depending on isCleared.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.switchbutton.GiftSwitch;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.CompanyListDao;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.WorkModulesDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.ModulesInfo;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SessionOpt_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.BitmapUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.ScreenDisplayMetrics;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RtxNoticeCardActivity extends RtxBaseActivity implements
		View.OnClickListener {
	/**
	 * Static so other code can reach the live screen. onCreate sets it and onDestroy clears it
	 * only while it still points at this instance, so destroying an older instance does not wipe a
	 * newer one's reference.
	 */
	public static Context mContext; 
	
	private TableRow.LayoutParams params;
	private DisplayMetrics metric;
	private GridView myGridView; // 九宫格
	private MyAdapter myAdapter;// gridview
	private WorkModulesDao workModulesDao;
	private Bean bean;
	private String gtime;
	private String companyId;
	/**
	 * Module list shared by reference with myAdapter. It is refilled in place and never replaced,
	 * so the adapter keeps seeing its contents.
	 */
	private List<ModulesInfo> glist;
	private GiftSwitch firstChatSwitch, noDisturbeSwitch;
	// 公告详情标头
	private ImageView backIcon;
	private TextView titleName;
	// 对话框
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = RtxNoticeCardActivity.this;
		setContentView(R.layout.gp_company_notice_card);
		// The swipe-back helper is created and hooked up here; its onPostCreate step runs later,
		// in onPostCreate.
		mSwipeHelper = new SwipeHelper(this);
		mSwipeHelper.onActivityCreate();
		mSwipeHelper.setSwipeEdge(1);
		aes = new AES();
		self = GpApplication.getInstance().selfInfo;
		groupDao = GroupDao.getDBProxy(mContext);
		bean = (Bean) getIntent().getSerializableExtra("GROUP_CARD");
		new StringBuilder().append(self.getId()).append(" ")
				.append(bean.getId());


		// Takes the text between the first character and the last "|" of the session id; an id
		// like "C42|x" gives "42". An id with no "|" after its first character makes substring
		// throw.
		companyId=bean.getId().substring(1,bean.getId().lastIndexOf("|"));
		workModulesDao=WorkModulesDao.getDBProxy(this);
		companylistDao=CompanyListDao.getDBProxy(this);
		glist=new ArrayList<ModulesInfo>();
		// findView must run before setAdapter and addListener, because it creates myGridView,
		// myAdapter and the header views they use.
		findView();
		myGridView.setAdapter(myAdapter);
		addListener();
		updatemodules(workModulesDao.findModuleList(self.getId(), companyId));

		// 置顶和免所设置
		boolean top;
		// A nonzero isTop or nodisturbe in the stored session turns the matching switch on;
		// setView redraws the switch after each status change.
		Bean bean2 = GpApplication.getInstance().dbhelper.selectSession(
				self.getId(), bean.getId());
		top = bean2.getIsTop() == 0 ? false : true;
		firstChatSwitch.setSwitchStatues(top);
		firstChatSwitch.setView();
		bean2 = GpApplication.getInstance().dbhelper.selectSession(
				self.getId(), bean.getId());
		top = bean2.getIsTop() == 0 ? false : true;
		firstChatSwitch.setSwitchStatues(top);
		firstChatSwitch.setView();
		boolean flag = bean2.getNodisturbe() == 0 ? false : true;
		noDisturbeSwitch.setSwitchStatues(flag);
		noDisturbeSwitch.setView();
		refreshAdapter();
	}
	
	/**
	 * 开启边缘滑动后退
	 */
	private SwipeHelper mSwipeHelper;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Lets the swipe-back helper finish its setup once super.onPostCreate has run.
		mSwipeHelper.onPostCreate();
	}

	@Override
	protected void onDestroy() {
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始界面组件
	 */
	private void findView() {
		// Also obtains the SeqNumberDao here, so seqNumberDao is set in the same step as the
		// views.
		seqNumberDao = SeqNumberDao.getInstance(mContext);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		titleName = (TextView) findViewById(R.id.titleName);
		firstChatSwitch = (GiftSwitch) findViewById(R.id.gp_firstChatSwitch);
		noDisturbeSwitch = (GiftSwitch) findViewById(R.id.gp_noDisturbe);
		titleName.setText(getResources().getString(R.string.gp_compnayNoticeInfo));
		progressDialog = new MyProgressDialog(RtxNoticeCardActivity.this);
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One density-independent pixel on every side, converted to pixels. At density 2.0 each
		// margin is 2 px, and the int cast truncates a fractional result such as 1.5 to 1.
		params.setMargins((int) (1 * metric.density),
				(int) (1 * metric.density), (int) (1 * metric.density),
				(int) (1 * metric.density)); // 设置这个格子的所有的边距 上下左右 。
		params.gravity = Gravity.CENTER_HORIZONTAL; // 设置这个格子 嵌入的控件（view）的重力

		myGridView=(GridView)findViewById(R.id.gv_group_card);
		myAdapter=new MyAdapter(this, glist);

	}

	/**
	 * 刷新九宫格数据
	 */

	public void updatemodules(List<ModulesInfo> list)
	{
		// Clearing and adding into glist keeps the adapter's list object. The argument must not be
		// null, since addAll throws on null.
		glist.clear();
		glist.addAll(list);
		refreshAdapter();
	}

	/**
	 * Sums the height of the first item in each row of four (positions 0, 4, 8 and so on) and adds
	 * 15 dp. With 9 items it measures positions 0, 4 and 8, so three rows. Returns with no change
	 * when the grid has no adapter.
	 */
	private void setListViewHeightBasedOnChildren(GridView listView)   
    {  
 
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null)   
        {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i=i+4) { 
        	View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();  
        }  
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + ScreenDisplayMetrics.dp2px(RtxNoticeCardActivity.this, 15);    
        listView.setLayoutParams(params);  
    }  
	
	
	
	/**
	 * Loads urlArray one entry at a time, recursing with deep plus one from each callback, so deep
	 * must start at 0 and urlArray must not be empty. Loaded bitmaps collect in imageArray. After
	 * the last entry, whether it succeeds or fails, they are merged into one bitmap that is cached
	 * in memory and on disk under imageKey and shown in icon. For three URLs where the second
	 * fails, the merge receives two bitmaps.
	 */
	public void getArrayImage(final List<String> urlArray, final ImageView icon,
			final int deep, final ArrayList<Bitmap> imageArray,
			final String imageKey) {
		ImageLoader.getInstance().loadImage(urlArray.get(deep),
				CommonUtil.Groupop, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// A null bitmap returns here, so the remaining URLs are not loaded and
						// icon is not updated.
						if (loadedImage == null) {

							return;
						}
						imageArray.add(loadedImage);
						if (deep == urlArray.size() - 1) {
							Bitmap image = BitmapUtil.mergeBitmap(icon,
									imageArray);
							try {
								ImageLoader
										.getInstance()
										.getMemoryCache()
										.put(imageKey,
												image);
								ImageLoader.getInstance().getDiskCache()
										.save(imageKey, image);

							} catch (IOException e) {
								e.printStackTrace();
							}
							icon.setImageBitmap(image);

							return;
						}
						getArrayImage(urlArray, icon, deep + 1, imageArray,
								imageKey);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// A failed entry adds nothing to imageArray; the chain goes on unless this
						// was the last entry.
						if (deep == urlArray.size() - 1) {
							Bitmap image = BitmapUtil.mergeBitmap(icon,
									imageArray);
							// When nothing can be merged, the default group drawable is shown and
							// nothing is cached.
							if(image==null)
							{
								icon.setImageResource(R.drawable.gp_groups);
								return;
							}
							try {
								ImageLoader
										.getInstance()
										.getMemoryCache()
										.put(imageKey,
												image);
								ImageLoader.getInstance().getDiskCache()
										.save(imageKey, image);

							} catch (IOException e) {
								e.printStackTrace();
							}
							icon.setImageBitmap(image);
							return;
						}
						getArrayImage(urlArray, icon, deep + 1, imageArray,
								imageKey);

					}

				});
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		backIcon.setOnClickListener(this);

		firstChatSwitch.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChange(final boolean openFlag) {
				// The server command carries "1" for on and "0" for off. Only onOK writes the
				// value to the local near list and sets the switch to it. onError shows a toast,
				// and this code makes no change to the switch.
				final String setting = openFlag?"1":"0";
				// 实例化任务
				MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("TOP", bean.getSessionName(), setting) {
					@Override
					public void onOK() {
						//通过sessionName把near_list置顶
						GpApplication.getInstance().dbhelper.updateNearIsTop(self.getId(), bean.getSessionName(),
								Integer.valueOf(setting));
						firstChatSwitch.setSwitchStatues(openFlag);
						firstChatSwitch.setView();
					}
					@Override
					public void onError() {
						makeTextShort("操作失败");
					}
				});
			}
		}); 
		noDisturbeSwitch.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChange(final boolean openFlag) {
				// Same flow as the pin switch, but with the "DISTURB" command and the near list's
				// no-disturb column.
				final String setting = openFlag?"1":"0";
				// 实例化任务
				MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("DISTURB", bean.getSessionName(), setting) {
					@Override
					public void onOK() {
						//通过sessionName把near_list免打扰
						GpApplication.getInstance().dbhelper.updateNearNoDis(self.getId(), bean.getSessionName(),
								Integer.valueOf(setting));
						noDisturbeSwitch.setSwitchStatues(openFlag);
						noDisturbeSwitch.setView();
					}
					@Override
					public void onError() {
						makeTextShort("操作失败");
					}
				});
			}
		});
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				ModulesInfo modulesInfo=myAdapter.getItem(position);

				// For remind type "1", the stored unread value is reset to "0" before opening. Any
				// exception is swallowed, so the tap still proceeds.
				if(modulesInfo.getRemindType().equals("1"))
				{
					try {
						workModulesDao.updatenoread(companyId, self.getId(), modulesInfo.getModulesId(), "0");
					} catch (Exception e) {
					}
				}

				// Deadline "3" blocks the module and only shows a toast; every other deadline
				// value goes on to open it.
				if("3".equals(modulesInfo.getDeadLine()))
				{
					Toast.makeText(mContext, "此功能已停用!请联系管理员开通", Toast.LENGTH_SHORT).show();
				}else {

					// These module names are handled like type "1" whatever their type. The stored
					// URL gets a query starting with "?" that carries the user id, company id,
					// parent_id=root, phone=Android and the module name.
					if(modulesInfo.getModulesName().equals("A0002")||modulesInfo.getModulesName().equals("A0003")||modulesInfo.getModulesName().equals("A0005")
							||modulesInfo.getModulesName().equals("A0006")||modulesInfo.getModulesName().equals("A0007")||modulesInfo.getModulesName().equals("A0009")
							||modulesInfo.getModulesName().equals("A0010")||modulesInfo.getModulesName().equals("A0011")||modulesInfo.getModulesName().equals("A0012")
							||modulesInfo.getModulesName().equals("A0013")||modulesInfo.getModulesName().equals("A0024"))
					{
						Intent intent=new Intent(mContext, UrlWebViewActivity.class);
						intent.putExtra("title", modulesInfo.getName());
						intent.putExtra("ModulesName", modulesInfo.getModulesName());
						try {
							intent.putExtra("webview", modulesInfo.getModulesURL()+"?user_id="+self.getId()+"&company_id="+ companyId+"&parent_id=root"
									+"&phone=Android"+"&module="+modulesInfo.getName());

							intent.putExtra("showtitle", false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The page opens only when CompanyListDao still finds a department for
						// this user in the company; otherwise a toast says the user has left the
						// company.
						if(companylistDao.findDepartment(self.getId(), companyId)!=null)
						{
							startActivity(intent);
						}else {
							Toast.makeText(mContext, "您已不在该公司，无法打开", Toast.LENGTH_LONG).show();
						}						
					}else if(modulesInfo.getModulesType().equals("1"))
					{
						Intent intent=new Intent(mContext, UrlWebViewActivity.class);
						intent.putExtra("title", modulesInfo.getName());
						intent.putExtra("ModulesName", modulesInfo.getModulesName());
						try {
							intent.putExtra("webview", modulesInfo.getModulesURL()+"?user_id="+self.getId()+"&company_id="+ companyId+"&parent_id=root"
									+"&phone=Android"+"&module="+modulesInfo.getName());

							intent.putExtra("showtitle", false);
						} catch (Exception e) {
							e.printStackTrace();
						}						
						if(companylistDao.findDepartment(self.getId(), companyId)!=null)
						{
							startActivity(intent);
						}else {
							Toast.makeText(mContext, "您已不在该公司，无法打开", Toast.LENGTH_LONG).show();
						}

					}else if(modulesInfo.getModulesType().equals("2"))
					{
						// Type "2" passes the stored URL unchanged with an empty title. The title
						// bar shows unless the URL contains "webTitle=no".
						Intent intent=new Intent(mContext, UrlWebViewActivity.class);
						intent.putExtra("title", "");
						intent.putExtra("ModulesName", modulesInfo.getModulesName());
						try {
							if(modulesInfo.getModulesURL().contains("webTitle=no"))
							{
								intent.putExtra("showtitle", false);
							}else {
								intent.putExtra("showtitle", true);
							}

							intent.putExtra("webview", modulesInfo.getModulesURL());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(companylistDao.findDepartment(self.getId(), companyId)!=null)
						{
							startActivity(intent);
						}else {
							Toast.makeText(mContext, "您已不在该公司，无法打开", Toast.LENGTH_LONG).show();
						}
					}else {
						// Any other module type is not opened here; a toast asks the user to
						// update.
						Toast.makeText(mContext, "请更新最新版本", Toast.LENGTH_SHORT).show();
					}
				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.backIcon:
			// Result 10 when isCleared is set, else 9. The back key in onKeyDown returns the same
			// codes.
			if (isCleared) {
				setResult(10);
			} else {
				setResult(9);
			}
			this.finish();
			break;
		}
	}

	/**
	 * Chooses the result code given when the screen closes by the back icon or the back key.
	 */
	private boolean isCleared = false;
	private LinkedList<String> delIds = new LinkedList<String>();
	private SeqNumberDao seqNumberDao;

	/**
	 * Builds a dialog whose only button is cancel, which dismisses it.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RtxNoticeCardActivity.this);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Tracker.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		// Reloads before super.onResume, so changes made while another screen was on top, such as
		// reset unread counts, show on return.
		updatemodules(workModulesDao.findModuleList(self.getId(), companyId));
		super.onResume();
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// Message 2031 triggers the same reload of the module list.
		case 2031:
			updatemodules(workModulesDao.findModuleList(self.getId(), companyId));
			break;


		}
	}

	/**
	 * Sizes the grid from the current module count. Every reload through updatemodules calls
	 * this, so the height follows the module list.
	 */
	private void refreshAdapter() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int widthPixels = displayMetrics.widthPixels;
		ViewGroup.LayoutParams layoutParams = myGridView
				.getLayoutParams();
		// Each row is a quarter of the screen width tall. With a width of 1080 a cell is 270: 8
		// modules divide evenly and give 270 * 8 / 4 = 540, while 6 modules give 270 * (6 / 4 + 1)
		// = 540. With 0 modules the height is 0.
		if (myAdapter.getCount() % 4 == 0) {
			layoutParams.height = ((widthPixels / 4) * myAdapter.getCount())
					/ 4;
		} else {
			layoutParams.height = (((widthPixels / 4) * (myAdapter.getCount() / 4 + 1)));
		}
		myGridView.setLayoutParams(layoutParams);
		myAdapter.notifyDataSetChanged();
	}

	private AES aes;
	private UserInfo self;
	private GroupDao groupDao;
	private CompanyListDao companylistDao;

	private static final int PIC_FROM＿LOCALPHOTO = 5;
	private static final int PIC_FROM_CAMERA = 6;
	private static final int RESULT_CODE = 7;
	private String imageFileName;
	private Uri photoUri;

	/**
	 * Makes sure "workgroup" on external storage and its "upload.jpeg" file exist, then records
	 * the file's path and Uri. Type PIC_FROM＿LOCALPHOTO opens the image picker; any other type
	 * starts the camera, which writes into that file. Any exception ends the method silently.
	 */
	private void doHandlerPhoto(int type) {
		try {
			File imageFile = new File(Environment.getExternalStorageDirectory(),
					"/workgroup");
			if (!imageFile.exists()) {
				imageFile.mkdirs();
			}
			File pictureFileName = new File(imageFile, "upload.jpeg");// 存Sdcard中
			imageFileName = pictureFileName.getPath();// 获取文件路径

			if (!pictureFileName.exists()) {
				pictureFileName.createNewFile();
			}
			photoUri = Uri.fromFile(pictureFileName);
			if (type == PIC_FROM＿LOCALPHOTO) {
				startActivityForResult(getCropImageIntent(),
						PIC_FROM＿LOCALPHOTO);
			} else {
				// 从拍照中获取照片
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, PIC_FROM_CAMERA);
			}

		} catch (Exception e) {
		}
	}

	public Intent getCropImageIntent() {
		Intent intent = new Intent(RtxNoticeCardActivity.this,
                ImagePickerActivity.class);
		intent.putExtra("from", "head");
		return intent;
	}

	/**
	 * Sends the photo at photoUri to the system crop action. Its result comes back under the same
	 * request code as the picker's.
	 */
	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
	}

	/**
	 * Asks for a 1:1 crop scaled to 600 by 600 with face detection off. The result is written as
	 * JPEG to photoUri instead of being returned as intent data.
	 */
	private void setIntentParams(Intent intent) {
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// crop=true 有这句才能出来最后的裁剪页面.
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);// 这两项为裁剪框的大小
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key finishes the screen. Returning true consumes it,
		// so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if (isCleared) {
				setResult(10);
			} else {
				setResult(9);
			}
			this.finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over the activity's glist, read by reference. getItemId returns 0 for every
	 * position.
	 */
	class MyAdapter extends BaseAdapter {

		protected List<ModulesInfo> list;
		protected LayoutInflater inflater;
		
		private Activity context;

		public MyAdapter(Activity context, List<ModulesInfo> objects) {
			inflater = LayoutInflater.from(context);
			list = objects;
			this.context=context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ModulesInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell inflates the layout and stores its child views in a ViewHolder tag; a
			// recycled cell reuses them.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gp_gridview_item, null);
				holder.id_item_group = (RelativeLayout) convertView.findViewById(R.id.id_item_group);
				holder.unReadMsg = (TextView) convertView.findViewById(R.id.id_item_unreadmsg);
				holder.unReadCount = (TextView) convertView.findViewById(R.id.id_item_unreadcount);
				holder.newnotice_headicon = (ImageView) convertView.findViewById(R.id.newnotice_headicon);
				holder.item_image = (ImageView) convertView.findViewById(R.id.id_item_image);
				holder.item_text = (TextView) convertView.findViewById(R.id.id_item_text);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ModulesInfo modulesInfo = getItem(position);
			
			// Deadline values "0" to "3" pick the cell background. Any other value sets none, so a
			// recycled cell keeps its previous background.
			if("0".equals(modulesInfo.getDeadLine()))
			{
				holder.id_item_group.setBackgroundResource(R.drawable.gp_deadline0);
			}else if("1".equals(modulesInfo.getDeadLine()))
			{
				holder.id_item_group.setBackgroundResource(R.drawable.gp_deadline1);
			}else if("2".equals(modulesInfo.getDeadLine()))
			{
				holder.id_item_group.setBackgroundResource(R.drawable.gp_deadline2);
			}else if("3".equals(modulesInfo.getDeadLine()))
			{
				holder.id_item_group.setBackgroundResource(R.drawable.gp_deadline3);
			}
			// The module icon loads asynchronously into the cell's image with the shared
			// head-image options.
			ImageLoader.getInstance().displayImage(modulesInfo.getModulesIcon(), holder.item_image,CommonUtil.Headoptions);  
			holder.item_text.setText(modulesInfo.getName());

			// Remind type "0" hides both badges. Type "1" shows only the dot, and only when the
			// unread value parses to more than zero. Any other type shows the count text instead.
			// Empty or unparsable values count as zero.
			if(modulesInfo.getRemindType().equals("0"))
			{
				holder.unReadCount.setVisibility(View.INVISIBLE);
				holder.unReadMsg.setVisibility(View.INVISIBLE);

			}else if(modulesInfo.getRemindType().equals("1"))
			{
				holder.unReadCount.setVisibility(View.INVISIBLE);
				if(!"".equals(modulesInfo.getNoReadNum()))
				{
					int dotnum=0;
					try {
						dotnum=Integer.parseInt(modulesInfo.getNoReadNum());
					} catch (Exception e) {
					}
					if(dotnum>0)
					{
						holder.unReadMsg.setVisibility(View.VISIBLE);
					}else {
						holder.unReadMsg.setVisibility(View.INVISIBLE);
					}
				}else {
					holder.unReadMsg.setVisibility(View.INVISIBLE);
				}

			}else {
				holder.unReadMsg.setVisibility(View.INVISIBLE);
				int readnum=0;
				try {
					readnum=Integer.parseInt(modulesInfo.getNoReadNum());
				} catch (Exception e) {
				}
				if(readnum>0)
				{
					holder.unReadCount.setVisibility(View.VISIBLE);
					holder.unReadCount.setText(modulesInfo.getNoReadNum());
				}else {
					holder.unReadCount.setVisibility(View.INVISIBLE);
				}

			}

			return convertView;
		}
		/**
		 * Holds a cell's child views, so getView looks them up once per inflated layout.
		 */
		public class ViewHolder {
			TextView item_text;
			ImageView item_image;
			TextView unReadCount;
			TextView unReadMsg;
			ImageView newnotice_headicon;
			RelativeLayout id_item_group;
		}
	}
}
