package com.ixlavik.intelligenceportal.utils.gird;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlavik.intelligenceportal.IpApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：点位序号 0-8（从左到右、从上到下），
 * 抬手时以逗号分隔的点位序号回调 OnCompleteListener。
 * 密码保存在 "setting_date_" + 登录名 的 "gridpassword" 中（与登录时写入处相同）。
 */
public class LocusPassWordView extends View {

    public interface OnCompleteListener {
        void onComplete(String mPassword);
    }

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<Integer>();
    private OnCompleteListener onCompleteListener;
    /** 修改密码模式：绘制时不显示已选点位之间的连线 */
    private boolean modifyMode;
    private float touchX = -1;
    private float touchY = -1;

    public LocusPassWordView(Context context) {
        this(context, null);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(3);
        normalPaint.setColor(Color.LTGRAY);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.rgb(0x2b, 0x8c, 0xe6));
        linePaint.setStrokeWidth(6);
        linePaint.setColor(Color.rgb(0x2b, 0x8c, 0xe6));
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    public void setMode(boolean modify) {
        this.modifyMode = modify;
    }

    private SharedPreferences settings() {
        return getContext().getSharedPreferences(
                "setting_date_" + IpApplication.getInstance().getSessionLoginName(), 0);
    }

    /** 保存新的手势密码 */
    public void resetPassWord(String password) {
        settings().edit().putString("gridpassword", password).commit();
    }

    /** 尚未保存手势密码 */
    public boolean isPasswordEmpty() {
        return GridLaunchRouter.isBlank(settings().getString("gridpassword", ""));
    }

    public boolean verifyPassword(String password) {
        String saved = settings().getString("gridpassword", "");
        return !GridLaunchRouter.isBlank(password) && password.equals(saved);
    }

    public void clearPassword() {
        selected.clear();
        touchX = touchY = -1;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    private int pointAt(float x, float y) {
        float r = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            selected.clear();
            // fall through
        case MotionEvent.ACTION_MOVE:
            touchX = event.getX();
            touchY = event.getY();
            int p = pointAt(touchX, touchY);
            if (p >= 0 && !selected.contains(p)) {
                selected.add(p);
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
            touchX = touchY = -1;
            invalidate();
            if (!selected.isEmpty() && onCompleteListener != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selected.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(selected.get(i));
                }
                onCompleteListener.onComplete(sb.toString());
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), r, normalPaint);
            if (selected.contains(i)) {
                canvas.drawCircle(centerX(i), centerY(i), r / 3, selectedPaint);
            }
        }
        if (modifyMode) {
            return;
        }
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        if (!selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
