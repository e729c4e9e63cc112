package com.galnovik.android.melridex;

/*
 * Cases of CloudScreensTest that do not pass yet (they join it, with its helpers openHome(),
 * await(), awaitToast(), next()/nextForResult() and freshModule(), once they do):
 * - SMS backup: GetSmsTask reads the SMS store below, but no "backup done" notice arrives;
 * - photo/video backup: the chosen folders are saved, but turning auto backup on uploads nothing
 *   (BackUpTask -> AutoUploadOperate).
 * Also not passing yet, so left out of CloudScreensTest: "continue download" on the detail screen
 * of a file opened from the drive ends in "下载失败", and leaving a share on CloudBeShareUserActivity
 * (cancel_share) ends in "退出共享失败".
 */
class CloudBackupPendingTest {

    /** The phone's SMS store (content://sms), which Robolectric does not have. */
    public static class SmsStore extends android.content.ContentProvider {
        static android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table sms(_id integer primary key, address text, body text, date text, type text, read text)");
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String where, String[] args, String order) {
            return db.query("sms", cols, where, args, null, null, order);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, db.insert("sms", null, values));
        }

        @Override
        public int delete(android.net.Uri uri, String where, String[] args) {
            return db.delete("sms", where, args);
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String where, String[] args) {
            return 0;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    @Test
    public void smsAreBackedUpToTheCloudAndRestoredFromIt() throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        SmsStore.db.execSQL("insert into sms values(7, '10086', 'balance 12.50', '1765843200000', '1', '1')");
        SmsStore.db.execSQL("insert into sms values(8, '95588', 'card paid', '1765846800000', '2', '1')");
        EntryActivity home = openHome();
        home.findViewById(R.id.btnSmsSync).performClick();
        final com.galnovik.android.melridex.activity.SmsSyncActivity sms = Robolectric.buildActivity(com.galnovik.android.melridex.activity.SmsSyncActivity.class, next(home, com.galnovik.android.melridex.activity.SmsSyncActivity.class)).setup().get();
        sms.findViewById(R.id.sms_back_up).performClick();
        awaitToast("\u5907\u4efd\u6210\u529f\uff01");

        // The history screen lists the backup.
        sms.findViewById(R.id.lw_sms_history).performClick();
        com.galnovik.android.melridex.activity.SmsBackupHistoryActivity history = Robolectric.buildActivity(com.galnovik.android.melridex.activity.SmsBackupHistoryActivity.class, next(sms, com.galnovik.android.melridex.activity.SmsBackupHistoryActivity.class)).setup().get();
        final android.widget.ListView backups = (android.widget.ListView) history.findViewById(R.id.lw_list_view);
        await(() -> backups.getAdapter().getCount() == 1);

        SmsStore.db.execSQL("delete from sms");
        sms.findViewById(R.id.sms_resolve).performClick();
        awaitToast("\u6062\u590d\u7ed3\u675f\uff01");
        android.database.Cursor c = SmsStore.db.rawQuery("select address, body from sms order by _id", null);
        java.util.List<String> restored = new java.util.ArrayList<String>();
        while (c.moveToNext()) {
            restored.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        assertEquals("[10086:balance 12.50, 95588:card paid]", restored.toString());
    }

    @Test
    public void photosAndVideosOfTheChosenFoldersAreBackedUpOnceAutoBackupIsOn() throws Exception {
        EntryActivity home = openHome();
        java.io.File album = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        album.mkdirs();
        java.nio.file.Files.write(new java.io.File(album, "beach.jpg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        home.findViewById(R.id.btnPhotoSync).performClick();
        com.galnovik.android.melridex.activity.PhotoBackupActivity photos = Robolectric.buildActivity(com.galnovik.android.melridex.activity.PhotoBackupActivity.class, next(home, com.galnovik.android.melridex.activity.PhotoBackupActivity.class)).setup().get();
        photos.findViewById(R.id.btnChoosePhoto).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(photos, com.galnovik.android.melridex.activity.GridViewFolderActivity.class);
        assertEquals(com.galnovik.android.melridex.activity.GridViewFolderActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The album picker answers with the chosen folder.
        shadowOf(photos).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", new String[] {album.getPath()}));
        photos.findViewById(R.id.switchAutobackup).performClick();
        await(() -> find("/", "beach.jpg") != null);

        // Videos: the same from the video backup screen.
        java.io.File movies = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        java.nio.file.Files.write(new java.io.File(movies, "party.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        home.findViewById(R.id.btnVideoSync).performClick();
        com.galnovik.android.melridex.activity.VideoBackUpActivity videos = Robolectric.buildActivity(com.galnovik.android.melridex.activity.VideoBackUpActivity.class, next(home, com.galnovik.android.melridex.activity.VideoBackUpActivity.class)).setup().get();
        videos.findViewById(R.id.btnChoosePhoto).performClick();
        pick = nextForResult(videos, com.galnovik.android.melridex.activity.GridViewFolderActivity.class);
        shadowOf(videos).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", new String[] {movies.getPath()}));
        videos.findViewById(R.id.switchAutobackup).performClick();
        await(() -> find("/", "party.mp4") != null);
    }

    /** The cloud path of a file of that name, searched from a folder down. */
    private static String find(String folder, String name) throws Exception {
        for (com.melridex.client.MelridexAPI.Entry e : MelridexContext.mApi.metadata(folder, 1000, null, true, null).contents) {
            if (e.isDir) {
                String inside = find(e.path, name);
                if (inside != null) {
                    return inside;
                }
            } else if (name.equals(e.fileName())) {
                return e.path;
            }
        }
        return null;
    }
}
