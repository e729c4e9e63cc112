package com.gardetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.gardetia.filechooser.FileChooserPopup;
import com.gardetia.hhscan.IdcPreviewActivity;
import com.gardetia.media.voice.AudioRecordActivity;
import com.gardetia.storage.StoragePaths;
import com.ixlavik.intelligenceportal_extends.ScanInterface;
import com.gardetia.media.net.UploadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Jobs of the gardetia modules as the main app calls them. */
@RunWith(RobolectricTestRunner.class)
public class GardetiaJobsTest {

    @Test
    public void storagePathsHandOutCreatedDirectoriesUnderTheAppsExternalFiles() {
        Context context = RuntimeEnvironment.getApplication();
        String crash = StoragePaths.getCrashLogDir(context);
        assertTrue(crash.endsWith(File.separator));
        assertTrue(new File(crash).isDirectory());
        assertEquals(new File(context.getExternalFilesDir("log"), "crash"), new File(crash));

        File sub = new File(StoragePaths.getNetImageSubDir(context, "banner"));
        assertTrue(sub.isDirectory());
        assertEquals(new File(context.getExternalFilesDir("image"), "net/banner"), sub.getAbsoluteFile().toPath().normalize().toFile());
        assertEquals(StoragePaths.getNetImageSubDir(context, null), StoragePaths.getNetImageSubDir(context, ""));
    }


