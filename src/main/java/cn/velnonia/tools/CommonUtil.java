package cn.velnonia.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.Spanned;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.widget.CharacterParser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers of the chat module: image-loader presets, message times, session names, local
 * seq sections and default heads.
 */
public class CommonUtil {

    private static DisplayImageOptions options() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions UserInfooptions = options();
    public static DisplayImageOptions Groupoptions = options();
    public static DisplayImageOptions Groupop = options();
    public static DisplayImageOptions Headoptions = options();
    public static DisplayImageOptions Cropoptions = options();
    public static DisplayImageOptions Imageoptions = options();
    public static DisplayImageOptions sysNoticoptions = options();
    public static DisplayImageOptions sysheadoptions = options();
    public static DisplayImageOptions Reportoptions = options();
    public static DisplayImageOptions Linkoptions = options();

    /** Keeps line breaks out of single-line inputs. */
    public static InputFilter editTextNotEnterFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return source.toString().contains("\n") ? source.toString().replace("\n", "") : null;
        }
    };

    private static final Random random = new Random();

    /** The random key a sent message carries until the server gives it its seq. */
    public static int createRandom() {
        return random.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * The session a message belongs to: one-to-one (flow 8 and its copy 16) "F2F_" and both ids,
     * the smaller first (an id starting with "P" goes last, "F2P_"); group (12, 20) "G" and the
     * group id, or the target itself when it names a discussion ("D"), a temporary group ("Z"),
     * a public account ("P") or a work-notice session ("N").
     */
    public static String MessageSessionName(int flow, String originId, String targetId) {
        if (flow == 8 || flow == 16) {
            if (targetId.startsWith("P")) {
                return "F2P_" + originId + "_" + targetId;
            } else if (originId.startsWith("P")) {
                return "F2P_" + targetId + "_" + originId;
            } else if (originId.compareTo(targetId) < 0) {
                return "F2F_" + originId + "_" + targetId;
            } else {
                return "F2F_" + targetId + "_" + originId;
            }
        } else if (flow == 12 || flow == 20) {
            if (targetId.startsWith("D") || targetId.startsWith("Z") || targetId.startsWith("P") || targetId.startsWith("N")) {
                return targetId;
            }
            return "G" + targetId;
        }
        return null;
    }

    /**
     * Records that the seqs min..max of the session are stored here, joining the sections they
     * touch into one.
     */
    public static void mergeSessionSection(String sessionName, int max, int min) {
        GpApplication app = GpApplication.getInstance();
        SeqNumberDao dao = SeqNumberDao.getInstance(app.context);
        String selfId = app.selfInfo.getId();
        int newMin = Math.min(min, max);
        int newMax = Math.max(min, max);
        int[] points = {newMin - 1, newMin, newMax, newMax + 1};
        for (int p : points) {
            if (p <= 0) {
                continue;
            }
            int sectionMax = dao.select(selfId, sessionName, p);
            int sectionMin = dao.select1(selfId, sessionName, p);
            if (sectionMax > 0) {
                dao.delete(selfId, sessionName, sectionMin, sectionMax);
                newMin = Math.min(newMin, sectionMin);
                newMax = Math.max(newMax, sectionMax);
            }
        }
        // a section lying wholly inside the range holds none of the points above
        int inner;
        while ((inner = dao.selSecMaxLessThanSeq(selfId, sessionName, newMax)) > 0 && inner >= newMin) {
            dao.delete(selfId, sessionName, dao.selectmin(selfId, sessionName, inner), inner);
        }
        dao.save(selfId, sessionName, newMin, newMax);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** A server time (epoch seconds) as the chat shows it. */
    public static String getMsgTime(long seconds) {
        return format("yyyy-MM-dd HH:mm:ss", seconds * 1000L);
    }

    /** A notice time (epoch seconds) to the minute. */
    public static String getMsgTime2(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds * 1000L);
    }

    /** Now, as the module's HTTP requests stamp them. */
    public static String getNowStringTime() {
        return format("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    public static String getTimeNoY() {
        return format("MM-dd HH:mm", System.currentTimeMillis());
    }

    /** The ordering stamp of a message made here. */
    public static long getmsTime() {
        return System.currentTimeMillis();
    }

    /** Milliseconds of a time written as "yyyy-MM-dd HH:mm[:ss]", 0 when it cannot be read. */
    public static long getTimeInMillis(String time) {
        if (time == null) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }

    public static String toSpell(String name) {
        return name == null ? "" : CharacterParser.getInstance().getSelling(name);
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** The head shown until a person's picture (headId, a URL) is loaded: a disc in a colour of the id. */
    public static Bitmap createHead(Resources res, String headId, String id) {
        return createHead(res, headId, true, id);
    }

    /** As above, grey when the person is offline. */
    public static Bitmap createHead(Resources res, String headId, boolean online, String id) {
        int size = (int) (48 * res.getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int hue = id == null ? 0 : (id.hashCode() & 0x7fffffff) % 360;
        paint.setColor(online ? Color.HSVToColor(new float[]{hue, 0.5f, 0.8f}) : Color.LTGRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        return round(bitmap, bitmap.getWidth() / 8f);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        return round(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
    }

    private static Bitmap round(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
