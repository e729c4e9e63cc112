package cn.velnonia.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of a group made of its members' heads (up to nine, in a grid), and the cache key that
 * changes when those heads change.
 */
public class BitmapUtil {

    private static final int MAX = 9;

    /** The heads (addresses) of the group's first members, at most nine. */
    public static ArrayList<String> getlistHead(Activity activity, String groupId) {
        ArrayList<String> heads = new ArrayList<>();
        String selfId = GpApplication.getInstance().selfInfo.getId();
        List<UserInfo> members = GroupDao.getDBProxy(activity).findGroupMem(groupId, selfId);
        if (members != null) {
            for (UserInfo m : members) {
                if (heads.size() == MAX) {
                    break;
                }
                heads.add(m.getHeadID() == null ? "" : m.getHeadID());
            }
        }
        return heads;
    }

    /** The image-cache key of the group's composed head. */
    public static String imagekey(Activity activity, String groupId) {
        return "grouphead_" + groupId + "_" + MD5.Md5(String.valueOf(getlistHead(activity, groupId)));
    }

    /** The pictures side by side in rows of up to three, on a light square the size of the view. */
    public static Bitmap mergeBitmap(ImageView icon, List<Bitmap> bitmaps) {
        int size = icon != null && icon.getWidth() > 0 ? icon.getWidth() : 120;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.parseColor("#E0E0E0"));
        int n = Math.min(MAX, bitmaps.size());
        if (n == 0) {
            return out;
        }
        int columns = n == 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + columns - 1) / columns;
        int gap = Math.max(1, size / 40);
        int cell = (size - gap * (columns + 1)) / columns;
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < n; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? n - row * columns : columns;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
            int x = left + (i - row * columns) * (cell + gap);
            int y = top + row * (cell + gap);
            Bitmap b = bitmaps.get(i);
            if (b != null) {
                canvas.drawBitmap(b, null, new Rect(x, y, x + cell, y + cell), null);
            }
        }
        return out;
    }
}
