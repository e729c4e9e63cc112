package cn.velnonia.workgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.velnonia.ChatRig;
import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Business;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The friend circle and its publishing, against the chat module's file and share service
 * replacement: publish with album pictures, like, comment, reply and delete in the list, and the
 * pages of a notice uploaded from the album.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

    @Rule
    public final ExternalResource chat = ChatRig.session();

    private final Application app = RuntimeEnvironment.getApplication();
    private GpApplication gp;

    /** Publishing with an album picture shows the share in the circle; its poster deletes it. */
    @Test
    public void publishPostsAlbumPicturesToTheCircle() throws Exception {
        logOn("13800000021");
        photos(picture("a.png"));
        FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        circle.findViewById(R.id.gp_fc_publish).performClick();
        Intent toPublish = shadowOf(circle).getNextStartedActivity();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, toPublish).setup().get();
        GridView pics = (GridView) publish.findViewById(R.id.gp_publish_pics);
        shadowOf(pics).populateItems();
        shadowOf(pics).performItemClick(0);
        pickAll(publish, 1, "确定(1/9)");
        assertEquals(2, pics.getAdapter().getCount());

        ((TextView) publish.findViewById(R.id.gp_publish_text)).setText("周末团建照片");
        publish.findViewById(R.id.rightTv).performClick();
        ChatRig.await("published", publish::isFinishing);
        shadowOf(circle).receiveResult(toPublish, Activity.RESULT_OK, null);
        View row = firstShare(circle, "周末团建照片");
        TableLayout images = (TableLayout) row.findViewById(R.id.gp_fc_images);
        assertEquals(1, ((TableRow) images.getChildAt(0)).getChildCount());
        JSONObject share = service("shareList", "user_id=1&count=1").getJSONArray("shares").getJSONObject(0);
        assertEquals(gp.selfInfo.getId(), share.getString("person_id"));
        assertTrue(ChatRig.files.file(share.getString("images")) != null);

        // the poster deletes it again
        ListView list = (ListView) circle.findViewById(R.id.gp_fc_list);
        int listed = list.getAdapter().getCount();
        row.findViewById(R.id.gp_fc_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listed - 1, list.getAdapter().getCount());
        String sid = share.getString("sid");
        ChatRig.await("share deleted", () -> {
            try {
                return !service("shareList", "user_id=1&count=50").getJSONArray("shares").toString().contains("\"" + sid + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * The publish screen's emoji panel (FaceView) shows a cell per emoji, each with its picture; the
     * one chosen goes into the text, is sent as its tag and shows as its picture in the circle.
     */
    @Test
    public void emojiChosenInThePanelShowsInTheShare() throws Exception {
        logOn("13800000024");
        FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        circle.findViewById(R.id.gp_fc_publish).performClick();
        Intent toPublish = shadowOf(circle).getNextStartedActivity();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, toPublish).setup().get();
        publish.findViewById(R.id.gp_publish_face).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(View.VISIBLE, publish.lin.getVisibility());
        ViewGroup pages = (ViewGroup) publish.findViewById(R.id.businessView);
        ChatRig.await("emoji pages", () -> pages.getChildCount() == 3);
        int cells = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            GridView page = (GridView) pages.getChildAt(i);
            for (int j = 0; j < page.getAdapter().getCount(); j++) {
                if (((Business) page.getAdapter().getItem(j)).getType() != Business.Del_Type) {
                    assertTrue(((ImageView) page.getAdapter().getView(j, null, page)).getDrawable() != null);
                    cells++;
                }
            }
        }
        assertEquals(101, cells);
        GridView first = (GridView) pages.getChildAt(0);
        first.performItemClick(null, 0, 0);
        TextView text = (TextView) publish.findViewById(R.id.gp_publish_text);
        ImageSpan chosen = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[0];
        assertTrue(chosen.getDrawable() != null);

        publish.findViewById(R.id.rightTv).performClick();
        ChatRig.await("published", publish::isFinishing);
        assertEquals("[1F600]", service("shareList", "user_id=1&count=1").getJSONArray("shares").getJSONObject(0).getString("text"));
        shadowOf(circle).receiveResult(toPublish, Activity.RESULT_OK, null);
        View row = firstShare(circle, "\uFFFC");
        TextView shown = (TextView) row.findViewById(R.id.gp_fc_text);
        assertTrue(((Spanned) shown.getText()).getSpans(0, 1, ImageSpan.class)[0].getDrawable() != null);
    }

    @Test
    public void likeCommentReplyAndDeleteInTheList() throws Exception {
        String sid = service("addShare", "user_id=9001&name=%E6%9D%8E%E5%9B%9B&content=%E6%96%B0%E5%8A%9E%E5%85%AC%E5%AE%A4")
                .getString("sid");
        service("addShareDisscuss", "user_id=9001&name=%E6%9D%8E%E5%9B%9B&sid=" + sid + "&target=&content=hi");
        logOn("13800000022");
        String self = gp.selfInfo.getId();
        FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        View row = firstShare(circle, "新办公室");

        row.findViewById(R.id.gp_fc_like).performClick();
        assertEquals("取消赞", ((TextView) row.findViewById(R.id.gp_fc_like)).getText().toString());
        assertEquals(gp.selfInfo.getName(), ((TextView) row.findViewById(R.id.gp_fc_likers)).getText().toString());
        ChatRig.await("liked", () -> of("likes", sid).contains("\"like_id\":\"" + self + "\""));

        // a comment on the share, then a reply to the other's entry
        row.findViewById(R.id.gp_fc_discuss).performClick();
        ChatRig.await("input bar", () -> circle.layout_bottom.getVisibility() == View.VISIBLE);
        circle.et_editer.setText("收到");
        circle.findViewById(R.id.gp_fc_send).performClick();
        ChatRig.await("commented", () -> of("discusses", sid).contains("收到") && circle.layout_bottom.getVisibility() == View.GONE);
        TableLayout discusses = (TableLayout) row.findViewById(R.id.gp_fc_discusses);
        discusses.getChildAt(0).performClick();
        ChatRig.await("reply bar", () -> circle.et_editer.getText().toString().equals("@李四:"));
        circle.et_editer.setText("好的");
        circle.findViewById(R.id.gp_fc_send).performClick();
        ChatRig.await("replied", () -> of("discusses", sid).contains("\"person_id\":\"9001\""));
        JSONArray all = service("queryShareDisscuss", "user_id=1&time=0&sid=" + sid).getJSONArray("discusses");
        assertEquals(3, all.length());
        assertEquals("李四", all.getJSONObject(2).getString("person_name"));

        // the own comment goes on a long press and a confirm
        row = firstShare(circle, "新办公室");
        discusses = (TableLayout) row.findViewById(R.id.gp_fc_discusses);
        assertEquals(3, discusses.getChildCount());
        View mine = null;
        for (int i = 0; i < 3; i++) {
            TableRow entry = (TableRow) discusses.getChildAt(i);
            if (((TextView) entry.getChildAt(0)).getText().toString().endsWith(":收到")) {
                mine = entry;
            }
        }
        mine.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, discusses.getChildCount());
        ChatRig.await("deleted", () -> !of("discusses", sid).contains("收到"));
    }

    @Test
    public void noticePagesAreUploadedInTheirOrder() throws Exception {
        logOn("13800000023");
        photos(picture("p1.png"), picture("p2.png"));
        AddNoticePicActivity notice = Robolectric.buildActivity(AddNoticePicActivity.class).setup().get();
        GridView pages = (GridView) notice.findViewById(R.id.gp_notice_pages);
        shadowOf(pages).populateItems();
        shadowOf(pages).performItemClick(0);
        PopupWindow popup = notice.mPopupWindow;
        popup.getContentView().findViewById(R.id.gp_pop_album).performClick();
        pickAll(notice, 2, "确定(2/20)");
        // "完成" waits for the uploads ("图片未上传完成" until then)
        ChatRig.await("uploaded", () -> {
            notice.findViewById(R.id.rightTv).performClick();
            return notice.isFinishing();
        });
        Intent result = shadowOf(notice).getResultIntent();
        String[] ids = result.getStringExtra("pics").split("\\|");
        assertEquals(2, ids.length);
        assertTrue(ChatRig.files.file(ids[0]) != null && ChatRig.files.file(ids[1]) != null);
    }

    /** Shares kept in the user's own share table stay out of the circle's table. */
    @Test
    public void ownShareTableIsKeptApartFromTheCircles() {
        cn.velnonia.data.infos.SharesData own = new cn.velnonia.data.infos.SharesData();
        own.setSid("s1");
        own.setSharetime("1");
        cn.velnonia.data.dao.SharesDataDao.getDBProxy(app, true).save(own, "7");
        assertEquals(0, cn.velnonia.data.dao.SharesDataDao.getDBProxy(app, false).findShareList("7", "10", "", "").size());
        assertEquals("s1", cn.velnonia.data.dao.SharesDataDao.getDBProxy(app, true).findShareList("7", "10", "", "").get(0).getSid());
    }

    /** In the album the screen opened: ticks every picture, checks the count, hands them back. */
    private void pickAll(Activity from, int count, String label) throws Exception {
        Intent toAlbum = shadowOf(from).getNextStartedActivity();
        assertEquals(GetAlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
        GetAlbumActivity album = Robolectric.buildActivity(GetAlbumActivity.class, toAlbum).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gp_album_grid);
        ChatRig.await("album", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        for (int i = 0; i < count; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cell.findViewById(R.id.toggle_button).performClick();
        }
        assertEquals(label, album.rightTv.getText().toString());
        album.findViewById(R.id.rightTv).performClick();
        shadowOf(from).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    private View firstShare(FriendCircleActivity circle, String text) throws Exception {
        ListView list = (ListView) circle.findViewById(R.id.gp_fc_list);
        ChatRig.await("share listed", () -> list.getAdapter().getCount() > 0
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.gp_fc_text)).getText().toString().equals(text));
        return list.getAdapter().getView(0, null, list);
    }

    private void logOn(String account) throws Exception {
        gp = ChatRig.logOn(account);
    }

    private File picture(String name) throws Exception {
        File png = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40 + name.length(), 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The pictures the device's media store lists, newest first. */
    private void photos(File... files) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                for (File f : files) {
                    c.addRow(new Object[] {f.getPath()});
                }
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private String of(String what, String sid) {
        try {
            return service("queryShareDisscuss", "user_id=1&time=0&sid=" + sid).getJSONArray(what).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The share service as another client calls it. */
    private JSONObject service(String action, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.gp_http_base) + "/api/" + action).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

}
