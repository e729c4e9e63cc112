package cn.velnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.custom.adapter.Gp_GroupMemberListAdapter;
import cn.velnonia.custom.adapter.ShareImageAdapter;
import cn.velnonia.custom.ui.SplitDialog;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.ExpressionUtil;
import cn.velnonia.tools.GifTextDrawable;
import cn.velnonia.tools.GroupPinyinComparator;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.ShowWebImageActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The chat module's shared widgets that are in the build. */
@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {

    /** The list dialog of a session (DialogUtil's delete menu) lists the menu's items. */
    @Test
    public void listDialogShowsItsMenu() {
        Application app = RuntimeEnvironment.getApplication();
        SplitDialog dialog = new SplitDialog(app);
        dialog.setContentView(R.layout.gp_custom_dialog_temp);
        dialog.initSplitDialog(R.array.gp_del_selected_item);
        dialog.setTitle("张三");
        assertEquals(View.VISIBLE, dialog.list.getVisibility());
        assertEquals(View.GONE, dialog.dialogLeftBtn.getVisibility());
        assertEquals(1, dialog.list.getAdapter().getCount());
        TextView row = (TextView) dialog.list.getAdapter().getView(0, null, dialog.list);
        assertEquals("删除", row.getText().toString());
        assertEquals("张三", dialog.dialogTitle.getText().toString());
    }

    /** Each emoticon tag in a message shows its face (the module's GIF gp_fNNN) where the tag was. */
    @Test
    public void emoticonTagsBecomeAnimatedFaces() {
        Application app = RuntimeEnvironment.getApplication();
        TextView tv = new TextView(app);
        String text = "你好<img src='5'>!";
        SpannableString s = ExpressionUtil.getIntense().getExpressionString(app, text, "<img src='[0-9]{1,}'>", tv);
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(text.indexOf('<'), s.getSpanStart(spans[0]));
        assertEquals(text.indexOf('!'), s.getSpanEnd(spans[0]));
        assertTrue(spans[0].getDrawable() instanceof GifTextDrawable);
        GifTextDrawable face = (GifTextDrawable) spans[0].getDrawable();
        assertEquals(1, face.getNumberOfFrames());
        assertEquals(24, face.getFrame(0).getIntrinsicWidth());

        // several faces in one message: each tag gets one face, once
        String faces = "<img src='1'>好<img src='2'><img src='3'>";
        SpannableString f = ExpressionUtil.getIntense().getExpressionString(app, faces, "<img src='[0-9]{1,}'>", tv);
        assertEquals(3, f.getSpans(0, f.length(), ImageSpan.class).length);
    }

    /** The group member list in delete-manager mode shows the delete mark on a new row. */
    @Test
    public void memberRowShowsTheDeleteMarkInDeleteManagerMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo member = new UserInfo();
        member.setName("李四");
        member.setRole("1");
        Gp_GroupMemberListAdapter adapter = new Gp_GroupMemberListAdapter(activity,
                new ArrayList<UserInfo>(Arrays.asList(member)), "g1");
        adapter.setIsDelMenager(true);
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals(View.VISIBLE, row.findViewById(R.id.removeMenager).getVisibility());
        assertEquals("管理员", ((TextView) row.findViewById(R.id.titlerole)).getText().toString());
    }

    /** A GIF not cached yet is fetched off the main thread: its row comes back before the server answers. */
    @Test
    public void gifRowReturnsBeforeTheImageArrives() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] gif = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT);
        CountDownLatch shown = new CountDownLatch(1);
        AtomicBoolean shownFirst = new AtomicBoolean();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    while (!in.readLine().isEmpty()) { }
                    shownFirst.set(shown.await(5, TimeUnit.SECONDS));
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: image/gif\r\nContent-Length: " + gif.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(gif);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            serving.start();
            ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://127.0.0.1:" + server.getLocalPort() + "/a.gif"));
            ShareImageAdapter adapter = new ShareImageAdapter(activity.getLayoutInflater(), urls, activity, activity);
            adapter.getView(0, null, new Gallery(activity));
            shown.countDown();
            serving.join(10000);
        }
        assertTrue(shownFirst.get());
    }

    /** The share gallery shows a picture that is not a GIF from its address. */
    @Test
    public void shareGalleryShowsAPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpServer server = picture(40, 30);
        try {
            ArrayList<String> urls = new ArrayList<String>(Arrays.asList(address(server)));
            ImageView view = (ImageView) new ShareImageAdapter(activity.getLayoutInflater(), urls, activity, activity)
                    .getView(0, null, new Gallery(activity));
            ChatRig.await("picture shown", () -> view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40);
        } finally {
            server.stop(0);
        }
    }

    /** The web image viewer goes on past a picture it can't fetch: the next one still gets its page. */
    @Test
    public void webImageViewerGoesOnPastAnUnreachablePicture() throws Exception {
        HttpServer server = picture(40, 30);
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        try {
            ArrayList<String> imgs = new ArrayList<String>(Arrays.asList("http://127.0.0.1:" + closed + "/a.png", address(server)));
            Application app = RuntimeEnvironment.getApplication();
            ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class,
                    new Intent(app, ShowWebImageActivity.class).putStringArrayListExtra("imgs", imgs)).setup().get();
            ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
            ChatRig.await("both pages", () -> pager.getAdapter().getCount() == 2);
        } finally {
            server.stop(0);
        }
    }

    /** A web server on this machine answering a PNG of this size. */
    private static HttpServer picture(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        return server;
    }

    private static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/b.png";
    }

    /** Groups sort by the pinyin initial of their names; a group with an empty name sorts with "#", ahead of the letters. */
    @Test
    public void groupWithAnEmptyNameSortsAheadOfTheLetters() {
        Group named = new Group();
        named.setName("北京");
        Group blank = new Group();
        blank.setName("");
        List<Group> groups = new ArrayList<Group>(Arrays.asList(named, blank));
        Collections.sort(groups, new GroupPinyinComparator());
        assertTrue(groups.get(0) == blank);
    }
}
