/*
 * A LinearLayout that inflates gp_mysurfaceviewrender into itself and pairs a WebRTC
 * SurfaceViewRenderer with a loading ProgressBar and a name label. Each of the four constructors
 * runs the same inflate-and-lookup sequence, so the three child fields are set before any other
 * method can be called. Callers draw video through getRender and toggle the spinner and label
 * through the other methods.
 */
package cn.velnonia.webrtc;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

import org.webrtc.SurfaceViewRenderer;

/**
 * 包含SurfaceViewRender 和 ProgressBar
 */

public class MySurfaceViewRender extends LinearLayout {
    /**
     * Child views found by id after inflation; the layout must contain surfaceViewRender,
     * progressbar and name, or these stay null and showProgressBar, hideProgressBar and setName
     * fail.
     */
    private SurfaceViewRenderer surfaceViewRenderer;
    private ProgressBar progressBar;
    private TextView tvName;

    public MySurfaceViewRender(Context context) {
        super(context);
        //inflate
        LayoutInflater.from(context).inflate(R.layout.gp_mysurfaceviewrender, this, true);
        surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.surfaceViewRender);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tvName=(TextView)findViewById(R.id.name);
    }

    public MySurfaceViewRender(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //inflate
        LayoutInflater.from(context).inflate(R.layout.gp_mysurfaceviewrender, this, true);
        surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.surfaceViewRender);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tvName=(TextView)findViewById(R.id.name);
    }

    public MySurfaceViewRender(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.gp_mysurfaceviewrender, this, true);
        surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.surfaceViewRender);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tvName=(TextView)findViewById(R.id.name);
    }

    @TargetApi(21)
    public MySurfaceViewRender(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.gp_mysurfaceviewrender, this, true);
        surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.surfaceViewRender);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tvName=(TextView)findViewById(R.id.name);
    }

    public SurfaceViewRenderer getRender() {
        return surfaceViewRenderer;
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        // GONE, not INVISIBLE, so the bar also gives up its layout space while hidden.
        progressBar.setVisibility(GONE);
    }

    public void setName(String name){
        tvName.setText(name);
    }

}
