/*
 * Builds the list rows for recently used modules from a comma-separated string of module keys. The
 * constructor resolves each key once against the application's module map, and getView binds the
 * stored entries to recycled rows through a ViewHolder. Each row shows the module name and an icon
 * that Volley's ImageLoader loads asynchronously. The icon URL is kept as the view's tag so that a
 * late image for a recycled row is ignored. Tapping a row opens that module through
 * ModuleNavigator.
 */
package com.ixlavik.intelligenceportal.activity.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 应用搜索历史推荐搜索条目adapter
 */

public class ModuleSearchRecentuseAdapter extends BaseAdapter {

    private Context mContext;
    List<CityModuleEntity> mRecentModuleList;

    /**
     * Keys keep the order of the string, so rows appear in that order. For example "k1,,k9", where
     * only k1 is in moduleMap, yields a single row.
     */
    public ModuleSearchRecentuseAdapter(Context context, String moduleKeys) {
        String[] keyList = moduleKeys.split(",");
        mContext = context;
        mRecentModuleList = new ArrayList<>();
        for (int i = 0; i < keyList.length; i++) {
            String key = keyList[i];
            // Empty pieces from doubled commas are skipped, and so are keys that moduleMap does
            // not contain, so the list can be shorter than the key string.
            if (key != null && !key.equals("") && IpApplication.moduleMap.containsKey(key)) {
                CityModuleEntity module = IpApplication.getInstance().getModule(key);
                mRecentModuleList.add(module);
            }
        }
    }

    @Override
    public int getCount() {
        // The row count is fixed when the adapter is built, because the list is filled only in the
        // constructor.
        return mRecentModuleList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            // A recycled row already carries its ViewHolder as its tag, so its child views are not
            // looked up again.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.modulesearch_recentuseitem, null);
            holder = new ViewHolder();
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.modulesearch_listicon);
            holder.textName = (TextView) convertView.findViewById(R.id.modulesearch_listtext);
            convertView.setTag(holder);
        }

        final CityModuleEntity module = mRecentModuleList.get(position);
        holder.textName.setText(module.getVALUE());

        final ImageView imageIcon = holder.imageIcon;
        ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
        String url = AppConstants.fileDownloadPath + module.getMOUDLEPIC() + "@4x.png";
        // The old bitmap is cleared first so a recycled row does not show the previous module's
        // icon while the new one loads.
        imageIcon.setImageBitmap(null);
        // The tag records which URL this ImageView is currently waiting for; the callback compares
        // against it.
        imageIcon.setTag(url);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                BytedanceInterface.setAppClickEntryName("搜索结果列表");
                // mContext is cast to BaseActivity here, so the adapter must be created with a
                // BaseActivity context, or a tap throws ClassCastException.
                ModuleNavigator.getInstance().openModule((BaseActivity) mContext, module.getKEY(), R.layout.modulesearch_recentuseitem);
            }
        });

        // Volley may call onResponse right away with isImmediate true and a null bitmap, then
        // again once the image arrives, which is why a null bitmap is checked.
        imageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {

                    Bitmap bitmap = response.getBitmap();

                    //设置imageview，仅当该view仍对应此url时
                    if (response.getRequestUrl().equals(imageIcon.getTag())) {
                        imageIcon.setImageBitmap(bitmap);
                    }
                }
            }

            // Failures are ignored, so the icon stays blank after the clear above.
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        });
        return convertView;
    }

    class ViewHolder {

        private ImageView imageIcon;
        private TextView textName;
    }
}
