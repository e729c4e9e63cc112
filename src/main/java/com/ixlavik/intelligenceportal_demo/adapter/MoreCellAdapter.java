package com.ixlavik.intelligenceportal_demo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.more.NewMoreCell;

import java.util.List;

/**
 * The cells of one module group on the "more" page: each module's icon (its picture from the
 * server, the default one until it arrives), name and unread dot; the cell's tag (CellViewHolder)
 * holds its module for the click handlers.
 */
public final class MoreCellAdapter extends BaseAdapter {
    private final Context context;
    private final List<CityMainName> cities;

    public MoreCellAdapter(Context context, List<CityMainName> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewMoreCell cell = new NewMoreCell(context);
        final CellViewHolder holder = new CellViewHolder();
        holder.city = cities.get(position);
        holder.cell = cell;
        cell.setTag(holder);
        cell.getRelateNull().setVisibility(View.GONE);
        cell.getRelateNotNull().setVisibility(View.VISIBLE);
        cell.getImgSelect().setVisibility(View.GONE);
        cell.getTextView().setText(holder.city.getName());
        cell.getImgRedDot().setVisibility(
                IpApplication.getInstance().getUnReadCount(holder.city.getKey()) > 0 ? View.VISIBLE : View.INVISIBLE);
        cell.getImageView().setImageResource(
                holder.city.getPicId() != 0 ? holder.city.getPicId() : R.drawable.city_webdefault);
        if (holder.city.getMoudlePicUrl() != null && holder.city.getMoudlePicUrl().length() > 0) {
            final String url = AppConstants.fileDownloadPath + holder.city.getMoudlePicUrl() + "@4x.png";
            cell.getImageView().setTag(url);
            IpApplication.getInstance().getAutoFitImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null && url.equals(holder.cell.getImageView().getTag())) {
                        holder.cell.getImageView().setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
        return cell;
    }

    /** What a cell's tag holds. */
    public static final class CellViewHolder {
        public CityMainName city;
        public NewMoreCell cell;
    }
}
