package com.ixlavik.intelligenceportal.activity.pronunciation.videorecord;

import static org.junit.Assert.assertEquals;

import com.ixlavik.intelligenceportal.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recorded-video player panel: its cancel and confirm buttons end playback and say which one ended it. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordPlayerViewTest {
    @Test
    public void cancelAndConfirmReportWhichButtonEndedThePanel() {
        VideoRecordPlayerView view = new VideoRecordPlayerView(RuntimeEnvironment.getApplication());
        final List<Boolean> finished = new ArrayList<Boolean>();
        view.setmOnFinishListener(new VideoRecordPlayerView.OnFinishListener() {
            @Override
            public void onFinish(boolean isCancel) {
                finished.add(isCancel);
            }
        });
        view.findViewById(R.id.videoplay_cancel).performClick();
        view.findViewById(R.id.videoplay_confirm).performClick();
        assertEquals("[true, false]", finished.toString());
    }
}
