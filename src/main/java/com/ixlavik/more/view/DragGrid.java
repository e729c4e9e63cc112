/*
 * Lets the user reorder the grid's cells by long-pressing and dragging them. A press seen in
 * onInterceptTouchEvent installs a long-click listener. When the long click fires, it puts every
 * sibling grid into edit mode, takes a bitmap of the pressed cell and floats it in a WindowManager
 * overlay through startDrag. After that, onTouchEvent moves the overlay on each move event and
 * calls OnMove, which slides the cells between the drag and drop slots with translate animations.
 * When the drop cell's animation ends, the adapter's item list is reordered and refreshed. Up or
 * cancel removes the overlay and hands touch interception back to the parent.
 */
package com.ixlavik.more.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.more.MoreAdapter;
import com.ixlavik.more.MoreGridAdapter;

public class DragGrid extends GridView
{

	/**
	 * Gates all drag handling; while false, touches go straight to GridView and no long-click
	 * listener is installed.
	 */
	private boolean dragable = false;

	private View dragView = null;// 当前拖拽的View

	/**
	 * The long-pressed cell, kept from the moment the drag starts.
	 */
	private ViewGroup dragItemView = null;

	private WindowManager windowManager = null;// windows窗口控制类

	private WindowManager.LayoutParams dragLayoutParams = null;// 用于控制拖拽项的显示的参数

	/**
	 * Distance from the press point to the pressed cell's top-left corner. It is subtracted from
	 * raw screen coordinates to place the overlay's corner.
	 */
	private int offsetX;

	private int offsetY;

	// 刚按下时的横坐标
	public int downX;

	/**
	 * Column count used by every row and column calculation. It is fixed here rather than read
	 * from GridView, so it has to agree with the layout's column setting.
	 */
	private int numColumns = 4; // grid 一行的单元数量

	// 刚按下时的纵坐标
	public int downY;

	// 刚按下时Down事件的横坐标
	public int windowX;

	// 刚按下时Down事件的纵坐标
	public int windowY;

	/**
	 * Set when a cell animation starts and cleared when the tagged drop animation ends. While it
	 * is set, move events only reposition the overlay and skip OnMove.
	 */
	private boolean animating = false;

	/**
	 * Slot the shift animations are measured from. OnMove resets it to originPosition before each
	 * shift.
	 */
	public int dragPosition;// 用于记录是那个position的Item被拖拽

	private int originPosition;// 动画前

	private int dropPosition;// 动画后

	/**
	 * The overlay's size is this times the bitmap's size, so 1.0 makes the overlay the same size
	 * as the cell.
	 */
	private double scale = 1.0;// 拖拽项的放大比列

	private Vibrator vibrator;// 震动反馈

	/**
	 * Difference between the raw and the view-local coordinates of the press, recorded at drag
	 * start.
	 */
	int dragOffsetX;

	int dragOffsetY;

	/**
	 * toString() of the animation on the cell at dropPosition. onAnimationEnd compares against it
	 * so the reorder runs once per shift rather than once per moved cell.
	 */
	private String animationTag;// 动画标示

	private int horizontalSpacing;

	private int verticalSpacing;

	private int itemHeight; // 单元格的高度

	private int itemWidth; // 单元格的宽度

	private int rowCount; // grid 行数

	private int itemCount; // 单元格总数

	private int remainder; // 最后一行单元数

	private int targetPosition;

	public DragGrid(Context context)
	{
		super(context);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public boolean isDragable()
	{
		return dragable;
	}

	public void setDragable(boolean dragable)
	{
		this.dragable = dragable;
	}

	public void init(Context context)
	{
		// Both spacings come from the same dimension. OnMove divides them by the cell size to
		// express one step as a fraction of a cell.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.grdiSpace);
		verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.grdiSpace);
	}

