package cn.velnonia.tools;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * An animated emoticon inside a text: each new frame redraws the text view that shows it.
 */
public class GifTextDrawable extends AnimationDrawable {

    private final TextView textView;

    public GifTextDrawable(TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        if (textView != null) {
            textView.postInvalidate();
        }
        return changed;
    }

    @Override
    public void addFrame(Drawable frame, int duration) {
        super.addFrame(frame, duration);
        if (getNumberOfFrames() == 1) {
            setBounds(0, 0, frame.getIntrinsicWidth(), frame.getIntrinsicHeight());
        }
    }
}
