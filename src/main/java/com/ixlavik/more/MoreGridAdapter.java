/*
 * Supplies the cells of an app grid for one group of modules, showing either a prompt panel or a
 * module tile at each position. getView takes a pooled NewMoreCell from CellCache when the parent
 * is a DragGrid whose isDragable() is false; otherwise it builds a new cell. It then binds a fresh
 * ViewHolder to the cell. For the group whose title equals the checked literal, a real-name state
 * of "2" or an empty list yields a single prompt cell. Other positions show a module tile with
 * edit-mode corner icons, a red dot for unread counts, and an icon loaded through the shared
 * Volley ImageLoader. editMode, selectedIndex and lastItemVisible are not changed here and are
 * read on each getView.
 */
package com.ixlavik.more;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.login.LoginUtils;
import com.ixlavik.intelligenceportal_demo.model.CityGroup;
import com.ixlavik.more.view.DragGrid;

import java.util.List;

public final class MoreGridAdapter extends BaseAdapter {

	/**
	 * This is the same list object as myAppsSource.cities, so changes to that group's list show
	 * here without copying.
	 */
	public List<CityMainName> items;
	private CityGroup allSource;
	private CityGroup myAppsSource;
	public boolean editMode;
	/**
	 * Position drawn with the selected background; -1 matches no position.
	 */
	int selectedIndex = -1;
	BaseActivity activity;
	Context context;
	/**
	 * When false, the tile at the last position of items is made invisible but keeps its space in
	 * the grid.
	 */
	boolean lastItemVisible = true;

	/**
	 * Taken from CellCache so all adapters share one loader.
	 */
	ImageLoader imageLoader;

	/**
	 * Prompt strings are read once from resources: loginText for the empty list, and unloginText,
	 * whose first two characters become a link, for real-name state "2".
	 */
	private String loginText;
	private String unloginText;
	public MoreAdapter listener;

	/**
	 * Returns null for positions at or past the end of items, such as the single prompt cell
	 * counted when the list is empty.
	 */
	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Only the first adapter fills the shared loader and bitmap cache from IpApplication; later
	 * ones reuse them, and every adapter copies the loader from the cache.
	 */
	public MoreGridAdapter(BaseActivity activity, Context context, CityGroup myAppsSource, CityGroup allSource,
			MoreAdapter listener) {
		this.activity = activity;
		this.context = context;
		items = myAppsSource.cities;
		this.myAppsSource = myAppsSource;
		this.allSource = allSource;
		this.listener = listener;
		CellCache cache = CellCache.getInstance();
		if (cache.imageLoader == null) {
			cache.bitmapCache = IpApplication.getInstance().getBitmapCache();
			cache.imageLoader = IpApplication.getInstance().getDefaultImageLoader();
		}
		imageLoader = cache.imageLoader;
		loginText = context.getResources().getString(R.string.more_my_login);
		unloginText = context.getResources().getString(R.string.more_my_unlogin);
	}

	/**
	 * Example: for the checked title, 0 items give a count of 1 so the prompt shows, and 5 items
	 * give 5. Real-name state "2" gives 1 whatever the size. Other groups return the size, so an
	 * empty group shows nothing.
	 */
	@Override
	public final int getCount() {
		if ("我的应用".equals(myAppsSource.title)) {
			if ("2".equals(IpApplication.getInstance().getRealNameState())) {
				return 1;
			} else {
				if (items.size() == 0) {
					return 1;
				}
				return items.size();
			}
		} else {
			return items.size();
		}

	}