	/**
	 * 该方法监听并捕获长按事件，从而获取当前的位置dragPosition，通过调用startDrag(bm,x,y)来创建一个DragView。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (dragable)
			{
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// windowX and windowY are view-local here too. The long-click handler uses them to
				// compute offsetX and offsetY.
				windowX = (int) ev.getX();
				windowY = (int) ev.getY();
				// A fresh long-click listener is set on every press so that it closes over this
				// down event. The event's coordinates are read later, when the long click fires.
				setOnItemClickListener(ev);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Acts only after startDrag has created the overlay for a valid cell. In every case the
		// event still goes on to GridView.
		if (dragable && dragView != null && dragPosition != AdapterView.INVALID_POSITION)
		{
			int x = (int) ev.getX();
			int y = (int) ev.getY();
	
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				windowX = (int) ev.getX();
				downY = (int) ev.getY();
				windowY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// dropPosition changes only when the finger lifts over a cell; otherwise it keeps
				// the value OnMove last set.
				removeDragView();
				// 放开后位置item
				int upPosition = pointToPosition(x, y);
				if (upPosition != AdapterView.INVALID_POSITION)
				{
					dropPosition = upPosition;
				}
				((MoreGridAdapter) getAdapter()).notifyDataSetChanged();
				// Releases the parent interception that the long-click handler blocked.
				requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				// Uses raw screen coordinates because the overlay is a window placed on the
				// screen. For example, raw (500, 900) with an offset of (40, 30) puts the overlay
				// at (460, 870).
				int moveX = (int) ev.getRawX();
				int moveY = (int) ev.getRawY();
				if (dragView != null)
				{
					dragLayoutParams.alpha = 0.6f;// 透明度
					dragLayoutParams.x = moveX - offsetX;// 更新移动时的坐标
					dragLayoutParams.y = moveY - offsetY;
					windowManager.updateViewLayout(dragView, dragLayoutParams);// 更新显示位置
				}
				// A new shift starts only once the previous one has finished animating.
				if (!animating)
				{
					OnMove(x, y);
				}
				// 获取移动过程中的Item位置
				pointToPosition(x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
				removeDragView();
				((MoreGridAdapter) getAdapter()).notifyDataSetChanged();
				requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 为GridView添加长按事件，并完成开始拖拽的准备
	 */
	public void setOnItemClickListener(final MotionEvent ev)
	{

		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// While the application's real-name state equals "2", the long click is consumed
				// and neither edit mode nor a drag starts.
				boolean isRealName = "2".equals(IpApplication.getInstance().getRealNameState());
				if (isRealName)
				{
					return true;
				}
				MoreAdapter listener = ((MoreGridAdapter) getAdapter()).listener;
				// Only the first long click flips the shared MoreAdapter into edit mode. It copies
				// the flag to every non-null grid adapter in its groups, so all grids redraw in
				// edit mode.
				if (!listener.editMode)
				{
					// 标题文本改为完成
					listener.titleView.setText("完成");
					listener.editMode = true;
					for (int i = 0; i < listener.groups.size(); i++)
					{
						if (listener.gridAdapters[i] != null)
						{
							listener.gridAdapters[i].editMode = listener.editMode;
							listener.gridAdapters[i].notifyDataSetChanged();
						}
					}
				}
				int moveX = (int) ev.getX();// 这个和方法onTouchEvent(MotionEvent ev)里面的不一样。注意
				int moveY = (int) ev.getY();
				originPosition = position;
				dragPosition = position;
				// Child views are indexed from the first visible item, so the adapter position is
				// converted to a child index.
				ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());// 获取新的view，即被点击的view
				// 图标、标题区域
				RelativeLayout cellItemLayout = (RelativeLayout) itemView.findViewById(R.id.cellItemLayout);
				cellItemLayout.setSelected(true);
				cellItemLayout.setEnabled(false);
	
