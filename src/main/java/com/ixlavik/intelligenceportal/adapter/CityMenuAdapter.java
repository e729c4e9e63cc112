/*
 * Fills a four-column grid of city module cells and pads the count up to whole rows, so the
 * trailing cells render as empty placeholders. For each real city, getView shows the bundled
 * drawable while a Volley ImageLoader fetches the remote icon. The icon view's tag lets a recycled
 * cell ignore results for a city it no longer shows. The holder caches the last loaded URL and
 * bitmap, so rebinding the same city skips a new request. Grid lines are hidden on the last column
 * and the last row.
 */
package com.ixlavik.intelligenceportal.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.view.city.MenuCell;

import java.util.List;

public final class CityMenuAdapter extends BaseAdapter {
    public List<CityMainName> cities;
    Context context;
    public int selectedPosition = -1;
    ImageLoader imageLoader;
    /**
     * When true, the grid-line views stay where MenuCell placed them; when false, getView pins
     * them to the right and bottom edges on every bind.
     */
    public boolean reverseLayout = true;

    public CityMenuAdapter(Context context, List<CityMainName> cities) {
        this.context = context;
        this.cities = cities;
        this.imageLoader = IpApplication.getInstance().getDefaultImageLoader();
    }

    @Override
    public final int getCount() {
        // Rounds up to a full row of four. Example: 6 cities give (6/4+1)*4 = 8 cells, two of them
        // empty; 8 cities stay 8; an empty list gives 0.
        if (cities.size() % 4 != 0) {
            return (cities.size() / 4 + 1) * 4;
        } else {
            return cities.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position rather than a city, so callers must check it against
        // cities.size(), because padding positions have no entry.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public static final class CityMenuHolder {
        TextView nameView;
        ImageView iconView;
        ImageView bottomView;
        ImageView rightView;
        public CityMainName city;
        String loadedUrl;
        Bitmap loadedBitmap;
        /**
         * Captured once when the cell is created, so text tinted for the add cell can be restored
         * when the view is reused for another city.
         */
        ColorStateList defaultNameColors;
    }
    
    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        CityMenuHolder holder = null;

        if (convertView == null) {
            MenuCell menuCell = new MenuCell(context);
            convertView = menuCell;
            
            holder = new CityMenuHolder();
            holder.nameView = menuCell.getTextView();
            holder.iconView = menuCell.getImageView();
            holder.bottomView = menuCell.getImgBottom();
            holder.rightView = menuCell.getImgRight();
            holder.defaultNameColors = holder.nameView.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (CityMenuHolder) convertView.getTag();
        }

        // 选中项加上标识
        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.city_main_select);
        } else {
            convertView.setBackgroundResource(R.drawable.transparent);
        }

        // Reset first, so a recycled cell never keeps the previous city's picture while the
        // branches below decide what to show.
        holder.iconView.setImageResource(R.drawable.city_webdefault);
        if (position < cities.size()) {
            holder.nameView.setText(cities.get(position).getName());

            String imageUrl = cities.get(position).getMoudlePicUrl() + "@4x.png";
            holder.city = cities.get(position);

            // Records which URL this icon view waits for. Both callbacks compare against it,
            // because a recycled view's tag is overwritten by its newest bind.
            holder.iconView.setTag(imageUrl);
            final CityMenuHolder captured = holder;
            
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On failure the city's bundled drawable is shown, if this view still shows that city.
                    if (imageUrl.equals(captured.iconView.getTag())) {
                        captured.iconView.setImageResource(captured.city.getPicId());
                    }
                }

                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    // 只处理当前格子仍在等待的图片，避免复用时错位
                    if ((AppConstants.fileDownloadPath + captured.iconView.getTag()).equals(response.getRequestUrl())) {
                        // Volley's ImageLoader can call onResponse at once with a null bitmap when
                        // the image is not cached yet, so only a non-null bitmap is shown and
                        // cached.
                        if (response.getBitmap() != null) {
                            captured.iconView.setImageBitmap(response.getBitmap());
                            captured.loadedBitmap = response.getBitmap();
                            captured.loadedUrl = response.getRequestUrl();
                            parent.postInvalidate();
                        }
                    }
                }
            };
            
            if (imageUrl != null && !"".equals(imageUrl)) {
                // A URL different from the one last loaded into this holder starts a fresh load.
                // The placeholder is set before the request, so a cached bitmap that Volley
                // delivers immediately inside get replaces it rather than being overwritten by it.
                if (!(AppConstants.fileDownloadPath + imageUrl).equals(holder.loadedUrl)) {
                    holder.iconView.setImageResource(cities.get(position).getPicId());
                    holder.loadedBitmap = null;
                    // Decoding is capped at three times the grid icon width and at one grid icon
                    // height.
                    imageLoader.get(AppConstants.fileDownloadPath + imageUrl, listener,
                            context.getResources().getDimensionPixelSize(R.dimen.gridiconwidth) * 3,
                            context.getResources().getDimensionPixelSize(R.dimen.gridiconheight));
                } else {
                    if (holder.loadedBitmap != null) {
                        holder.iconView.setImageBitmap(holder.loadedBitmap);
                    } else {
                        holder.iconView.setImageResource(cities.get(position).getPicId());
                    }
                }
            } else {
                holder.iconView.setImageResource(cities.get(position).getPicId());
            }

            
            holder.rightView.setVisibility(View.VISIBLE);

            // City cells stay non-clickable, so taps reach the grid's item-click listener; padding
            // cells below are made clickable and consume their taps instead.
            convertView.setClickable(false);

            // Every other city gets the saved default colors back, since a reused view may still
            // carry the add-cell color.
            if (cities.get(position).getPicId() == R.drawable.city_drag_add) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.city_drag_add));
            } else {
                holder.nameView.setTextColor(holder.defaultNameColors);
            }
        } else {// 为空的格子
            holder.iconView.setImageResource(R.drawable.city_main_empty);
            holder.rightView.setVisibility(View.GONE);
            holder.nameView.setText("");
            convertView.setClickable(true);
        }

        holder.bottomView.setImageResource(R.drawable.city_city_h);
        holder.rightView.setImageResource(R.drawable.city_city_v);

        // 设置右侧线，最后一列没有
        if (position % 4 == 3) {
            // Example: position 7 gives 7 % 4 = 3, so it is in the fourth column and loses its
            // right line; position 6 keeps it.
            holder.rightView.setVisibility(View.GONE);
        } else {
            holder.rightView.setVisibility(View.VISIBLE);
        }

        // 设置底部线，最后一行没有
        int num = cities.size() % 4 == 0 ? cities.size() / 4 : cities.size() / 4 + 1;

        // num counts rows of real cities. With 6 cities num = 2, so positions 4 to 7 sit in the
        // last row and hide the bottom line, while positions 0 to 3 show it.
        if (position >= (num - 1) * 4) {
            holder.bottomView.setVisibility(View.GONE);
        } else {
            holder.bottomView.setVisibility(View.VISIBLE);
        }

        if (!reverseLayout) {
            // New params are built on each bind; -1 is RelativeLayout.TRUE, so each line is
            // anchored to the right or bottom edge and spans the cell.
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            holder.rightView.setLayoutParams(rightParams);
            holder.bottomView.setLayoutParams(bottomParams);
        }

        return convertView;
    }

}
