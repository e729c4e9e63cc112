/*
 * Shows a result page whose image is filled from raw image bytes: BasePage inflates the layout
 * returned by getInflateView, initViews finds the image view in it, and setAvatar decodes the
 * bytes into a bitmap and displays it.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class LvdtSuccPage extends BasePage {
    private ImageView resultImage;

    public LvdtSuccPage(Context context) {
        super(context);
    }

    public LvdtSuccPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LvdtSuccPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_lvdt_succ;
    }

    @Override
    public void initViews() {
        super.initViews();
        // This must run before setAvatar, since setAvatar writes the decoded bitmap into this
        // field.
        resultImage = (ImageView) findViewById(R.id.pic_result);
    }

    public void setAvatar(byte[] avatar) {
        // Decodes the whole array starting at offset 0, so avatar must be non-null.
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(avatar, 0, avatar.length);
        resultImage.setImageBitmap(bitmap);
    }
}
