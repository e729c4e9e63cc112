/*
 * An EditText whose keyboard input connection is wrapped so that deleting one character before the
 * cursor becomes a DEL key press, and a DEL key-down goes to a registered DelKeyListener instead
 * of editing the text. With no listener set, both paths fall through to normal deletion.
 */
package com.mivaro.mobile.epa.paypwdmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class PpmSecurityEditText extends EditText {
    private DelKeyListener delKeyListener;

    public PpmSecurityEditText(Context context) {
        super(context);
    }

    public PpmSecurityEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PpmSecurityEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection the keyboard gets is wrapped, so both ways a keyboard can delete
        // pass through DelKeyInputConnection.
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs),true);
    }

    public void setDelKeyEventListener(DelKeyListener listener){
        this.delKeyListener = listener;
    }

    public interface DelKeyListener{
        void onDelKey();
    }


    /**
     * 处理EditText 特殊触发事件
     */
    private class DelKeyInputConnection extends InputConnectionWrapper{

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }


        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Some keyboards delete by calling deleteSurroundingText(1, 0) rather than sending a
            // key event. Turning that call into a DEL down/up pair on this wrapper's own
            // sendKeyEvent sends both kinds through the listener check. The && means the up event
            // is sent only if the down event returned true.
            if(beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength,afterLength);
        }
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down event is consumed, so the listener fires once per press. The up event,
            // and the down event when no listener is set, go to the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (delKeyListener != null){
                    delKeyListener.onDelKey();
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }
}
