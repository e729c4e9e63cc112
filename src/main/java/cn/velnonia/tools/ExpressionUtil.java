/*
 * Turns tags matched by a caller-supplied regex into animated expression images inside a
 * SpannableString for a TextView. getExpressionString compiles the pattern case-insensitively and
 * hands the string to dealExpression, which replaces one match and then recurses from the end of
 * that match. The number in each match selects a raw GIF resource, whose frames gifOpenHelper
 * decodes into a looping GifTextDrawable. The single shared instance keeps gifList across calls,
 * so the drawables for one number are grouped and restarted together each time that number
 * reappears.
 */
package cn.velnonia.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	private static ExpressionUtil intense;
	private String imgSoure;
	private List<GifTextDrawable> mFaceList;
	private GifTextDrawable mSmile;
	protected Resources res;

	private ExpressionUtil() {
	}

	public static ExpressionUtil getIntense() {
		if (intense == null) {
			intense = new ExpressionUtil();
		}
		return intense;
	}
	
	
	/**
	 * Holds one GifObj per expression number seen so far; an entry is removed and re-added when
	 * its number reappears, so list order follows most recent use.
	 */
	private List<GifObj> gifList = new ArrayList<GifObj>();

	// 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	public SpannableString getExpressionString(Context context, String str, String zhengze,TextView tv) {
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
		// Any exception from parsing or loading is swallowed here, so the string comes back with
		// the spans set before the failure and the rest left as plain text.
		try {
			dealExpression(context, spannableString, sinaPatten, 0,tv);
		} catch (Exception e) {
		}
		return spannableString;
	}


	// 从start位置起，把匹配到的表情标签替换为动态表情图片
	private void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start,TextView tv) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			imgSoure = key;
			int end = matcher.start() + key.length();
			// Matches before start were already handled by an outer call, because each recursion
			// rescans from the beginning of the string.
			if (matcher.start() < start) {
				continue;
			}
			// Keeps the text from one past the nine characters of "<img src=" up to two characters
			// before the end of the match; it must parse as an int, or NumberFormatException ends
			// the pass.
			imgSoure = imgSoure.substring(imgSoure.indexOf("<img src=") + 10, imgSoure.length() - 2);
			mFaceList = new ArrayList<GifTextDrawable>();
			mSmile = new GifTextDrawable(tv);
			gifOpenHelper gif = new gifOpenHelper();
			int iii = Integer.parseInt(imgSoure);
			int exist = gifExist(String.valueOf(iii));//查看gifList中是否已有该表情
			// When the number was shown before, its existing list is reused: every drawable in it
			// is stopped and the entry is taken out, then the new drawable is appended below and
			// the whole list is restarted.
			if (exist != -1) {
				mFaceList = gifList.get(exist).getGifTextDrawableList();
				for (int i = 0; i < mFaceList.size(); i++) {//已有该表情时，先停止原有的动画
					mFaceList.get(i).stop();
				}
				gifList.remove(exist);
			}
			res = context.getResources();
			// The resource id is found by adding the number to gp_f000's id, so this depends on
			// the expression resources having consecutive ids.
			gif.read(res.openRawResource(R.drawable.gp_f000+iii));
			
			BitmapDrawable firstBit = new BitmapDrawable(gif.getImage());
			mSmile.addFrame(firstBit, gif.getDelay(0));
			for (int i = 1; i < gif.getFrameCount(); i++) {
				BitmapDrawable bitmap = new BitmapDrawable(gif.nextBitmap());
				mSmile.addFrame(bitmap, gif.getDelay(i));
			}
			// Each expression is drawn at 40 by 40 and loops, because oneShot is false.
			mSmile.setBounds(0, 0, 40, 40);
			mSmile.setOneShot(false);
			
			firstBit.setBounds(0, 0, firstBit.getIntrinsicWidth(), firstBit.getIntrinsicHeight());// 第一帧
			spannableString.setSpan(new ImageSpan(mSmile, DynamicDrawableSpan.ALIGN_BASELINE), matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			mFaceList.add(mSmile);
			gifList.add(new GifObj(String.valueOf(iii), mFaceList));
			for (int i = 0; i < mFaceList.size(); i++) {
				mFaceList.get(i).start();
			}
			// After one replacement, a recursive call starting at end handles the rest of the
			// string, and break stops this loop so no match is processed twice.
			if (end < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续。。。
				dealExpression(context, spannableString, patten, end,tv);
				break;
			}
		}
	}
	
	/**
	 * Linear search by id string that returns the index in gifList, or -1 when the id is not
	 * found.
	 */
	private int gifExist(String gifId) {
		for (int i = 0; i < gifList.size(); i++) {
			if (gifList.get(i).getGifId().equals(gifId)) {
				return i;
			}
		}
		return -1;
	}

}
