package cn.velnonia.workgroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.ChatRig;
import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.media.Recorder;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.workgroup.ChatScreensTest.Peer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The message kinds of the 1:1 chat (RtxChatActivity) and the group chat (RtxGroupActivity),
 * opened from the module's home as a user does: each goes out from its control in the chat's
 * panel through the file service and the IM server to the peer; the peer's message of that kind
 * shows as its row, and the row's tap opens its viewer, player, map, web page or file preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int seq = 2;

    @Before
    public void setUp() throws Exception {
        ChatRig.start(app, RtxActivity.class.getName());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // a storage card in the phone (the album asks for one)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws InterruptedException {
        ChatRig.logOut();
    }

    /** Text: what the user types reaches the peer as typed, its semicolons too. */
    @Test
    public void textReachesThePeerAsTyped() throws Exception {
        Peer peer = new Peer("13900000117");
        RtxChatActivity chat = openChat("13800000116", peer);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("九点到;带上材料");
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("九点到;带上材料", ChatDeptTest.next(peer, 100).subField.fields[0].trim());
    }

    /** Album and camera: the picture goes out uploaded; the peer's picture opens full size in the viewer. */
    @Test
    public void pictureIsSentAndOpensInTheViewer() throws Exception {
        Peer peer = new Peer("13900000101");
        RtxChatActivity chat = openChat("13800000100", peer);
        cell(chat, 0);
        Intent picker = ChatDeptTest.started(app, ImagePickerActivity.class);
        File png = picture("album.png", 40, 30);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", png.getPath()));
        Packet.DataPacket got = ChatDeptTest.next(peer, 100);
        assertEquals(2, got.subField.subType);
        String[] pic = got.subField.fields[0].split("\\|");
        assertEquals("40|30", pic[1] + "|" + pic[2]);

        arrived(chat, peer, 2, got.subField.fields[0]).findViewById(R.id.gp_cc_image).performClick();
        ImageShowerActivity viewer = Robolectric.buildActivity(ImageShowerActivity.class,
                ChatDeptTest.started(app, ImageShowerActivity.class)).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.gp_image_shower_image);
        ChatRig.await("picture shown", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);

        // a photo: the panel's camera hands the phone's camera app a file to fill
        cell(chat, 1);
        Intent cameraIntent = ChatDeptTest.started(app, CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.gp_camera_photo).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Files.copy(picture("shot.jpg", 48, 36).toPath(), new File(output.getPath()).toPath());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        pic = ChatDeptTest.next(peer, 100).subField.fields[0].split("\\|");
        assertEquals("48|36", pic[1] + "|" + pic[2]);
    }

    /** Voice: held and released, the recording goes out with its seconds; the peer's voice plays from the file service. */
    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        Peer peer = new Peer("13900000103");
        RtxChatActivity chat = openChat("13800000102", peer);
        byte[] sound = speak(chat, RtxChatActivity.class);
        Packet.DataPacket got = ChatDeptTest.next(peer, 100);
        assertEquals(1, got.subField.subType);
        String[] voice = got.subField.fields[0].split("\\|");
        assertTrue(voice[0], voice[0].matches("[1-9]''"));
        assertArrayEquals(sound, ChatRig.files.file(voice[1]));

        AtomicReference<DataSource> played = new AtomicReference<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.set(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        View row = arrived(chat, peer, 1, got.subField.fields[0]);
        TextView seconds = (TextView) row.findViewById(R.id.gp_cc_text);
        assertEquals(voice[0], seconds.getText().toString());
        seconds.performClick();
        assertEquals(DataSource.toDataSource(app.getString(R.string.gp_http_base) + "/audio?md5=" + voice[1]), played.get());
    }

    /** Camera, video: the recorded clip and its picture go out uploaded; the peer's clip is fetched and played. */
    @Test
    public void videoIsSentAndPlayed() throws Exception {
        Peer peer = new Peer("13900000105");
        RtxChatActivity chat = openChat("13800000104", peer);
        byte[][] clip = shoot(chat);
        Packet.DataPacket got = ChatDeptTest.next(peer, 100);
        assertEquals(3, got.subField.subType);
        String[] ids = got.subField.fields[0].split("\\|");
        assertArrayEquals(clip[0], ChatRig.files.file(ids[0]));
        assertArrayEquals(clip[1], ChatRig.files.file(ids[1]));

        AtomicReference<DataSource> played = new AtomicReference<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.set(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        arrived(chat, peer, 3, got.subField.fields[0]).findViewById(R.id.gp_cc_image).performClick();
        Robolectric.buildActivity(PlayVideoActivity.class, ChatDeptTest.started(app, PlayVideoActivity.class)).setup();
        File local = new File(FileUtils.SDCardRoot + "workgroup/gp_video/video?md5=" + ids[1]);
        ChatRig.await("clip played", () -> DataSource.toDataSource(local.getPath()).equals(played.get()));
        assertArrayEquals(clip[1], Files.readAllBytes(local.toPath()));
    }

    /** Location: the device's position goes out; the peer's place opens on the map with its marker. */
    @Test
    public void locationIsSentAndShownOnTheMap() throws Exception {
        Peer peer = new Peer("13900000107");
        RtxChatActivity chat = openChat("13800000106", peer);
        place(chat, 2, 32.0417, 118.7781);
        Packet.DataPacket got = ChatDeptTest.next(peer, 100);
        assertEquals(4, got.subField.subType);
        String[] place = got.subField.fields[0].split("\\|");
        assertEquals(118.7781, Double.parseDouble(place[1]), 1e-6);
        assertEquals(32.0417, Double.parseDouble(place[2]), 1e-6);

        TextView row = (TextView) arrived(chat, peer, 4, "新街口|118.7781|32.0417").findViewById(R.id.gp_cc_text);
        assertEquals("[位置] 新街口", row.getText().toString());
        row.performClick();
        ShowLocationActivity map = Robolectric.buildActivity(ShowLocationActivity.class,
                ChatDeptTest.started(app, ShowLocationActivity.class)).setup().get();
        assertEquals("新街口", ((TextView) map.findViewById(R.id.gp_addName)).getText().toString());
        assertEquals(32.0417, map.mMarker.getPosition().latitude, 1e-6);
        assertEquals(118.7781, map.mMarker.getPosition().longitude, 1e-6);
    }

    /** Link: a page's address is read for its title and text and goes out; the peer's link opens its page. */
    @Test
    public void linkIsSentAndOpensItsPage() throws Exception {
        HttpServer site = site();
        try {
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/notice.html";
            Peer peer = new Peer("13900000109");
            RtxChatActivity chat = openChat("13800000108", peer);
            link(chat, 4, url);
            Packet.DataPacket got = ChatDeptTest.next(peer, 100);
            assertEquals(9, got.subField.subType);
            // title, picture (the page has none), its text after the title, address
            assertEquals("防汛通知┼┼ 今晚有暴雨，请注意出行┼" + url, got.subField.fields[0]);

            TextView row = (TextView) arrived(chat, peer, 9, got.subField.fields[0]).findViewById(R.id.gp_cc_text);
            assertEquals("[链接] 防汛通知", row.getText().toString());
            row.performClick();
            UrlWebViewActivity web = Robolectric.buildActivity(UrlWebViewActivity.class,
                    ChatDeptTest.started(app, UrlWebViewActivity.class)).setup().get();
            assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.gp_url_webview)).getLastLoadedUrl());
        } finally {
            site.stop(0);
        }
    }

    /**
     * File (sent from the chat's file panel in ChatScreensTest): the peer's file opens its preview,
     * which downloads it and then hands it to an app that opens it.
     */
    @Test
    public void fileFromThePeerIsDownloadedAndOpened() throws Exception {
        Peer peer = new Peer("13900000113");
        RtxChatActivity chat = openChat("13800000112", peer);
        // the peer's app uploaded the file to the file service
        File sheet = new File(app.getCacheDir(), "upload.txt");
        byte[] text = ("周一 张三 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(sheet.toPath(), text);
        String id = new org.json.JSONObject(new cn.velnonia.tools.HttpUploader(null).uploadPic(
                app.getString(R.string.gp_http_base) + "/normalFile", sheet.getPath()))
                .getJSONObject("uploadFile_response").getString("file_id");
        String name = "值班表" + id.substring(0, 6) + ".txt";
        TextView row = (TextView) arrived(chat, peer, 8, name + "|" + text.length + "|" + id).findViewById(R.id.gp_cc_text);
        assertEquals("[文件] " + name + " (" + text.length + ")", row.getText().toString());
        row.performClick();
        Gp_Open_File_Activity preview = Robolectric.buildActivity(Gp_Open_File_Activity.class,
                ChatDeptTest.started(app, Gp_Open_File_Activity.class)).setup().get();
        assertEquals(name, ((TextView) preview.findViewById(R.id.file_name)).getText().toString());
        Button button = (Button) preview.findViewById(R.id.openordown);
        button.performClick();
        ChatRig.await("downloaded", () -> "其他应用打开".equals(button.getText().toString()));
        File got = new File(FileUtils.SDCardRoot + "workgroup/file/" + name);
        assertArrayEquals(text, Files.readAllBytes(got.toPath()));
        button.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(got.getPath(), view.getData().getPath());
    }

    /**
     * The group chat, opened from home: a picture and the place go out from its panel to the
     * members; a member's picture opens in the viewer.
     */
    @Test
    public void groupChatSendsAPictureAndAPlace() throws Exception {
        Peer member = new Peer("13900000111");
        RtxActivity home = home("13800000110");
        String groupId = groupWith(member);
        RtxGroupActivity group = open(home, "G" + groupId, RtxGroupActivity.class);

        cell(group, 0);
        Intent picker = ChatDeptTest.started(app, ImagePickerActivity.class);
        shadowOf(group).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("path", picture("group.png", 36, 20).getPath()));
        Packet.DataPacket got = toGroup(member, groupId, 2);
        send(member, 12, groupId, 2, got.subField.fields[0]);
        row(group, 2, got.subField.fields[0]).findViewById(R.id.gp_cc_image).performClick();
        ImageShowerActivity viewer = Robolectric.buildActivity(ImageShowerActivity.class,
                ChatDeptTest.started(app, ImageShowerActivity.class)).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.gp_image_shower_image);
        ChatRig.await("picture shown", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 36);

        place(group, 3, 31.2304, 121.4737);
        String[] place = toGroup(member, groupId, 4).subField.fields[0].split("\\|");
        assertEquals(121.4737, Double.parseDouble(place[1]), 1e-6);
        assertEquals(31.2304, Double.parseDouble(place[2]), 1e-6);
    }

    /** The group chat's voice, camera video and link go out to the members. */
    @Test
    public void groupChatSendsVoiceVideoAndLink() throws Exception {
        Peer member = new Peer("13900000115");
        RtxActivity home = home("13800000114");
        String groupId = groupWith(member);
        RtxGroupActivity group = open(home, "G" + groupId, RtxGroupActivity.class);

        byte[] sound = speak(group, RtxGroupActivity.class);
        assertArrayEquals(sound, ChatRig.files.file(toGroup(member, groupId, 1).subField.fields[0].split("\\|")[1]));
        byte[][] clip = shoot(group);
        String[] ids = toGroup(member, groupId, 3).subField.fields[0].split("\\|");
        assertArrayEquals(clip[0], ChatRig.files.file(ids[0]));
        assertArrayEquals(clip[1], ChatRig.files.file(ids[1]));
        HttpServer site = site();
        try {
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/notice.html";
            link(group, 7, url);
            assertEquals("防汛通知┼┼ 今晚有暴雨，请注意出行┼" + url, toGroup(member, groupId, 9).subField.fields[0]);
        } finally {
            site.stop(0);
        }
    }

    /** The next message of this kind the group's member is sent in the group. */
    private static Packet.DataPacket toGroup(Peer member, String groupId, int subType) throws Exception {
        Packet.DataPacket got = ChatDeptTest.next(member, 100);
        while (got.subField.subType != subType) {
            got = ChatDeptTest.next(member, 100);
        }
        assertEquals(12, got.flow);
        assertEquals(groupId, got.targetId);
        return got;
    }

    /** Voice: holds the chat's voice button a second, the microphone taking the bytes returned, and lets go. */
    private static byte[] speak(Activity chat, Class<?> screen) throws Exception {
        chat.findViewById(R.id.chat_voice).performClick();
        Button speak = (Button) chat.findViewById(R.id.chat_sendvoice);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the microphone: what it took lands in the recorder's file
        java.lang.reflect.Field field = screen.getDeclaredField("recoder");
        field.setAccessible(true);
        byte[] sound = ("#!AMR\n" + System.nanoTime()).getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(((Recorder) field.get(chat)).getmFileName()).toPath(), sound);
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        return sound;
    }

    /** Camera, video: the recording screen's answer (the camera and encoder are the device's); the picture's and clip's bytes. */
    private byte[][] shoot(Activity chat) throws Exception {
        cell(chat, 1);
        Intent cameraIntent = ChatDeptTest.started(app, CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.gp_camera_video).performClick();
        Intent record = ChatDeptTest.started(app, RecordVideoActivity.class);
        File thumb = picture("clip.jpg", 32, 24);
        File clip = new File(app.getCacheDir(), "clip.mp4");
        byte[] video = ("ftypmp42 " + System.nanoTime()).getBytes(StandardCharsets.US_ASCII);
        Files.write(clip.toPath(), video);
        shadowOf(camera).receiveResult(record, Activity.RESULT_OK,
                new Intent().putExtra("pictureName", thumb.getPath()).putExtra("videoName", clip.getPath()));
        shadowOf(chat).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return new byte[][] {Files.readAllBytes(thumb.toPath()), video};
    }

    /** Location: the device is here; the panel's location cell picks it and sends it. */
    private void place(Activity chat, int position, double latitude, double longitude) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        cell(chat, position);
        Intent pick = ChatDeptTest.started(app, LocationDemo.class);
        LocationDemo demo = Robolectric.buildActivity(LocationDemo.class, pick).setup().get();
        ChatRig.await("position", () -> demo.findViewById(R.id.gp_location_send).isEnabled());
        demo.findViewById(R.id.gp_location_send).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(demo).getResultCode(), shadowOf(demo).getResultIntent());
    }

    /** Link: the panel's link cell, the page's address typed and read, then sent. */
    private void link(Activity chat, int position, String url) throws Exception {
        cell(chat, position);
        Intent linkIntent = ChatDeptTest.started(app, SendLinkActivity.class);
        SendLinkActivity send = Robolectric.buildActivity(SendLinkActivity.class, linkIntent).setup().get();
        ((EditText) send.findViewById(R.id.link)).setText(url);
        send.findViewById(R.id.gp_agree).performClick();
        ChatRig.await("page read", () -> {
            send.findViewById(R.id.rightTv).performClick();
            return send.isFinishing();
        });
        shadowOf(chat).receiveResult(linkIntent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
    }

    /** A web site with one page, a notice with its title and text. */
    private static HttpServer site() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] page = "<html><head><title>防汛通知</title></head><body><p>今晚有暴雨，请注意出行</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        site.start();
        return site;
    }

    /** Logs on through the module's home, where the peer's first message lists the session; its tap opens the chat. */
    private RtxChatActivity openChat(String login, Peer peer) throws Exception {
        RtxActivity home = home(login);
        send(peer, 8, GpApplication.getInstance().selfInfo.getId(), 0, "你好");
        return open(home, peer.id, RtxChatActivity.class);
    }

    private RtxActivity home(String login) throws Exception {
        RtxActivity home = Robolectric.buildActivity(RtxActivity.class, new Intent(app, RtxActivity.class)
                .putExtra("name", login).putExtra("password", "123456")
                .putExtra("deviceId", "device-" + login).putExtra("token", "token-" + login)).setup().get();
        ChatRig.awaitLoggedOn();
        return home;
    }

    /** A group the member makes with this user, with a greeting in it so that home lists its session. */
    private String groupWith(Peer member) throws Exception {
        String groupId = member.request(30, seq++, Peer.packet(30, 0, member.id, "00001", "NEW",
                GpApplication.getInstance().selfInfo.getId(), "IN")).list[0].subField.fields[1];
        send(member, 12, groupId, 0, "大家好");
        return groupId;
    }

    /** Taps the home's session with this peer (or "G" and the group), and makes the chat screen it starts. */
    private <T extends Activity> T open(RtxActivity home, String id, Class<T> screen) throws Exception {
        ListView sessions = (ListView) home.findViewById(R.id.gp_conversation_list);
        AtomicReference<Integer> at = new AtomicReference<>();
        ChatRig.await("session listed", () -> {
            shadowOf(sessions).populateItems();
            for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
                if (id.equals(((Bean) sessions.getAdapter().getItem(i)).getId())) {
                    at.set(i);
                }
            }
            return at.get() != null;
        });
        shadowOf(sessions).performItemClick(at.get());
        return Robolectric.buildActivity(screen, ChatDeptTest.started(app, screen)).setup().get();
    }

    /** A cell of the chat's panel (the "+" button's grid). */
    private static void cell(Activity chat, int position) {
        chat.findViewById(R.id.pop_btn).performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.myviewpager);
        GridView grid = (GridView) (pager.getChildCount() > 0 ? pager.getChildAt(0) : pager.getAdapter().instantiateItem(pager, 0));
        grid.performItemClick(null, position, position);
    }

    private void send(Peer peer, int flow, String target, int subType, String content) throws Exception {
        Packet.DataPacket p = Peer.packet(100, flow, peer.id, target, content);
        p.type = 32;
        p.subField.subType = subType;
        p.subField.name = "李四";
        assertEquals("S", peer.request(100, seq++, p).list[0].subField.fields[0]);
    }

    /** The peer sends this message; its row, once the open chat shows it. */
    private View arrived(RtxChatActivity chat, Peer peer, int subType, String content) throws Exception {
        send(peer, 8, GpApplication.getInstance().selfInfo.getId(), subType, content);
        return row(chat, subType, content);
    }

    private View row(Activity chat, int subType, String content) throws Exception {
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AtomicReference<Integer> at = new AtomicReference<>();
        ChatRig.await("message shown", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                MessageInfo m = (MessageInfo) list.getAdapter().getItem(i);
                if (!m.isSelfInfo() && m.getSubType() == subType && content.equals(m.getMsg())) {
                    at.set(i);
                }
            }
            return at.get() != null;
        });
        return list.getAdapter().getView(at.get(), null, list);
    }

    private File picture(String name, int width, int height) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }
}
