/*
 * Renders saved chat messages as rows with a sender, a time, a body and a horn icon. getView binds
 * each MessageInfo in stages, and each stage can replace the body text set before it. First comes
 * the expression-parsed text, then, for sub-type 1, a trimmed text with a direction icon, and
 * then, for bodies that start with the picture marker, an image loaded from a local path. Numeric
 * image tags go through browGetter, which maps them to consecutive gp_fNNN drawables. Picture
 * bodies go through PictureGetter, which decodes a file and downsamples it by file size.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.custom.adapter.vo.HistoryMsgVo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.tools.ExpressionUtil;
import cn.velnonia.workgroup.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 聊天历史记录适配器
 */
public class ChatHistoryAdapter extends BaseAdapter {
	private Context mContext;
	protected LayoutInflater mInflater;
	protected List<MessageInfo> list;
    protected Resources res;

	public ChatHistoryAdapter(Context context, List<MessageInfo> data) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		list = data;
        res = context.getResources();
 	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		HistoryMsgVo vo = null;
		if (convertView == null) {
			vo = new HistoryMsgVo();
			convertView = mInflater.inflate(R.layout.gp_chat_content_item_history, null);
			vo.sender = (TextView) convertView.findViewById(R.id.sender);
			vo.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			vo.txtMsgInfo = (TextView) convertView.findViewById(R.id.txtMsgInfo);
			vo.horn = (ImageView) convertView.findViewById(R.id.horn);
			convertView.setTag(vo);
		} else {
			vo = (HistoryMsgVo) convertView.getTag();
		}

		MessageInfo messageInfo = list.get(position);
        vo.sender.setText(messageInfo.getSendName());

        //名字颜色根据本地跟远程赋值
        if (messageInfo.isSelfInfo()) {
            vo.sender.setTextColor(res.getColor(R.color.gp_chat_myself));
        } else {
            vo.sender.setTextColor(res.getColor(R.color.gp_chat_other));
        }
        vo.sendTime.setText(messageInfo.getTime());
        // Body type "1" prefixes the text with "[短信]" before the text and the numeric image tag
        // pattern are handed to ExpressionUtil.
        if ("1".equals(messageInfo.getMsgBodyType())) {
            SpannableString spannableString = ExpressionUtil.getIntense().getExpressionString(mContext, "[短信]" + messageInfo.getMsg(), "<img src='[0-9]{1,}'>", vo.txtMsgInfo);
            vo.txtMsgInfo.setText(spannableString);
        }else{
            SpannableString spannableString = ExpressionUtil.getIntense().getExpressionString(mContext, messageInfo.getMsg(), "<img src='[0-9]{1,}'>", vo.txtMsgInfo);
            vo.txtMsgInfo.setText(spannableString);
        }

