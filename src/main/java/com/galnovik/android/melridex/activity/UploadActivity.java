/*
 * Launches the screens that capture or pick media for upload, and turns the chosen media into
 * Details records. One shared instance is created lazily, and each getInstance call rebinds it to
 * the caller's Activity, so later calls act on whichever activity was passed last. uploadComments
 * maps a request code to the camera, the video recorder, a folder grid or a file browser, each
 * started with startActivityForResult. For a photo it first stores the target path in
 * LocalNavigation, where getFilePath reads it back when the result arrives. The two getMedia
 * overloads build Details either from a content Uri, through the ActionDB thumbnail lookup, or
 * from a local file path.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TabHost;

import com.common.app.IpApplication;
import com.galnovik.android.melridex.activity.base.BaseFragmentActivity;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.CFileUtils;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

    public class UploadActivity {
        /**
         * Created on the first getInstance call and reused for the life of the process.
         */
        private static UploadActivity sInstance = null;
        private Activity activity;
        private static final int MSG_TAKE_PHOTO = 1;
        private String CREATE_FILE_PATH;
        /**
         * Rebinds the activity on every call, so code holding the instance from an earlier screen
         * will now start intents from the newest caller.
         */
        public static UploadActivity getInstance(Activity activity) {
            if (sInstance == null) {
                sInstance = new UploadActivity();
            }
            sInstance.setActivity(activity);
            return sInstance;
        }

        private void setActivity(Activity activity) {
            this.activity = activity;
        }

        /**
         * Reads the path that request code 0 of uploadComments stores before it launches the
         * camera; this class keeps no copy of its own.
         */
        public String getFilePath() {
            return LocalNavigation.getInstance().getMediaPath();
        }

        /**
         * 获取activity
         */
        public Activity nowRunningActivity() {
            Activity activity = null;
            ActivityManager am = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks lists the most recent task first, so only that first entry's top
            // activity is used.
            List<ActivityManager.RunningTaskInfo> runningActivities = am.getRunningTasks(Integer.MAX_VALUE);
            Iterator<ActivityManager.RunningTaskInfo> listOfThings = runningActivities.iterator();
            ActivityManager.RunningTaskInfo topOfStack = null;
            if (listOfThings.hasNext()) {
                topOfStack = listOfThings.next();
            }
            // The name is null when no task is reported.
            String activityName = topOfStack != null ? topOfStack.topActivity.getClassName() : null;
            activity = IpApplication.getInstance().findActivity(activityName);
            // A TabActivity hosts its tabs' activities, so the visible tab's content view is used
            // to reach the activity the user actually sees.
            if (activity instanceof TabActivity) {
                TabHost tabHost = ((TabActivity) activity).getTabHost();
                View view = tabHost.getCurrentView();
                // From API 24 the view's context can be a DecorContext instead of the activity, so
                // getActivity unwraps it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//如果系统在7.0以上
                    activity = getActivity(view);
                }else {
                    activity = (Activity) view.getContext();
                }
            }
            return activity;
        }

        /**
         * 获取activity
         * @param view
         * @return
         */
        public static Activity getActivity(View view) {
            Activity activity = null;
            // DecorContext is detected by its class name. Reflection then reads its private
            // mPhoneWindow field and calls that window's getContext to reach the owning activity.
            // If any reflective step fails, the stack trace is printed and null is returned.
            if (view.getContext().getClass().getName().contains("com.android.internal.policy.DecorContext")) {
                try {
                    Field field = view.getContext().getClass().getDeclaredField("mPhoneWindow");
                    field.setAccessible(true);
                    Object mPhoneWindow = field.get(view.getContext());
                    activity = (Activity) mPhoneWindow.getClass().getMethod("getContext").invoke(mPhoneWindow);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                activity = (Activity) view.getContext();
            }
            return activity;
        }
        /**
         * Codes 0 (photo), 1 (video), 3 and 4 (folder grids) and 5 (file browser) start activities
         * with request codes 2003, 2004, 2001, 2002 and 2000. Any other code, 2 included, does
         * nothing.
         */
        public void uploadComments(int requestCode, String name) {
            switch (requestCode) {
                case 0:
                    // Returns without launching anything when there is no storage space.
                    if (Utils.hasNoSdcardSpace(activity)) {
                        return;
                    }
                    // The running BaseFragmentActivity is flagged with setSpecial(true) before the
                    // camera takes over.
                    if (activity instanceof BaseFragmentActivity) {
                        Activity running = nowRunningActivity();
                        if (running instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) running).setSpecial(true);
                        }
                    }
                    // The file name comes from the current time, so the photo lands at
                    // temp/<name>.jpg under external storage.
                    final String name0 = Utils.toDateName(System.currentTimeMillis());
                    String filename = name0 + ".jpg";
                    String path = "temp" + File.separator + filename;

                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator + path);
                    // The path is stored before the launch so the result handler can find the
                    // photo through getFilePath.
                    LocalNavigation.getInstance().setMediaPath(dir.getAbsolutePath());
                    Utils.isExitParent(this.getFilePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//如果系统在7.0以上
                        try {
                            CFileUtils.startActionCapture(activity,dir,2003);
                        }catch (Exception e){
                            Utils.MessageBox(activity, "非常抱歉云箱没有权限使用相机拍照上传，程序员小哥会尽快支持！");
                        }
                    }else {
                        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentPhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));

                        activity.startActivityForResult(intentPhoto, 2003);
                    }
                    break;
                case 1:
                    if (Utils.hasNoSdcardSpace(activity)) {
                        return;
                    }
                    if (activity instanceof BaseFragmentActivity) {
                        Activity running = nowRunningActivity();
                        if (running instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) running).setSpecial(true);
                        }
                    }
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    // Caps the recording size at the system info's max block value.
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MelridexContext.mSystemInfo.getMaxBlock());
                    activity.startActivityForResult(intent, 2004);
                    break;
                case 3:
                    Intent intentLocal = new Intent(this.activity, GridViewFolderActivity.class);
                    // The flag extra carries the same value as the request code.
                    intentLocal.putExtra("flag", 2001);
                    activity.startActivityForResult(intentLocal, 2001);
                    break;
                case 4:
                    Intent intentVideo = new Intent(this.activity, GridViewFolderActivity.class);
                    intentVideo.putExtra("flag", 2002);
                    activity.startActivityForResult(intentVideo, 2002);
                    break;
                case 5:
                    Intent intentFile = new Intent(activity, FileBrowserActivity.class);
                    activity.startActivityForResult(intentFile, 2000);
                    break;
            }
        }

        public Details getMedia(Uri uri, String cloudPath) {

            // A null lookup result means no Details is built. A missing key leaves its string null
            // and the size 0.
            HashMap<String, Object> values = ActionDB.getThumbnail(activity, uri);
            if (values == null) {
                return null;
            }

            final String name = values.containsKey("name") ?
                    values.get("name").toString() : null;
            final String path = values.containsKey("path") ?
                    values.get("path").toString()
                    : null;
            final String thumbPath = values.containsKey("icon") ?
                    (String) values.get("icon") : null;
            // The size is cast to Long, so a value stored under another type throws
            // ClassCastException.
            final long size = values.containsKey("size") ?
                    (Long) values.get("size") : 0;
            final String thumbnail = values.containsKey("thumbnail") ?
                    values.get("thumbnail").toString() : null;

            // For example, cloudPath "/docs" and name "a.jpg" give "/docs/a.jpg". A missing name
            // gives "/docs/null".
            String saveCloudName = cloudPath + File.separator + name;
            Details media = new Details(saveCloudName, null);

            media.setIcon(thumbPath);
            media.setFileType(0L);
            media.setNameByPath();
            media.setObjectPath(path);
            media.setSize(size);
            media.setThumbnail(thumbnail);
            media.setModifyTime(new Date().getTime());
            return media;
        }

        /**
         * Returns null when the path is null or the file does not exist. The cloudPath argument is
         * passed to setIcon, and thumbPath goes to the constructor.
         */
        public Details getMedia(String filepath, String thumbPath,
                                String cloudPath) {
            if (filepath == null) return null;
            File file = new File(filepath);
            if (!file.exists()) return null;
            // With no thumbnail given, the media scanner is asked to index the file.
            if (thumbPath == null) {
                // 调用系统接口去获取本地媒体文件的信息
                Utils.mediaStoreFileScan(activity, file);
            }
            Details media = new Details(null, thumbPath);
            media.setIcon(cloudPath);
            media.setFileType(0L);
            media.setObjectPath(file.getPath());
            // Size and modify time come from the file length and the current clock, not from the
            // file's own timestamp.
            media.setSize(file.length());
            media.setModifyTime(new Date().getTime());
            media.setNameByUrl();
            return media;
        }
    }
