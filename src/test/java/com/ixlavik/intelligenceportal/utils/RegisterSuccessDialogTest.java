package com.ixlavik.intelligenceportal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterSuccessDialogTest {

    @Test
    public void showsTipsFromTheAaptLayoutAndClosesAfterThreeSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RegisterSuccessDialog(activity).showTips("注册成功", "欢迎", "ignored", false);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("注册成功", ((TextView) shown.findViewById(R.id.text_tips)).getText().toString());
        assertEquals("欢迎", ((TextView) shown.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.text_content).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertFalse(shown.isShowing());
    }
}