				itemHeight = itemView.getHeight(); // 获得itemView的高度
				itemWidth = itemView.getWidth(); // 获得itemView的宽度
				itemCount = getCount(); // 获得itemViews的总数
				// Rounds the row count up. For example, 10 items over 4 columns give 2 full rows
				// with a remainder of 2, so rowCount becomes 3.
				rowCount = itemCount / numColumns; // 获得grid的实际行数
				remainder = itemCount % numColumns; // 获得最后一行的itemView的数量
				if (remainder != 0)
				{
					rowCount = rowCount + 1;
				}
				if (dragPosition != AdapterView.INVALID_POSITION)
				{
					// A press at (130, 60) on a cell whose corner is at (100, 40) gives (30, 20).
					// This keeps the finger on the same spot of the floating copy.
					offsetX = windowX - itemView.getLeft();// 计算当前window相对 于当前点击控件的偏移量
					offsetY = windowY - itemView.getTop();
	
					dragOffsetX = (int) (ev.getRawX() - moveX);
					dragOffsetY = (int) (ev.getRawY() - moveY);
	
					dragItemView = itemView;
					// The cache is discarded and then re-enabled so the snapshot shows the cell's
					// new selected, disabled look.
					itemView.destroyDrawingCache();
					itemView.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
					// 震动给予 50毫秒的反馈
					vibrator.vibrate(50);
					startDrag(bitmap, (int) ev.getRawX(), (int) ev.getRawY());
					// Hides the real cell so that only the floating copy is seen while dragging.
					itemView.setVisibility(View.INVISIBLE);
					animating = false;// 将动画状态重置为false
					// Stops parent views from taking the move events during the drag.
					requestDisallowInterceptTouchEvent(true);
				}
				// Returning true consumes the long click, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * 创建拖动的视图
	 * 
	 * @param bm
	 * @param x
	 * @param y
	 */
	public void startDrag(Bitmap bm, int x, int y)
	{
		// Removes any earlier overlay first, so at most one floating copy exists.
		removeDragView();
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;// 这里的xy指的是左上角的位置
		dragLayoutParams.x = x - offsetX;// 此处理由和onTouchEvent 类似
		dragLayoutParams.y = y - offsetY;
		dragLayoutParams.width = (int) (scale * bm.getWidth());
		dragLayoutParams.height = (int) (scale * bm.getHeight());
		// The overlay is neither focusable nor touchable, so touches keep reaching the grid while
		// the overlay follows them.
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;

		ImageView dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(dragImageView, dragLayoutParams);// 将图片显示出来
		dragView = dragImageView;
	}