	/**
	 * Indices at or past the size give null rather than throwing.
	 */
	public final CityMainName getItemAt(int index) {
		if (index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored; cells come from the pool or are created, and each call sets a new
	 * holder as the returned cell's tag.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		NewMoreCell newCell;
		// Only a non-draggable DragGrid uses the pool; while dragging, or under any other parent,
		// a new cell is built each time.
		if (parent instanceof DragGrid) {
			if (!((DragGrid) parent).isDragable()) {
				CellCache cache = CellCache.getInstance();
				newCell = null;

				// take a cached cell that is still alive and detached, otherwise create one
				while (cache.cachedCells.size() > 0) {
					// The head entry is removed in all three branches, so the loop ends after at
					// most as many passes as the pool held.
					newCell = cache.cachedCells.get(0).get();
					// A cell that still has a parent is on screen elsewhere, so it is dropped from
					// the recycled and cached lists and newCell is reset so it is not reused.
					if (newCell != null && newCell.getParent() != null) {
						cache.recycledCells.remove(newCell);
						cache.cachedCells.remove(0);
						new StringBuilder("------morecell-notnull:").append(newCell.getParent());
						newCell = null;
					} else if (newCell == null) {
						CellCache.nullCount++;
						cache.cachedCells.remove(0);
						new StringBuilder("------morecell---null-:").append(CellCache.newCount).append("------:")
								.append(CellCache.reuseCount).append("----cachesize:").append(cache.cachedCells.size());
					} else{
						// A reused cell may have been hidden, so it is made visible again before
						// it joins the active list.
						CellCache.reuseCount++;
						newCell.setVisibility(View.VISIBLE);
						cache.addActive(newCell);
						cache.recycledCells.remove(newCell);
						cache.cachedCells.remove(0);
						break;
					}
				}

				// Reached when the pool was empty or held no live, detached cell.
				if (newCell == null) {
					newCell = new NewMoreCell(context);
					CellCache.newCount++;
					new StringBuilder("------morecell---new-:").append(CellCache.newCount).append("--:")
							.append(CellCache.reuseCount).append("----cache:").append(cache.cachedCells.size())
							.append("--active:").append(cache.activeCells.size()).append("null:")
							.append(CellCache.nullCount);
					cache.addActive(newCell);
				}

			} else {
				newCell = new NewMoreCell(context);
			}
		} else {
			newCell = new NewMoreCell(context);
		}
		// set the views have already get to the holder
		final ViewHolder holder = new ViewHolder();
		holder.itemLayout = newCell.getCellItemLayout();
		holder.titleText = newCell.getTextView();
		// A pooled cell keeps the title colours its layout gave it, whatever it showed last.
		holder.titleColors = newCell.getTag() instanceof ViewHolder ? ((ViewHolder) newCell.getTag()).titleColors
				: holder.titleText.getTextColors();
		holder.iconView = newCell.getImageView();

		holder.topIcon = newCell.getImgTop();
		holder.bottomIcon = newCell.getImgBottom();
		holder.leftIcon = newCell.getImgLeft();
		holder.rightIcon = newCell.getImgRight();
		holder.selectIcon = newCell.getImgSelect();

		holder.notNullRelate = newCell.getRelateNotNull();
		holder.nullRelate = newCell.getRelateNull();
		holder.tipText = newCell.getTextTip();
		holder.redDotIcon = newCell.getImgRedDot();

		// The tag is replaced only after titleColors was read from the previous tag, so the
		// original colours carry over from holder to holder.
		newCell.setTag(holder);
		// Real-name state "2" on the checked group shows only the prompt panel; getCount is 1 in
		// this case, so this is position 0.
		if ("我的应用".equals(myAppsSource.title) && "2".equals(IpApplication.getInstance().getRealNameState())) {
			holder.nullRelate.setVisibility(View.VISIBLE);
			holder.notNullRelate.setVisibility(View.GONE);
			TextView textView = holder.tipText;// get the tip label
			SpannableString span = new SpannableString(unloginText);
			// Characters 0 to 2 of unloginText become a link that opens the login flow and take
			// the bind_orange colour; setSpan needs the string to have at least two characters.
			span.setSpan(new LinkSpan(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Tracker.onClick(v);
					LoginUtils.loginIntent(activity);
				}
			}), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bind_orange)), 0, 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// LinkMovementMethod is what lets a tap on the TextView reach the ClickableSpan.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(span);

		} else if ("我的应用".equals(myAppsSource.title) && items.size() == 0) {
			// An empty list on the checked group shows the prompt panel with loginText and no
			// link.
			holder.nullRelate.setVisibility(View.VISIBLE);
			holder.notNullRelate.setVisibility(View.GONE);

			holder.tipText.setText(loginText);

		} else {

			// Tile branch. items.get(position) below relies on position being within items, which
			// holds because getCount returns items.size() on this path.
			holder.nullRelate.setVisibility(View.GONE);
			holder.notNullRelate.setVisibility(View.VISIBLE);

			// Example: with 4 items and lastItemVisible false, position 3 keeps its space but is
			// invisible.
			if (!lastItemVisible && position == items.size() - 1) {
				holder.itemLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.itemLayout.setVisibility(View.VISIBLE);
			}

			if (selectedIndex == position) {
				newCell.setBackgroundResource(R.drawable.city_main_select);
			} else {
				newCell.setBackgroundResource(R.drawable.transparent);
			}

			// Reset to a default drawable first, since a pooled cell may still show another
			// module's icon.
			holder.iconView.setImageResource(R.drawable.city_webdefault);
			// draw the corner icon
			CityMainName module = items.get(position);
			// In edit mode the checked group marks every tile for deletion. Other groups mark a
			// tile selected if its key is in allSource and addable otherwise. The four edge images
			// show and the red dot is hidden.
			if (editMode) {
				holder.selectIcon.setVisibility(View.VISIBLE);
				if ("我的应用".equals(myAppsSource.title)) {
					holder.selectIcon.setImageResource(R.drawable.more_delete);
				} else if (containsModule(module.getKey())) {
					holder.selectIcon.setImageResource(R.drawable.more_select);
				} else {
					holder.selectIcon.setImageResource(R.drawable.more_add);
				}
				holder.bottomIcon.setVisibility(View.VISIBLE);
				holder.rightIcon.setVisibility(View.VISIBLE);
				holder.leftIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setVisibility(View.VISIBLE);
				holder.redDotIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.selectIcon.setVisibility(View.GONE);
				holder.bottomIcon.setVisibility(View.GONE);
				holder.rightIcon.setVisibility(View.GONE);
				holder.leftIcon.setVisibility(View.GONE);
				holder.topIcon.setVisibility(View.GONE);
				// The red dot needs an unread count above 0 for the key, and isNotShowRedDotModule
				// must be false for it.
				if (IpApplication.getInstance().getUnReadCount(module.getKey()) > 0
						&& !IpApplication.getInstance().isNotShowRedDotModule(module.getKey())) {
					holder.redDotIcon.setVisibility(View.VISIBLE);
				} else {
					holder.redDotIcon.setVisibility(View.INVISIBLE);
				}
			}
			holder.titleText.setText(items.get(position).getName());
			// The module's picture URL gets a "@4x.png" suffix; the full request URL is this value
			// prefixed with AppConstants.fileDownloadPath.
			String icon_url = items.get(position).getMoudlePicUrl() + "@4x.png";//多倍图标
			holder.module = items.get(position);
			// The view tag records which icon this view now wants, so callbacks for an earlier
			// module can be recognised and ignored.
			holder.iconView.setTag(icon_url);
			ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(final VolleyError arg0) {
					// On error the module's bundled drawable is shown, if this view still shows that module.
					if (icon_url.equals(holder.iconView.getTag())) {
						holder.iconView.setImageResource(holder.module.getPicId());
					}
				}

				@Override
				public void onResponse(final ImageLoader.ImageContainer container, final boolean iscache) {
					// Volley can call onResponse at once with a cached bitmap or with null before
					// the network result. The null check skips the empty call, and the URL check
					// drops results for an icon the view no longer wants.
					if ((AppConstants.fileDownloadPath + holder.iconView.getTag()).equals(container.getRequestUrl())) {
						if (container.getBitmap() != null) {
							holder.iconView.setImageBitmap(container.getBitmap());
							holder.bitmap = container.getBitmap();
							holder.requestUrl = container.getRequestUrl();
							// postInvalidate redraws the grid so the newly set bitmap appears.
							parent.postInvalidate();// Update the UI for
													// display
						}

					}
				}

			};

			// holder.requestUrl is still null for the holder built above, so this branch is the
			// one taken. It shows the bundled drawable and starts a Volley request for the full
			// URL.
			if (icon_url != null && !"".equals(icon_url) && !(AppConstants.fileDownloadPath + icon_url).equals(holder.requestUrl)) {
				holder.iconView.setImageResource(items.get(position).getPicId());
				holder.bitmap = null;
				// The maximum width is three times the gridiconwidth dimension and the maximum
				// height is gridiconheight; Volley scales the decoded bitmap to fit within them.
				imageLoader.get(AppConstants.fileDownloadPath + icon_url, listener, context.getResources()
						.getDimensionPixelSize(R.dimen.gridiconwidth) * 3, context.getResources().getDimensionPixelSize(
								R.dimen.gridiconheight)); // get the icon, and render the module icon
			} else if (icon_url != null && !"".equals(icon_url) && holder.bitmap != null && (AppConstants.fileDownloadPath + icon_url).equals(holder.requestUrl)) {
				holder.iconView.setImageBitmap(holder.bitmap);
			} else {
				holder.iconView.setImageResource(items.get(position).getPicId());
			}

			// Keeping the cell unclickable leaves touches to the grid's own item click handling
			// instead of being consumed by the cell.
			newCell.setClickable(false); // set the cell can not be clicked

			// The add tile, recognised by its city_drag_add drawable, gets its own title colour.
			// All other tiles get back the colours kept in titleColors, which undoes an earlier
			// add colour on a pooled cell.
			if (items.get(position).getPicId() == R.drawable.city_drag_add) {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.city_drag_add));
			} else {
				holder.titleText.setTextColor(holder.titleColors);
			}
		}

		return newCell;
	}

	/**
	 * Linear scan of allSource by key; typeName must be non-null because equals is called on it.
	 */
	private boolean containsModule(String typeName) {
		List<CityMainName> group = allSource.cities;
		for (int i = 0, total = group.size(); i < total; i++) {
			if (typeName.equals(group.get(i).getKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Forwards span clicks to a View.OnClickListener so an ordinary listener can drive link text.
	 */
	public final class LinkSpan extends ClickableSpan {

		private final View.OnClickListener listener;

		public LinkSpan(final View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(final View v) {
			listener.onClick(v);
		}

	}

	/**
	 * References to a cell's child views for one bind, plus the bound module and its loaded
	 * bitmap, stored as the cell's tag.
	 */
	public final static class ViewHolder {
		RelativeLayout itemLayout;

		TextView titleText;
		ColorStateList titleColors;
		ImageView iconView;

		ImageView topIcon;
		ImageView bottomIcon;
		ImageView leftIcon;
		ImageView rightIcon;
		ImageView selectIcon;

		CityMainName module; // handle the module

		// if login, set two relativelayout
		RelativeLayout nullRelate;
		RelativeLayout notNullRelate;
		TextView tipText;
		ImageView redDotIcon;
		/**
		 * requestUrl and bitmap are set only when a non-null bitmap arrives for the URL still held
		 * in the icon's tag.
		 */
		String requestUrl;
		Bitmap bitmap; // cache the image

	}

}