        // 子类型1：取“|”前的文字并附加对应图标
        if (messageInfo.getSubType() == 1) {
            String msg = "";
            // Only the text before the first bar is kept, so "hello|x" shows "hello"; if getMsg
            // returns null, the exception is caught and the text stays empty.
            try {
                msg = messageInfo.getMsg().trim();
                String[] str = msg.split("\\|");
                msg = str[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sender's own messages put icon 086 after the text, and other people's messages
            // put icon 085 before it; both are drawn through browGetter.
            if (messageInfo.isSelfInfo()) {
                vo.txtMsgInfo.setText(Html.fromHtml(msg + "<img src='086'>", browGetter, null));
            } else {
                vo.txtMsgInfo.setText(Html.fromHtml("<img src='085'>".concat(String.valueOf(msg)), browGetter, null));
            }
        }

        String msg = messageInfo.getMsg();
        // A body such as "<img src= '083' id='/x/a.jpg'/>" is treated as a picture: the text
        // between "id='" and "'/>" becomes the file path, here /x/a.jpg, and the whole row text is
        // replaced by that picture.
        if(msg.startsWith("<img src= '083'")){
            vo.horn.setVisibility(View.GONE);

            int startId = msg.indexOf("id='");
            int endId = msg.indexOf("'/>");
            String id = msg.substring(startId + 4, endId);
            try {
                // If loading or rendering the picture throws an Exception, icon 084 is shown
                // instead; an OutOfMemoryError is already caught inside PictureGetter.
                vo.txtMsgInfo.setText(Html.fromHtml("<img src='" + id + "'>", new PictureGetter(id), null));
            } catch (Exception e) {
                e.printStackTrace();
                vo.txtMsgInfo.setText(Html.fromHtml("<img src='084'>", browGetter, null));
            }
        }

        // This check runs last, so the horn hidden in the picture branch is shown again for
        // sub-type -128 rows.
        if(messageInfo.getSubType()==-128){
            vo.horn.setVisibility(View.VISIBLE);
        } else{
            vo.horn.setVisibility(View.GONE);
        }
		return convertView;
	}

    /**
     * Used by the sub-type 1 icons and by the 084 fallback; it reads res when a tag is drawn, and
     * res is set in the constructor.
     */
    private Html.ImageGetter browGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            // source must be a decimal number, for example "086" gives 86. The drawable is found
            // as an offset from gp_f000, so the expression drawables need consecutive resource
            // ids; a number past the set gives null.
            int rId = Integer.parseInt(source);
            if (!String.format(Locale.US, "gp_f%03d", rId).equals(res.getResourceEntryName(R.drawable.gp_f000 + rId))) {
                return null;
            }
            Drawable drawable = res.getDrawable(R.drawable.gp_f000 + rId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    public List<MessageInfo> getList() {
        return list;
    }

    /**
     * Replaces the backing list; the caller must call notifyDataSetChanged for the view to
     * refresh.
     */
    public void setList(List<MessageInfo> list) {
        this.list = list;
    }

    /**
     * Resolves every image tag to the same local file, so the tag source is ignored and only
     * imgPath is decoded.
     */
    class PictureGetter implements Html.ImageGetter {
        private String imgPath;

        public PictureGetter(String imgPath) {
            this.imgPath = imgPath;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            Bitmap bitmap = null;
            try {
                File file = new File(imgPath);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    long size = file.length();
                    // Files under 100 KiB load at full size. Larger files are downsampled by file
                    // size: by 2 under 2.5 MiB, by 4 under 4 MiB, by 8 under 8 MiB, and by 16
                    // otherwise. For example, a 3 MiB file decodes at half its width and height.
                    if (size < 100 * 1024) {
                        drawable = Drawable.createFromPath(imgPath);
                    } else if (size < 50 * 1024) { // 加载到内存的时候，要根据需求进行压缩，不然肯定触发OOM
                        options.inSampleSize = 1;
                        bitmap = BitmapFactory.decodeFile(imgPath, options);
                        drawable = new BitmapDrawable(bitmap);
                    } else if (size < 5 * 1024 * 512) {
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(imgPath, options);
                        drawable = new BitmapDrawable(bitmap);
                    } else if (size < 1024 * 1024 * 4) {
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeFile(imgPath, options);
                        drawable = new BitmapDrawable(bitmap);
                    } else if (size < 1024 * 1024 * 8) {
                        options.inSampleSize = 8;
                        bitmap = BitmapFactory.decodeFile(imgPath, options);
                        drawable = new BitmapDrawable(bitmap);
                    } else {
                        options.inSampleSize = 16;
                        bitmap = BitmapFactory.decodeFile(imgPath, options);
                        drawable = new BitmapDrawable(bitmap);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // With a density of 2.0, a 100 x 80 drawable gets bounds of 200 x 160.
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // 按屏幕密度放大图片尺寸
            drawable.setBounds(0, 0,
                    (int) (drawable.getIntrinsicWidth() * dm.density),
                    (int) (drawable.getIntrinsicHeight() * dm.density));
            return drawable;
        }
    }
}