	private void removeDragView()
	{
		// Can be called repeatedly; it does nothing once the overlay is gone.
		if (dragView != null)
		{
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	/**
	 * 让GridView缩放 达到动态改变状态的目的
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, which keeps clear of
		// MeasureSpec's two mode bits. The grid therefore takes the full height of all its rows
		// and can sit inside a scrolling parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	/**
	 * 动画执行方向判定
	 * 
	 * @param fromXDelta
	 * @param fromYDelta
	 * @return
	 */
	public Animation getMoveAnimation(float fromXDelta, float fromYDelta)
	{
		// Deltas are multiples of the view's own size, running from 0 to the given value.
		// setFillAfter keeps the cell at its end offset after the 300 ms.
		TranslateAnimation moveAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, fromXDelta,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, fromYDelta
		);

		moveAnimation.setFillAfter(true);
		moveAnimation.setDuration(300);
		return moveAnimation;
	}

	public void OnMove(int x, int y)
	{
		int tempPosition = pointToPosition(x, y);// 此处再次匹配postion，重新获取当前位置
		// Outside every cell, pointToPosition returns INVALID_POSITION (-1), so no shift happens.
		if (tempPosition < 0)
		{
			return;
		}
		else
		{
			if (tempPosition != INVALID_POSITION && tempPosition != dragPosition)
			{
				dropPosition = tempPosition;
				// 如果手指第二次移过来，dragPosition = originPosition 复原我的dragPosition，
				if (dragPosition != originPosition)
				{
					dragPosition = originPosition;
				}
				int moveMent;
				// 避免手指第二次移回来的时候，动画位置a位置算起
				if (!(dragPosition != originPosition && dragPosition == dropPosition))
				{
					// Signed number of slots between drag and drop. For example, drag 2 and drop 5
					// give 3, so cells 3, 4 and 5 each move back one slot.
					moveMent = dropPosition - dragPosition;
				}
				else
				{
					moveMent = 0;
				}
				// 实际的移动次数
				if (moveMent == 0)
				{
					return;
				}
				int move = Math.abs(moveMent);
				if (tempPosition != dragPosition)
				{
					//隐藏拖动view 
					ViewGroup moveViewGroup = (ViewGroup)getChildAt(dragPosition);
					moveViewGroup.setVisibility(View.INVISIBLE);
					// 为正时 由后向前移。为负时，由前向后移
					float fromXDelta = (float) horizontalSpacing / (float) itemWidth + 1;
					float fromYDelta = (float) verticalSpacing / (float) itemHeight + 1;
					for (int i = 0; i < move; i++)
					{
						ViewGroup moveView = null;
						float toXValue = 0;
						float toYValue = 0;
						if (moveMent > 0)
						{
							// 由后向前移动
							targetPosition = dragPosition + i + 1;
							// When moving forward, a target in the dragged cell's row slides one
							// step left. A target at column 0 of a later row wraps to the last
							// column of the row above; with 4 columns that is 3 steps right and 1
							// up.
							if ((dragPosition / numColumns) == (targetPosition / numColumns))
							{
								toXValue = -fromXDelta;
							}
							else
							{
								if (targetPosition  % numColumns  == 0)
								{
									toXValue = fromXDelta * (numColumns - 1);
									toYValue = -fromYDelta;
								}
								else
								{
									toXValue = -fromXDelta;
								}
							}
						}
						else
						{
							// 由前向后移动时
							targetPosition = dragPosition - i - 1;
							// Mirrors the forward case. A target in the last column of an earlier
							// row, where (target+1) % 4 == 0, wraps to column 0 of the next row: 3
							// steps left and 1 down. Other targets slide one step right.
							if ((dragPosition / numColumns) == (targetPosition / numColumns))
							{
								toXValue = fromXDelta;
							}
							else
							{
								if ((targetPosition + 1)  % numColumns  == 0)
								{
									toXValue = -fromXDelta * (numColumns - 1);
									toYValue = fromYDelta;
								}
								else
								{
									toXValue = fromXDelta;
								}
							}
						}
						moveView = (ViewGroup) getChildAt(targetPosition);
						// 创建动画
						Animation moveAnimation = getMoveAnimation(toXValue, toYValue);
						moveView.startAnimation(moveAnimation);
						// 记录动画执行结束后将要隐藏的View
						if (targetPosition == dropPosition)
						{
							animationTag = moveAnimation.toString();
						}
						moveAnimation.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								animating = true;
							}
							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}
							@Override
							public void onAnimationEnd(Animation animation)
							{
								// All cells animate for the same length of time, so only the drop
								// cell's animation performs the reorder.
								if (animation.toString().equalsIgnoreCase(animationTag))
								{
									MoreGridAdapter adapte = (MoreGridAdapter) getAdapter();
									int selectOrder = originPosition;
									int newOrder = dropPosition;
									// 动画执行结束后进行替换工作 
									CityMainName selectItem = adapte.getItemAt(selectOrder);
									// Inserts before removing. Moving forward, [A,B,C,D] with
									// origin 0 and drop 2 becomes [B,C,A,D]. Moving backward, the
									// insert pushes the original right, hence the removal at
									// selectOrder+1: origin 3 and drop 1 give [A,D,B,C].
									if  (selectOrder < newOrder)
									{
										adapte.items.add(newOrder + 1, selectItem);
										adapte.items.remove(selectOrder);
									}
									else
									{
										adapte.items.add( newOrder,selectItem);
										adapte.items.remove(selectOrder + 1);
									}
									// Marks the owning adapter's order as changed.
									adapte.listener.itemChanged = true;
									adapte.notifyDataSetChanged();
									// The drop slot becomes the new origin, so the next shift is
									// measured from where the item now sits.
									originPosition = dropPosition;
									dragPosition = dropPosition;
									animating = false;
								}
							}
						});
					}
				}
			}
		}
	}
}
