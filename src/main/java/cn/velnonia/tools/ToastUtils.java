package cn.velnonia.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the module.
 */
public class ToastUtils {

    public static void makeTextShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
