/*
 * Adds pull-to-refresh to a ListView. A header row is inflated, measured and hidden above the list
 * by a negative top padding equal to its height. Touch events drive a four-state machine (DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) using the vertical distance from where the pull
 * started, and refreshHeaderState renders each change. A pull can only begin while onScroll
 * reports the first visible item as 0. Releasing past the header height enters REFRESHING and
 * calls the registered OnRefreshListener, and the caller must later call onRefreshComplete to hide
 * the header and stamp the update time.
 */
package com.ixlavik.intelligenceportal.view.city.refreshlistview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

import java.util.Date;

/**
 * 下拉刷新的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Pull states. Only their distinctness matters, since they are compared with == and switched
	 * on.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;

	private LayoutInflater inflater;
	private LinearLayout headerView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation rotateUpAnim;
	private RotateAnimation rotateDownAnim;

	private int headerWidth;
	/**
	 * Measured once in init. It is both the hidden offset of the header and the drag distance
	 * needed to arm a refresh.
	 */
	private int headerHeight;
	private int startY;
	/**
	 * Copied from onScroll. Pulls begin only when it is 0, that is, when the list is at its top.
	 */
	private int firstVisibleItem;
	/**
	 * Starts at DONE. On the first pull's first move, a downward drag goes to PULL_To_REFRESH and
	 * anything else stays DONE.
	 */
	private int state = DONE;
	/**
	 * True from the event that starts a pull until ACTION_UP, so startY is not reset partway
	 * through a drag.
	 */
	private boolean pulling;
	/**
	 * Set on entering RELEASE_To_REFRESH so that a later return to PULL_To_REFRESH plays the arrow
	 * back down once.
	 */
	private boolean flipped;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.refresh_listview_head, null);

		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);

		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before any layout so its height is known in time to hide it.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// A top padding of minus the height pushes the header fully out of view. For example, a
		// 60px header gets padding -60.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		addHeaderView(headerView);
		setOnScrollListener(this);

		// The arrow turns 180 degrees about its own centre over 250 ms and keeps its end angle
		// because of fillAfter. rotateDownAnim plays the same turn in reverse.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(250);//设置动画持续时间
		rotateUpAnim.setFillAfter(true);

		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(250);
		rotateDownAnim.setFillAfter(true);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// startY becomes the origin for every later distance in this gesture.
			if (firstVisibleItem == 0 && !pulling) {
				startY = (int) event.getY();
				pulling = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// If the list reaches the top during a drag, the pull starts from the current finger
			// position instead of the down point.
			if (!pulling && firstVisibleItem == 0) {
				pulling = true;
				startY = tempY;
			}
			if (state != REFRESHING && pulling) {
				// The checks run in sequence, so one move can change state and then fall into the
				// padding update for the new state.
				if (state == RELEASE_To_REFRESH) {
					if (tempY - startY < headerHeight && tempY - startY > 0) {//箭头向下
						state = PULL_To_REFRESH;//下拉
						refreshHeaderState();
					} else if (tempY - startY <= 0) {//箭头向上
						state = DONE;
						refreshHeaderState();
					}
				}
				if (state == PULL_To_REFRESH) {
					// With a 60px header, a drag of 60px or more arms the refresh. Moving back to
					// or above the start returns the state to DONE.
					if (tempY - startY >= headerHeight) {////箭头向下，高度足够 
						state = RELEASE_To_REFRESH;//松开
						flipped = true;
						refreshHeaderState();
					} else if (tempY - startY <= 0) {// 箭头向上
						state = DONE;
						refreshHeaderState();
					}
				}
                 
				if (state == DONE && tempY - startY > 0) {
					state = PULL_To_REFRESH;
					refreshHeaderState();
				}

				if (state == PULL_To_REFRESH) {
					// The header follows the finger. A 40px drag on a 60px header gives padding
					// -20, so 40px of the header shows.
					headerView.setPadding(0, -1 * headerHeight + (tempY - startY), 0, 0);
					headerView.invalidate();
				}

				if (state == RELEASE_To_REFRESH) {
					// Past the threshold the padding turns positive, so the header slides further
					// down with the finger.
					headerView.setPadding(0, tempY - startY - headerHeight, 0, 0);
					headerView.invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (state != REFRESHING) {
				// A release before the threshold snaps the header back without refreshing.
				if (state == PULL_To_REFRESH) {//超出这个范围会弹回去--未刷新状态
					state = DONE;
					refreshHeaderState();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					refreshHeaderState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
			}
			// Cleared in every state, including REFRESHING, so the next ACTION_DOWN can start a
			// new pull.
			pulling = false;
			flipped = false;
			break;
		}
		// The list's own scrolling and clicks still receive every event.
		return super.onTouchEvent(event);
	}

	/**
	 * Callers set state first. PULL_To_REFRESH reads and clears flipped to choose whether to
	 * animate the arrow back down.
	 */
	private void refreshHeaderState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(rotateUpAnim);

			tipsTextView.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (flipped) {
				flipped = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnim);
				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			break;

		case REFRESHING:
			// Zero padding shows the whole header during a refresh, whatever the drag distance
			// was.
			headerView.setPadding(0, 0, 0, 0);
			headerView.invalidate();

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.xlistview_arrow);
			tipsTextView.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Measures a view that is not yet attached. The width spec comes from its layout params
	 * against a zero spec. The height is exact when a positive height is set, and is otherwise
	 * unspecified so the view takes its content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public OnRefreshListener refreshListener;

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Must be called once the refresh work ends. Until then the REFRESHING state makes every touch
	 * skip the pull logic.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
		refreshHeaderState();
	}

}