    @Test
    public void idCardScanStartedAsScanInterfaceDoesStopsAtTheEnginesAppKeyCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.CAMERA);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ScanInterface.startIdcardScan(caller, ScanInterface.SCANTYPE_FRONT, 31);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(IdcPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ScanInterface.APP_KEY_IDC, started.intent.getStringExtra("EXTRA_KEY_APP_KEY"));

        IdcPreviewActivity scanner = Robolectric.buildActivity(IdcPreviewActivity.class, started.intent).setup().get();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("Error：" + com.pelrofen.idcardscan.sdk.CommonUtil.ERROR_APP_KEY));
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void bankCardScanFromTheScanDemoStopsAtTheCardEnginesAppKeyCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo(); // the scanner's device
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        com.gardetia.scantest.ScanMainActivity demo = Robolectric.buildActivity(com.gardetia.scantest.ScanMainActivity.class).setup().get();
        shadowOf(demo).clearNextStartedActivities();
        demo.findViewById(com.gardetia.scantest.R.id.scan_bankcard).performClick();
        ShadowActivity.IntentForResult started = shadowOf(demo).getNextStartedActivityForResult();
        com.gardetia.hhscan.BankcardPreviewActivity scanner = Robolectric.buildActivity(
                com.gardetia.hhscan.BankcardPreviewActivity.class, started.intent).setup().get();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(refused).getMessage().toString(), shadowOf(refused).getMessage().toString().startsWith("Error "));
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
    }

    /** The key demo screen opens (its native key library loads) and a tap shows the keys: the key library gives none. */
    @Test
    public void keyDemoOpensAndShowsTheKeysTheLibraryGives() {
        Context context = RuntimeEnvironment.getApplication();
        Activity demo = Robolectric.buildActivity(com.gardetia.myapplication.MainActivity.class,
                new Intent(context, com.gardetia.myapplication.MainActivity.class)).setup().get();
        android.widget.TextView keys = (android.widget.TextView) demo.findViewById(com.example.tess.R.id.textView1);
        keys.performClick();
        assertEquals("||", keys.getText().toString());
    }

    @Test
    public void voiceRecordRecordsIntoTheCallersFileAndReturnsItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getExternalFilesDir("voice"), "answer.amr");
        Intent request = new Intent(context, AudioRecordActivity.class)
                .putExtra("maxduring", 60).putExtra("filepath", target.getPath());

        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, request).setup().get();
        assertTrue(target.isFile());
        View bottom = recorder.findViewById(com.gardetia.media.R.id.layoutBottom);
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        recorder.findViewById(com.gardetia.media.R.id.progressView).performClick();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        recorder.findViewById(com.gardetia.media.R.id.layoutConfirm).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(target.getPath(), shadowOf(recorder).getResultIntent().getStringExtra("filepath"));
    }

    @Test
    public void fileChooserOpensTheAlbumOrCameraAndReportsACancel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.CAMERA);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] cancels = {0};

        FileChooserPopup album = new FileChooserPopup(page, "image/*", false) {
            @Override
            public void onCancel() {
                cancels[0]++;
            }
        };
        album.show();
        album.getContentView().findViewById(com.ixlavik.intelligenceportal.R.id.h5_inputfile_album).performClick();
        assertFalse(album.isShowing());
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        FileChooserPopup camera = new FileChooserPopup(page, "image/*", false);
        camera.show();
        camera.getContentView().findViewById(com.ixlavik.intelligenceportal.R.id.h5_inputfile_cameraphoto).performClick();
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(context.getPackageName() + ".znmhfileprovider", output.getAuthority());
        assertEquals(camera.getCurrentImageUri(), output);

        // below N the photo goes to a file Uri, which the camera is given all the same
        int sdk = android.os.Build.VERSION.SDK_INT;
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 23);
        try {
            shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE);
            FileChooserPopup older = new FileChooserPopup(page, "image/*", false);
            older.show();
            older.getContentView().findViewById(com.ixlavik.intelligenceportal.R.id.h5_inputfile_cameraphoto).performClick();
            assertEquals("file", older.getCurrentImageUri().getScheme());
            assertEquals(older.getCurrentImageUri(), shadowOf(page).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }

        FileChooserPopup cancelled = new FileChooserPopup(page, "", false) {
            @Override
            public void onCancel() {
                cancels[0]++;
            }
        };
        cancelled.show();
        cancelled.getContentView().findViewById(com.ixlavik.intelligenceportal.R.id.h5_inputfile_cancel).performClick();
        assertEquals(1, cancels[0]);
    }

    @Test
    public void videoPopupPicksAVideoFromTheAlbumForTheUpload() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // as the web page's video bridge opens it: album only, at most 15 s
        com.ixlavik.intelligenceportal.cropimg.PickVideoPopup popup = new com.ixlavik.intelligenceportal.cropimg.PickVideoPopup(
                page, Uri.fromFile(new File(page.getCacheDir(), "video.mp4")), "2", 15, null, null);
        popup.showAtLocation(page.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        View album = popup.getContentView().findViewById(com.ixlavik.intelligenceportal.R.id.textOnlyAlbum);
        assertEquals(View.VISIBLE, album.getVisibility());
        assertEquals(View.GONE, popup.getContentView().findViewById(com.ixlavik.intelligenceportal.R.id.top).getVisibility());
        album.performClick();
        assertFalse(popup.isShowing());
        assertFalse(popup.active); // handed on to the picker, not cancelled
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1002, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
    }

    @Test
    public void uploadTaskPostsAPickedVideoAsMultipartAndReportsTheServersAnswer() throws Exception {
        final List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            String body = new String(read(exchange.getRequestBody()), "UTF-8");
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
            byte[] answer = ("{\"size\":" + body.length() + "}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            File picked = new File(context.getExternalFilesDir("DCIM"), "clip.mp4");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                out.write("ftypmp42 video".getBytes("UTF-8"));
            }
            final List<Message> messages = new ArrayList<>();
            UploadTask uploader = new UploadTask(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/upload",
                    null, Uri.fromFile(picked));
            uploader.uploadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    messages.add(Message.obtain(msg));
                }
            };
            uploader.execute();
            for (int i = 0; i < 200 && (messages.stream().noneMatch(m -> m.what == 1 || m.what == 2)
                    || messages.stream().noneMatch(m -> m.what == 3 && (Integer) m.obj == 100)); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Message done = messages.stream().filter(m -> m.what == 1 || m.what == 2).findFirst().get();
            assertEquals(1, done.what);
            assertEquals(1, received.size());
            assertTrue(received.get(0), received.get(0).startsWith("multipart/form-data; boundary="));
            assertTrue(received.get(0).contains("name=\"file\"; filename=\"video.mp4\""));
            assertTrue(received.get(0).contains("ftypmp42 video"));
            assertTrue(done.obj.toString().startsWith("{\"size\":"));
            assertTrue(messages.stream().anyMatch(m -> m.what == 3 && (Integer) m.obj == 100));
        } finally {
            server.stop(0);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
